// Forum API server replacement: the /v1/microbbs endpoints (hot and rank lists, module lists, categories,
// publish templates, picture upload, the five release calls, party and signature joins) and the share pages.
package forumserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import forumserver.ForumServer.Reply;
import forumserver.ForumServer.Req;
import forumserver.Store.User;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class BbsApi {
	private BbsApi() {
	}

	/** A topic as the list screens read it (Recommend, Rank, Mine, ModuleList and AdapterForMainActivity). */
	static Map<String, Object> row(ForumServer s, Topic t) {
		Store.Module m = s.store.modules.get(t.moduleId);
		String logo = s.img(t.images.isEmpty() && m != null ? m.logo : t.firstImage());
		return ForumServer.map("id", String.valueOf(t.id), "link", shareUrl(s, t), "title", t.title, "description", t.description(),
				"plus", t.plus.size(), "count", t.count, "reply", t.comments.size(), "time", t.time, "type", String.valueOf(t.type),
				"image", logo, "module_id", String.valueOf(t.moduleId), "share_logo", logo, "module_title", m == null ? "" : m.title);
	}

	static List<Object> rows(ForumServer s, List<Topic> topics) {
		List<Object> out = new ArrayList<Object>();
		for (Topic t : topics)
			out.add(row(s, t));
		return out;
	}

	/** The topic's page (a web topic's own link, else /share/{id} here), for "link" / "url". */
	static String shareUrl(ForumServer s, Topic t) {
		return t.link.isEmpty() ? s.host() + "/share/" + t.id : t.link;
	}

	/** All topics, newest first (the hot list and the Mine tab). */
	static List<Topic> newest(Store st) {
		List<Topic> list = new ArrayList<Topic>(st.topics.values());
		Collections.sort(list, (a, b) -> a.time.equals(b.time) ? b.id - a.id : b.time.compareTo(a.time));
		return list;
	}

	private static Map<String, Object> moduleJson(ForumServer s, Store.Module m) {
		return ForumServer.map("id", String.valueOf(m.id), "title", m.title, "logo", s.img(m.logo), "count", s.store.subscribers(m.id));
	}

	static void register(final ForumServer s) {
		s.route("GET", "/v1/microbbs/hot/limit/{limit}/page/{page}",
				r -> Reply.ok(rows(s, Store.page(newest(s.store), r.intParam("page", 1), r.intParam("limit", 12)))));
		// rank: most viewed first
		s.route("GET", "/v1/microbbs/paihangbang/limit/{limit}/page/{page}", r -> {
			List<Topic> list = newest(s.store);
			Collections.sort(list, (a, b) -> b.count - a.count);
			return Reply.ok(rows(s, Store.page(list, r.intParam("page", 1), r.intParam("limit", 12))));
		});
		s.route("GET", "/v1/microbbs/topic/module/{id}/limit/{limit}/page/{page}", r -> {
			Store.Module m = s.store.modules.get(r.intParam("id", -1));
			if (m == null)
				return Reply.code20000("栏目不存在");
			User u = r.user();
			List<Topic> list = new ArrayList<Topic>();
			for (Topic t : newest(s.store))
				if (t.moduleId == m.id)
					list.add(t);
			return Reply.code10000(ForumServer.map("module_id", String.valueOf(m.id), "module_title", m.title,
					"module_rss", u != null && u.modules.contains(m.id) ? "1" : "0",
					"topic", rows(s, Store.page(list, r.intParam("page", 1), r.intParam("limit", 12)))));
		});
		// SubscriptionActivity: category 0 = the user's subscribed modules, then each category with its modules
		s.route("GET", "/v1/microbbs/category/allcategory", r -> {
			Store st = s.store;
			User u = r.user();
			if (u == null)
				return Reply.msg(401, "请先登录");
			List<Object> cats = new ArrayList<Object>();
			for (Store.Category c : st.categories.values()) {
				List<Object> mods = new ArrayList<Object>();
				if (c.id == 0) {
					for (int id : u.modules)
						if (st.modules.containsKey(id))
							mods.add(moduleJson(s, st.modules.get(id)));
				} else {
					for (Store.Module m : st.modules.values())
						if (m.category == c.id)
							mods.add(moduleJson(s, m));
				}
				cats.add(ForumServer.map("id", String.valueOf(c.id), "name", c.name, "logo", s.img(c.logo), "module_data", mods));
			}
			return Reply.code10000(ForumServer.map("category", cats));
		});
		// MoreOptions2Activity: templates; picture names become {id, url} as IntentUtil reads them
		s.route("GET", "/v1/microbbs/gettemplate/casual", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject tpl : s.store.templates) {
				JsonObject o = tpl.deepCopy();
				for (String key : new String[] { "image", "option_image" }) {
					if (!o.has(key))
						continue;
					JsonArray pics = new JsonArray();
					for (JsonElement e : o.getAsJsonArray(key)) {
						JsonObject p = new JsonObject();
						p.addProperty("id", e.getAsString());
						p.addProperty("url", s.img(e.getAsString()));
						pics.add(p);
					}
					o.add(key, pics);
				}
				out.add(o);
			}
			return Reply.code10000(out);
		});

		// publishing: pictures first (one or more file parts, names answered comma-joined in field order), then a release
		s.route("POST", "/v1/microbbs/release/photo", r -> {
			if (r.user() == null)
				return Reply.msg(401, "请先登录");
			if (r.files.isEmpty())
				return Reply.msg(400, "没有收到图片");
			List<String> names = new ArrayList<String>();
			List<String> urls = new ArrayList<String>();
			for (ForumServer.Part p : new TreeMap<String, ForumServer.Part>(r.files).values()) {
				names.add(s.store.saveUpload(p));
				urls.add(s.img(names.get(names.size() - 1)));
			}
			return Reply.ok(ForumServer.map("img", String.join(",", names), "url", String.join(",", urls)));
		});
		s.route("POST", "/v1/microbbs/release/vote", r -> {
			if (r.user() == null)
				return Reply.msg(401, "请先登录");
			List<String> options = new ArrayList<String>();
			for (String o : r.param("votecontent").split("#qtx\\$"))
				if (!o.trim().isEmpty())
					options.add(o.trim());
			if (r.param("title").trim().isEmpty())
				return Reply.msg(400, "标题不能为空");
			if (options.size() < 2)
				return Reply.msg(400, "选项必须大于2个");
			Topic t = publish(s, r, 1);
			t.voteType = "2".equals(r.param("votetype")) ? 2 : 1;
			for (String o : options)
				t.options.add(option(s.store, o, ""));
			return Reply.ok(published(s, t));
		});
		s.route("POST", "/v1/microbbs/release/article", r -> {
			if (r.user() == null)
				return Reply.msg(401, "请先登录");
			if (r.param("title").trim().isEmpty() || r.param("content").trim().isEmpty())
				return Reply.msg(400, "标题和内容不能为空");
			Topic t = publish(s, r, 2);
			// paragraphs: the text with the first picture, then one paragraph per further picture
			for (int i = 0; i < Math.max(1, t.images.size()); i++)
				t.options.add(option(s.store, i == 0 ? t.content : "", i < t.images.size() ? t.images.get(i) : ""));
			return Reply.ok(published(s, t));
		});
		s.route("POST", "/v1/microbbs/release/pk", r -> {
			if (r.user() == null)
				return Reply.msg(401, "请先登录");
			if (r.param("title").trim().isEmpty() || r.param("leftoption").trim().isEmpty() || r.param("rightoption").trim().isEmpty())
				return Reply.msg(400, "标题和双方名字不能为空");
			Topic t = publish(s, r, 3);
			t.options.add(option(s.store, r.param("leftoption").trim(), t.images.size() > 0 ? t.images.get(0) : ""));
			t.options.add(option(s.store, r.param("rightoption").trim(), t.images.size() > 1 ? t.images.get(1) : ""));
			return Reply.ok(published(s, t));
		});
		s.route("POST", "/v1/microbbs/release/activity", r -> {
			if (r.user() == null)
				return Reply.code20000("请先登录");
			if (r.param("title").trim().isEmpty() || r.param("content").trim().isEmpty())
				return Reply.code20000("标题和内容不能为空");
			Topic t = publish(s, r, 5);
			t.password = r.param("password");
			t.endTime = Store.daysFromNow(Math.max(1, r.intParam("time", 15)));
			return Reply.code10000(published(s, t));
		});
		s.route("POST", "/v1/microbbs/release/sign", r -> {
			if (r.user() == null)
				return Reply.code20000("请先登录");
			if (r.param("title").trim().isEmpty() || r.param("content").trim().isEmpty())
				return Reply.code20000("标题和内容不能为空");
			Topic t = publish(s, r, 6);
			t.endTime = Store.daysFromNow(Math.max(1, r.intParam("time", 15)));
			return Reply.code10000(published(s, t));
		});

		// PartyListActivity: join a party with a phone number (activity id = topic id)
		s.route("POST", "/v1/microbbs/apijoin/activity", r -> {
			User u = r.user();
			Topic t = s.store.topics.get(r.intParam("topic_id", r.intParam("activity_id", 0)));
			String phone = r.param("phone").trim();
			if (u == null)
				return Reply.code20000("请先登录");
			if (t == null || t.type != 5)
				return Reply.code20000("活动不存在");
			if (!phone.matches("\\d{7,15}"))
				return Reply.code20000("请输入正确的手机号");
			String refused = refuseJoin(t, t.joins, u, "您已经报名了");
			if (refused != null)
				return Reply.code20000(refused);
			Topic.Join j = join(s.store, t.joins, u);
			j.phone = phone;
			return Reply.code10000(ForumServer.map("joincount", String.valueOf(t.joins.size()), "id", String.valueOf(j.id),
					"user_name", u.name, "time", j.time));
		});
		// SignatureChildActivity: sign (sign id = topic id)
		s.route("POST", "/v1/microbbs/apijoin/sign", r -> {
			User u = r.user();
			Topic t = s.store.topics.get(r.intParam("topic_id", r.intParam("sign_id", 0)));
			if (u == null)
				return Reply.code20000("请先登录");
			if (t == null || t.type != 6)
				return Reply.code20000("签名不存在");
			String refused = refuseJoin(t, t.signs, u, "您已经签过名了");
			if (refused != null)
				return Reply.code20000(refused);
			Topic.Join j = join(s.store, t.signs, u);
			return Reply.code10000(ForumServer.map("joincount", String.valueOf(t.signs.size()), "id", String.valueOf(j.id),
					"user_name", u.name, "time", j.time));
		});

		// the page behind "link" / "url" (web topics in MainChildActivity, shares)
		s.route("GET", "/share/{id}", r -> {
			Topic t = s.store.topics.get(r.intParam("id", 0));
			if (t == null)
				return Reply.bytes(404, "text/html; charset=utf-8", "<html><body>没有这个话题</body></html>".getBytes(StandardCharsets.UTF_8));
			StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(esc(t.title))
					.append("</title></head><body><h2>").append(esc(t.title)).append("</h2><p>").append(esc(t.editor)).append(' ')
					.append(t.time).append("</p><p>").append(esc(t.content)).append("</p>");
			for (String img : t.images)
				html.append("<img src=\"").append(s.img(img)).append("\" width=\"100%\">");
			return Reply.bytes(200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
		});
	}

	/** A new topic from a release call's common params (moduleid, title, content, img = picture names, unknown ones left
	 * out), stored in its module (0 if unknown). */
	private static Topic publish(ForumServer s, Req r, int type) {
		Store st = s.store;
		User u = r.user();
		Topic t = new Topic();
		t.id = st.nextTopicId();
		t.type = type;
		t.moduleId = st.modules.containsKey(r.intParam("moduleid", 0)) ? r.intParam("moduleid", 0) : 0;
		t.title = r.param("title").trim();
		t.content = r.param("content").trim();
		t.userId = u.id;
		t.editor = u.name;
		t.time = Store.now();
		for (String img : r.param("img").split(","))
			if (s.imageBytes(img.trim()) != null)
				t.images.add(img.trim());
		st.topics.put(t.id, t);
		return t;
	}

	/** What the publish screens read for their share prompt. */
	private static Map<String, Object> published(ForumServer s, Topic t) {
		Map<String, Object> row = row(s, t);
		return ForumServer.map("msg", "发表成功", "id", String.valueOf(t.id), "title", t.title, "url", shareUrl(s, t),
				"dec", t.description(), "share_logo", row.get("share_logo"));
	}

	private static Topic.Option option(Store st, String text, String image) {
		Topic.Option o = new Topic.Option();
		o.id = st.nextId();
		o.text = text;
		o.image = image;
		return o;
	}

	private static String refuseJoin(Topic t, List<Topic.Join> list, User u, String already) {
		if (!t.endTime.isEmpty() && t.endTime.compareTo(Store.now()) < 0)
			return "已经截止了";
		for (Topic.Join j : list)
			if (j.userId == u.id)
				return already;
		return null;
	}

	private static Topic.Join join(Store st, List<Topic.Join> list, User u) {
		Topic.Join j = new Topic.Join();
		j.id = st.nextId();
		j.userId = u.id;
		j.time = Store.now();
		list.add(j);
		return j;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
