// Forum API server replacement: the /v1/topic endpoints (a topic's details as each topic screen reads them, votes,
// likes, PK sides, comments and their likes, the party's phone and joined lists, the signed list).
package forumserver;

import forumserver.ForumServer.Reply;
import forumserver.Store.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class TopicApi {
	private TopicApi() {
	}

	/** The detail's first comments and first party / signature users (the lists page on from there). */
	private static final int COMMENTS = 3, USERS = 2;

	static void register(final ForumServer s) {
		// every topic screen: VoteChild 1, ArticleChild 2, PKChild 3, GraphicText 4, PartyChild 5, SignatureChild 6
		s.route("GET", "/v1/topic/articlevotepk/topicid/{id}/type/{type}", r -> {
			Topic t = s.store.topics.get(r.intParam("id", 0));
			if (t == null)
				return Reply.code20000("话题不存在");
			if (t.type != r.intParam("type", 0))
				return Reply.code20000("话题类型不对");
			t.count++;
			return Reply.code10000(detail(s, t, r.user()));
		});
		s.route("POST", "/v1/topic/submittopicplus", r -> {
			User u = r.user();
			Topic t = s.store.topics.get(r.intParam("topicid", 0));
			if (u == null)
				return Reply.code20000("请先登录");
			if (t == null)
				return Reply.code20000("话题不存在");
			if (t.plus.contains(u.id))
				return Reply.code20000("您已经赞过了");
			t.plus.add(u.id);
			return Reply.code10000(ForumServer.map("plusdetail", plusDetail(s, t), "plus", String.valueOf(t.plus.size()),
					"topic_plus", String.valueOf(t.plus.size())));
		});
		// VoteChildActivity: optionid is "3" or "3,7"
		s.route("POST", "/v1/topic/submitvote", r -> {
			User u = r.user();
			Topic t = s.store.topics.get(r.intParam("topicid", 0));
			if (u == null)
				return Reply.code20000("请先登录");
			if (t == null || t.type != 1)
				return Reply.code20000("投票不存在");
			List<Topic.Option> chosen = new ArrayList<Topic.Option>();
			for (String id : r.param("optionid").split(","))
				for (Topic.Option o : t.options)
					if (id.trim().equals(String.valueOf(o.id)) && !chosen.contains(o))
						chosen.add(o);
			if (chosen.isEmpty())
				return Reply.code20000("请选择选项");
			if (t.voteType == 1 && chosen.size() > 1)
				return Reply.code20000("这是单选投票");
			if (voted(t, u.id))
				return Reply.code20000("您已经投过票了");
			for (Topic.Option o : chosen)
				o.voters.add(u.id);
			return Reply.code10000(ForumServer.map("option", voteOptions(t), "votesum", String.valueOf(voters(t))));
		});
		// PKChildActivity: optionid = a side's id; answers both sides' new share ("per") and count ("num")
		s.route("POST", "/v1/topic/submitpk", r -> {
			User u = r.user();
			Topic t = s.store.topics.get(r.intParam("topicid", 0));
			if (u == null)
				return Reply.code20000("请先登录");
			if (t == null || t.type != 3 || t.options.size() < 2)
				return Reply.code20000("PK不存在");
			Topic.Option side = null;
			for (Topic.Option o : t.options.subList(0, 2))
				if (r.param("optionid").equals(String.valueOf(o.id)))
					side = o;
			if (side == null)
				return Reply.code20000("请选择一方");
			if (voted(t, u.id))
				return Reply.code20000("您已经选过了");
			side.voters.add(u.id);
			int[] per = pkPercents(t);
			return Reply.code10000(ForumServer.map(
					"leftoption", ForumServer.map("id", String.valueOf(t.options.get(0).id), "per", String.valueOf(per[0]),
							"num", String.valueOf(t.options.get(0).voters.size())),
					"rightoption", ForumServer.map("id", String.valueOf(t.options.get(1).id), "per", String.valueOf(per[1]),
							"num", String.valueOf(t.options.get(1).voters.size()))));
		});

		// MoreCommentActivity: the most liked and the newest comments, then older newest ones after the skip id
		s.route("GET", "/v1/topic/getmoreplusandnewcomment/topicid/{id}/pluslimit/{plus}/newlimit/{new}", r -> {
			Topic t = s.store.topics.get(r.intParam("id", 0));
			if (t == null)
				return Reply.code20000("话题不存在");
			List<Topic.Comment> liked = new ArrayList<Topic.Comment>();
			for (Topic.Comment c : newest(t))
				if (!c.plus.isEmpty())
					liked.add(c);
			Collections.sort(liked, (a, b) -> b.plus.size() - a.plus.size());
			return Reply.code10000(ForumServer.map("comment", ForumServer.map(
					"plus", comments(s, Store.page(liked, 1, r.intParam("plus", 5))),
					"new", comments(s, Store.page(newest(t), 1, r.intParam("new", 5))))));
		});
		s.route("GET", "/v1/topic/getmorecomment/topicid/{id}/skip/{skip}/limit/{limit}", r -> {
			Topic t = s.store.topics.get(r.intParam("id", 0));
			if (t == null)
				return Reply.code20000("话题不存在");
			int skip = r.intParam("skip", 0);
			List<Topic.Comment> older = new ArrayList<Topic.Comment>();
			for (Topic.Comment c : newest(t))
				if (skip == 0 || c.id < skip)
					older.add(c);
			return Reply.code10000(ForumServer.map("comment", comments(s, Store.page(older, 1, r.intParam("limit", 10)))));
		});
		s.route("POST", "/v1/topic/submitcomment", r -> {
			User u = r.user();
			Topic t = s.store.topics.get(r.intParam("topicid", 0));
			if (u == null)
				return Reply.code20000("请先登录");
			if (t == null)
				return Reply.code20000("话题不存在");
			if (r.param("content").trim().isEmpty())
				return Reply.code20000("请输入内容");
			Topic.Comment c = new Topic.Comment();
			c.id = s.store.nextId();
			c.userId = u.id;
			c.content = r.param("content").trim();
			c.time = Store.now();
			t.comments.add(c);
			return Reply.code10000(comment(s, c));
		});
		// VoteReplyAdapter: like a comment
		s.route("POST", "/v1/topic/submitcommentplus", r -> {
			User u = r.user();
			if (u == null)
				return Reply.code20000("请先登录");
			for (Topic t : s.store.topics.values())
				for (Topic.Comment c : t.comments)
					if (r.param("commentid").equals(String.valueOf(c.id))) {
						if (c.plus.contains(u.id))
							return Reply.code20000("您已经赞过了");
						c.plus.add(u.id);
						return Reply.code10000(ForumServer.map("commentplus", String.valueOf(c.plus.size())));
					}
			return Reply.code20000("评论不存在");
		});

		// PartyListActivity: the phones with the host's password; the joined users without. Newest first, skip = last id shown.
		s.route("GET", "/v1/topic/getactivityphone/id/{id}/skip/{skip}/take/{take}", r -> {
			Topic t = s.store.topics.get(r.intParam("id", 0));
			if (t == null || t.type != 5)
				return Reply.code20000("活动不存在");
			if (t.password.isEmpty() || !t.password.equals(r.param("password")))
				return Reply.code20000("密码错误");
			return Reply.code10000(users(s, t.joins, r.intParam("skip", 0), r.intParam("take", 10), true));
		});
		s.route("GET", "/v1/topic/getmoreactivity/id/{id}/skip/{skip}/take/{take}", r -> {
			Topic t = s.store.topics.get(r.intParam("id", 0));
			if (t == null || t.type != 5)
				return Reply.code20000("活动不存在");
			List<Object> rows = users(s, t.joins, r.intParam("skip", 0), r.intParam("take", 20), false);
			String skip = rows.isEmpty() ? r.param("skip") : (String) ((Map<?, ?>) rows.get(rows.size() - 1)).get("id");
			return Reply.ok(ForumServer.map("code", 10000, "msg", "", "data", rows, "skip", skip));
		});
		// SignedListActivity
		s.route("GET", "/v1/topic/getmoresign/id/{id}/skip/{skip}/take/{take}", r -> {
			Topic t = s.store.topics.get(r.intParam("id", 0));
			if (t == null || t.type != 6)
				return Reply.code20000("签名不存在");
			return Reply.code10000(users(s, t.signs, r.intParam("skip", 0), r.intParam("take", 20), false));
		});
	}

	/** The detail: the fields every topic screen reads, then those of its type. */
	private static Map<String, Object> detail(ForumServer s, Topic t, User u) {
		String time = t.time.length() > 16 ? t.time.substring(0, 16) : t.time;
		Map<String, Object> d = ForumServer.map("topicid", String.valueOf(t.id), "title", t.title, "editor", t.editor,
				"time", time.contains(" ") ? time : Store.now().substring(0, 16), "count", String.valueOf(t.count),
				"share", String.valueOf(t.share), "plus", String.valueOf(t.plus.size()), "plus_sum", String.valueOf(t.plus.size()),
				"reply", String.valueOf(t.comments.size()), "url", BbsApi.shareUrl(s, t), "content", t.content,
				"plusdetail", plusDetail(s, t), "comment", comments(s, Store.page(newest(t), 1, COMMENTS)));
		List<Object> images = new ArrayList<Object>();
		for (String name : t.images)
			images.add(image(s, name));
		d.put("image", images);
		if (t.type == 1) {
			d.put("votesum", String.valueOf(voters(t)));
			d.put("votetype", String.valueOf(t.voteType));
			d.put("option", voteOptions(t));
		} else if (t.type == 2 || t.type == 4) {
			List<Object> paragraphs = new ArrayList<Object>();
			for (Topic.Option o : t.options)
				paragraphs.add(ForumServer.map("id", String.valueOf(o.id), "content", o.text, "image", image(s, o.image)));
			d.put("option", paragraphs);
		} else if (t.type == 3 && t.options.size() >= 2) {
			int[] per = pkPercents(t);
			d.put("pkid", String.valueOf(t.id));
			d.put("leftoption", pkSide(s, t, t.options.get(0), per[0]));
			d.put("rightoption", pkSide(s, t, t.options.get(1), per[1]));
		} else if (t.type == 5 || t.type == 6) {
			List<Topic.Join> list = t.type == 5 ? t.joins : t.signs;
			boolean joined = false;
			for (Topic.Join j : list)
				joined |= u != null && j.userId == u.id;
			d.put(t.type == 5 ? "activityid" : "signid", String.valueOf(t.id));
			d.put("is_admin", u != null && u.id == t.userId ? "1" : "0");
			d.put("joined", joined ? "1" : "0");
			d.put("end_time", t.endTime);
			d.put("joincount", String.valueOf(list.size()));
			d.put("option", users(s, list, 0, USERS, false));
		}
		return d;
	}

	/** {url, width, heigh} of a picture name ("heigh" as the screens spell it); an empty name gives "" and 0 x 0. */
	private static Map<String, Object> image(ForumServer s, String name) {
		int[] size = s.imageSize(name);
		return ForumServer.map("url", s.img(name), "width", String.valueOf(size[0]), "heigh", String.valueOf(size[1]));
	}

	/** The latest likers' names. */
	private static List<Object> plusDetail(ForumServer s, Topic t) {
		List<Object> out = new ArrayList<Object>();
		for (int i = t.plus.size() - 1; i >= 0 && out.size() < 10; i--)
			out.add(ForumServer.map("user_id", String.valueOf(t.plus.get(i)), "user_name", s.store.userName(t.plus.get(i))));
		return out;
	}

	private static List<Topic.Comment> newest(Topic t) {
		List<Topic.Comment> list = new ArrayList<Topic.Comment>(t.comments);
		Collections.sort(list, (a, b) -> b.id - a.id);
		return list;
	}

	private static Map<String, Object> comment(ForumServer s, Topic.Comment c) {
		Store.User u = s.store.users.get(c.userId);
		return ForumServer.map("id", String.valueOf(c.id), "content", c.content, "plus", String.valueOf(c.plus.size()),
				"down", String.valueOf(c.down), "time", c.time, "user_id", String.valueOf(c.userId),
				"user_name", s.store.userName(c.userId), "user_img", u == null ? "" : s.img(u.avatar));
	}

	private static List<Object> comments(ForumServer s, List<Topic.Comment> list) {
		List<Object> out = new ArrayList<Object>();
		for (Topic.Comment c : list)
			out.add(comment(s, c));
		return out;
	}

	/** Party / signature users, newest first, those older than the skip id (0 = from the newest), at most take. */
	private static List<Object> users(ForumServer s, List<Topic.Join> list, int skip, int take, boolean phones) {
		List<Topic.Join> sorted = new ArrayList<Topic.Join>(list);
		Collections.sort(sorted, (a, b) -> b.id - a.id);
		List<Object> out = new ArrayList<Object>();
		for (Topic.Join j : sorted)
			if ((skip == 0 || j.id < skip) && out.size() < take) {
				Map<String, Object> row = ForumServer.map("id", String.valueOf(j.id), "user_id", String.valueOf(j.userId),
						"user_name", s.store.userName(j.userId), "time", j.time);
				if (phones)
					row.put("phone", j.phone);
				out.add(row);
			}
		return out;
	}

	/** How many users voted (a multiple-choice voter counts once). */
	private static int voters(Topic t) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Topic.Option o : t.options)
			for (int id : o.voters)
				if (!ids.contains(id))
					ids.add(id);
		return ids.size();
	}

	private static boolean voted(Topic t, int userId) {
		for (Topic.Option o : t.options)
			if (o.voters.contains(userId))
				return true;
		return false;
	}

	/** Vote options with their counts ("sum") and share of all votes in whole percent ("pre"). */
	private static List<Object> voteOptions(Topic t) {
		int all = 0;
		for (Topic.Option o : t.options)
			all += o.voters.size();
		List<Object> out = new ArrayList<Object>();
		for (Topic.Option o : t.options)
			out.add(ForumServer.map("id", String.valueOf(o.id), "option", o.text, "sum", String.valueOf(o.voters.size()),
					"pre", String.valueOf(all == 0 ? 0 : Math.round(100f * o.voters.size() / all))));
		return out;
	}

	/** Left and right share in whole percent, adding up to 100 (0 and 0 before anyone chose). */
	private static int[] pkPercents(Topic t) {
		int left = t.options.get(0).voters.size(), all = left + t.options.get(1).voters.size();
		int l = all == 0 ? 0 : Math.round(100f * left / all);
		return new int[] { l, all == 0 ? 0 : 100 - l };
	}

	private static Map<String, Object> pkSide(ForumServer s, Topic t, Topic.Option o, int per) {
		return ForumServer.map("id", String.valueOf(o.id), "option", o.text, "image", s.img(o.image),
				"sum", String.valueOf(o.voters.size()), "created_at", t.time, "updated_at", t.time, "per", String.valueOf(per));
	}
}
