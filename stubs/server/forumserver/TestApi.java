// Forum API server replacement: the /v1/test endpoints of the quiz (today's test with its history, the questions,
// the result computed from the chosen options, the accurate / inaccurate vote, an earlier result) and a test's share
// page. The tests come from seed.json "tests" and live as long as the Store they were read for (reset() renews them).
package forumserver;

import forumserver.ForumServer.Reply;
import forumserver.Store.User;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

final class TestApi {
	private TestApi() {
	}

	/** One test as seeded: its questions, the results by score, and who took it (user id -> result) or rated it. */
	static class Test {
		int id;
		String title = "", content = "", img = "", date = "";
		/** 1 one text block, 2 three blocks, 3 text, a title, a second text (how the screen lays the result out). */
		int testtype = 1;
		int count, nice, amiss;
		List<Question> questions = new ArrayList<Question>();
		/** The result is the text of the last outcome whose min the summed scores reach. */
		List<Outcome> outcomes = new ArrayList<Outcome>();
		Map<Integer, String> taken = new HashMap<Integer, String>();
		/** user id -> "nice" or "amiss" */
		Map<Integer, String> marks = new HashMap<Integer, String>();
	}

	static class Question {
		String question = "";
		List<Choice> option = new ArrayList<Choice>();
	}

	static class Choice {
		int id, score;
		String content = "";
	}

	static class Outcome {
		int min;
		String text = "";
	}

	/** The tests of each Store, read from its seed on first use. */
	private static final Map<Store, List<Test>> TESTS = new WeakHashMap<Store, List<Test>>();

	private static List<Test> tests(Store st) {
		List<Test> list = TESTS.get(st);
		if (list == null) {
			list = st.list("tests", Test.class);
			Collections.sort(list, (a, b) -> b.date.compareTo(a.date));
			TESTS.put(st, list);
		}
		return list;
	}

	private static Test test(Store st, int id) {
		for (Test t : tests(st))
			if (t.id == id)
				return t;
		return null;
	}

	static void register(final ForumServer s) {
		// TestActivity: the newest test is today's, the older ones are the history
		s.route("GET", "/v1/test/detail", r -> {
			List<Test> list = tests(s.store);
			if (list.isEmpty())
				return Reply.code20000("今天没有测试");
			User u = r.user();
			Test t = list.get(0);
			String result = u == null ? null : t.taken.get(u.id);
			List<Object> history = new ArrayList<Object>();
			for (Test h : list.subList(1, list.size()))
				history.add(ForumServer.map("testid", String.valueOf(h.id), "title", h.title,
						"tested", u != null && h.taken.containsKey(u.id) ? "1" : "0"));
			return Reply.code10000(ForumServer.map("testdetail", ForumServer.map("testid", String.valueOf(t.id), "title", t.title,
					"content", t.content, "img", s.img(t.img), "count", String.valueOf(t.count), "nice", String.valueOf(t.nice),
					"amiss", String.valueOf(t.amiss), "testtype", String.valueOf(t.testtype)),
					"tested", result == null ? "0" : "1", "testresult", result == null ? "" : result, "history", history));
		});
		// SubTestActivity
		s.route("GET", "/v1/test/question/{id}", r -> {
			Test t = test(s.store, r.intParam("id", 0));
			if (t == null)
				return Reply.code20000("测试不存在");
			List<Object> questions = new ArrayList<Object>();
			for (Question q : t.questions) {
				List<Object> options = new ArrayList<Object>();
				for (Choice c : q.option)
					options.add(ForumServer.map("id", String.valueOf(c.id), "content", c.content));
				questions.add(ForumServer.map("question", q.question, "option", options));
			}
			return Reply.code10000(ForumServer.map("count", String.valueOf(t.count), "testtype", String.valueOf(t.testtype),
					"question", questions));
		});
		// optionid: one chosen option id per question, in question order ("7,12,3")
		s.route("POST", "/v1/test/getresult", r -> {
			Test t = test(s.store, r.intParam("testid", 0));
			if (t == null)
				return Reply.code20000("测试不存在");
			String[] ids = r.param("optionid").split(",");
			if (ids.length != t.questions.size())
				return Reply.code20000("请答完所有题目");
			int score = 0;
			for (int i = 0; i < ids.length; i++) {
				Choice chosen = null;
				for (Choice c : t.questions.get(i).option)
					if (ids[i].trim().equals(String.valueOf(c.id)))
						chosen = c;
				if (chosen == null)
					return Reply.code20000("第" + (i + 1) + "题的选项不对");
				score += chosen.score;
			}
			String result = "";
			for (Outcome o : t.outcomes)
				if (score >= o.min)
					result = o.text;
			User u = r.user();
			if (u == null || !t.taken.containsKey(u.id))
				t.count++;
			if (u != null)
				t.taken.put(u.id, result);
			return Reply.code10000(ForumServer.map("result", result, "share_link", shareLink(s, t)));
		});
		// mark 1 = accurate, 2 = inaccurate; answers how many now think the same
		s.route("POST", "/v1/test/niceamiss", r -> {
			Test t = test(s.store, r.intParam("testid", 0));
			String mark = r.param("mark");
			if (t == null)
				return Reply.code20000("测试不存在");
			if (!"1".equals(mark) && !"2".equals(mark))
				return Reply.code20000("请选择准或不准");
			User u = r.user();
			if (u != null && t.marks.containsKey(u.id))
				return Reply.code20000("您已经评价过了");
			if (u != null)
				t.marks.put(u.id, "1".equals(mark) ? "nice" : "amiss");
			int n = "1".equals(mark) ? ++t.nice : ++t.amiss;
			return Reply.code10000(String.valueOf(n));
		});
		// SubTestActivity with hasTested: the user's earlier result and rating
		s.route("GET", "/v1/test/gettestresult/{id}", r -> {
			Test t = test(s.store, r.intParam("id", 0));
			User u = r.user();
			if (u == null)
				return Reply.code20000("请先登录");
			if (t == null)
				return Reply.code20000("测试不存在");
			if (!t.taken.containsKey(u.id))
				return Reply.code20000("您还没有做过这个测试");
			String mark = t.marks.containsKey(u.id) ? t.marks.get(u.id) : "";
			return Reply.code10000(ForumServer.map("result", t.taken.get(u.id), "title", t.title, "count", String.valueOf(t.count),
					"share_link", shareLink(s, t), "nice", ForumServer.map("type", mark,
							"count", mark.isEmpty() ? "" : String.valueOf(mark.equals("nice") ? t.nice : t.amiss))));
		});
		s.route("GET", "/share/test/{id}", r -> {
			Test t = test(s.store, r.intParam("id", 0));
			String html = t == null ? "没有这个测试" : "<h2>" + esc(t.title) + "</h2><p>" + esc(t.content) + "</p><img src=\""
					+ s.img(t.img) + "\" width=\"100%\"><p>" + t.count + "人测过</p>";
			return Reply.bytes(t == null ? 404 : 200, "text/html; charset=utf-8",
					("<html><head><meta charset=\"utf-8\"></head><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
		});
	}

	private static String shareLink(ForumServer s, Test t) {
		return s.host() + "/share/test/" + t.id;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
