// Forum API server replacement: the /v1/user endpoints (sign-up, log in, session status, QQ / Weibo accounts,
// avatar, log out, subscriptions and the Mine tab's topics).
package forumserver;

import forumserver.ForumServer.Reply;
import forumserver.Store.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class UserApi {
	private UserApi() {
	}

	/** The user as login, sign-up, status and avatar upload answer it (LoginUI, RegistrationUI, RightMenu read it). */
	static Map<String, Object> userJson(ForumServer s, User u) {
		return ForumServer.map("userid", String.valueOf(u.id), "email", u.email, "name", u.name, "avatar", s.img(u.avatar),
				"oauth", ForumServer.map("qq", u.oauth.containsKey("qq") ? 1 : 0, "sina", u.oauth.containsKey("sina") ? 1 : 0));
	}

	private static Reply login(ForumServer s, User u) {
		return Reply.ok(userJson(s, u)).session(s.store.newSession(u));
	}

	private static boolean oauthType(String type) {
		return "qq".equals(type) || "sina".equals(type);
	}

	static void register(final ForumServer s) {
		s.route("POST", "/v1/user/signup", r -> {
			String email = r.param("email").trim();
			if (email.isEmpty() || r.param("name").trim().isEmpty() || r.param("password").isEmpty())
				return Reply.msg(400, "账号,用户名或密码不能为空");
			if (s.store.userByEmail(email) != null)
				return Reply.msg(400, "该邮箱已被注册");
			return login(s, newUser(s.store, email, r.param("name").trim(), r.param("password")));
		});
		s.route("POST", "/v1/user/login", r -> {
			User u = s.store.userByEmail(r.param("email"));
			if (u == null || !u.password.equals(r.param("password")))
				return Reply.msg(400, "账号或密码不正确");
			return login(s, u);
		});
		s.route("GET", "/v1/user/status", r -> r.user() == null ? Reply.msg(401, "请先登录") : Reply.ok(userJson(s, r.user())));
		s.route("GET", "/v1/user/logout", r -> {
			if (r.sid != null)
				s.store.sessions.remove(r.sid);
			return Reply.ok(ForumServer.map("code", 10000, "msg", "已退出登录"));
		});

		// third-party accounts: RegistrationUI's sign-up with a token, and UserOperate's log in / bind / unbind
		s.route("POST", "/v1/user/oauth", r -> {
			Store st = s.store;
			String email = r.param("email").trim();
			String token = r.param("token");
			String type = r.param("type");
			if (email.isEmpty() || r.param("name").trim().isEmpty() || r.param("password").isEmpty())
				return Reply.msg(400, "账号,用户名或密码不能为空");
			if (!oauthType(type) || token.isEmpty())
				return Reply.msg(400, "第三方账号信息不完整");
			if (st.userByEmail(email) != null)
				return Reply.msg(400, "该邮箱已被注册");
			if (st.userByOauth(type, token) != null)
				return Reply.msg(400, "该第三方账号已绑定其他用户");
			User u = newUser(st, email, r.param("name").trim(), r.param("password"));
			u.oauth.put(type, token);
			ForumServer.Part avatar = r.files.get("avatar");
			if (avatar != null && avatar.data.length > 0)
				u.avatar = st.saveUpload(avatar);
			return login(s, u);
		});
		s.route("POST", "/v1/user/oauthlogin", r -> {
			User u = s.store.userByOauth(r.param("type"), r.param("token"));
			return u == null ? Reply.msg(404, "该账号还没有注册") : login(s, u);
		});
		s.route("POST", "/v1/user/bind", r -> {
			User u = r.user();
			if (u == null)
				return Reply.msg(401, "请先登录");
			String type = r.param("type");
			if (!oauthType(type) || r.param("token").isEmpty())
				return Reply.msg(400, "第三方账号信息不完整");
			User other = s.store.userByOauth(type, r.param("token"));
			if (other != null && other != u)
				return Reply.code20000("该第三方账号已绑定其他用户");
			u.oauth.put(type, r.param("token"));
			return Reply.ok(ForumServer.map("code", 10000, "msg", "绑定成功"));
		});
		s.route("POST", "/v1/user/unbind", r -> {
			User u = r.user();
			if (u == null)
				return Reply.msg(401, "请先登录");
			u.oauth.remove(r.param("type"));
			return Reply.ok(ForumServer.map("code", 10000, "msg", "已解除绑定"));
		});

		s.route("POST", "/v1/user/avatar/upload", r -> {
			User u = r.user();
			if (u == null)
				return Reply.msg(401, "请先登录");
			ForumServer.Part avatar = r.files.get("avatar");
			if (avatar == null || avatar.data.length == 0)
				return Reply.msg(400, "没有收到头像图片");
			u.avatar = s.store.saveUpload(avatar);
			return Reply.ok(userJson(s, u));
		});

		// subscriptions
		s.route("GET", "/v1/user/addmodule/{id}", r -> {
			User u = r.user();
			Store.Module m = s.store.modules.get(r.intParam("id", -1));
			if (u == null)
				return Reply.msg(401, "请先登录");
			if (m == null || m.category == 0)
				return Reply.msg(404, "栏目不存在");
			if (!u.modules.contains(m.id))
				u.modules.add(m.id);
			return Reply.ok(ForumServer.map("code", 10000, "msg", "订阅成功", "count", s.store.subscribers(m.id)));
		});
		s.route("GET", "/v1/user/cancelmodule/{id}", r -> {
			User u = r.user();
			Store.Module m = s.store.modules.get(r.intParam("id", -1));
			if (u == null)
				return Reply.msg(401, "请先登录");
			if (m == null)
				return Reply.msg(404, "栏目不存在");
			u.modules.remove(Integer.valueOf(m.id));
			return Reply.ok(ForumServer.map("code", 10000, "msg", "取消订阅成功", "count", s.store.subscribers(m.id)));
		});
		// HttpUtilModule.getMyModule: the subscribed modules with their numbers
		s.route("GET", "/v1/user/mymodule", r -> {
			User u = r.user();
			if (u == null)
				return Reply.msg(401, "请先登录");
			Store st = s.store;
			List<Object> out = new ArrayList<Object>();
			for (int id : u.modules) {
				Store.Module m = st.modules.get(id);
				if (m == null)
					continue;
				int plus = 0, reply = 0, sum = 0;
				for (Topic t : st.topics.values())
					if (t.moduleId == id) {
						plus += t.plus.size();
						reply += t.comments.size();
						sum++;
					}
				Store.Category c = st.categories.get(m.category);
				out.add(ForumServer.map("moduleid", String.valueOf(m.id), "name", m.title, "categoryname", c == null ? "" : c.name,
						"count", st.subscribers(id), "plus", plus, "reply", reply, "sum", sum, "avatar", s.img(m.logo)));
			}
			return Reply.ok(out);
		});
		// MineActivity: topics of the subscribed modules, or the hot ones (type "hot") without subscriptions / session
		s.route("GET", "/v1/user/mysubtopic/limit/{limit}/page/{page}", r -> {
			User u = r.user();
			List<Topic> list = BbsApi.newest(s.store);
			String type = "hot";
			if (u != null && !u.modules.isEmpty()) {
				type = "sub";
				List<Topic> mine = new ArrayList<Topic>();
				for (Topic t : list)
					if (u.modules.contains(t.moduleId))
						mine.add(t);
				list = mine;
			}
			return Reply.code10000(ForumServer.map("type", type,
					"topic", BbsApi.rows(s, Store.page(list, r.intParam("page", 1), r.intParam("limit", 10)))));
		});
	}

	private static User newUser(Store st, String email, String name, String password) {
		User u = new User();
		for (int id : st.users.keySet())
			u.id = Math.max(u.id, id);
		u.id++;
		u.email = email;
		u.name = name;
		u.password = password;
		u.avatar = "avatar0.png";
		st.users.put(u.id, u);
		return u;
	}
}
