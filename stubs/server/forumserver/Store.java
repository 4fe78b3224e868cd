// Forum API server replacement: all of its state, in memory, built from seed.json by ForumServer.reset()
// (users, categories, modules, topics, templates; uploads and sessions start empty). A new top-level seed key is
// read with list(key, Class) or seed.get(key) in the constructor.
package forumserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {
	public static final String COOKIE = "sid";

	/** The seed file as read, for keys that other classes read themselves. */
	public final JsonObject seed;
	public final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	public final Map<Integer, Category> categories = new LinkedHashMap<Integer, Category>();
	public final Map<Integer, Module> modules = new LinkedHashMap<Integer, Module>();
	public final Map<Integer, Topic> topics = new LinkedHashMap<Integer, Topic>();
	/** Publish templates as in the seed (their picture names are turned into {id, url} when answered). */
	public final List<JsonObject> templates = new ArrayList<JsonObject>();
	/** Uploaded pictures by name ("up1012.jpg"), served at /img/NAME. */
	public final Map<String, Upload> uploads = new HashMap<String, Upload>();
	/** Session cookie value -> user id. */
	public final Map<String, Integer> sessions = new HashMap<String, Integer>();
	private int lastId = 1000;

	public static class User {
		public int id;
		public String email = "";
		public String name = "";
		public String password = "";
		/** Picture name or URL. */
		public String avatar = "";
		/** Subscribed module ids. */
		public List<Integer> modules = new ArrayList<Integer>();
		/** Bound third-party accounts: "qq" / "sina" -> token. */
		public Map<String, String> oauth = new LinkedHashMap<String, String>();
	}

	public static class Category {
		public int id;
		public String name = "";
		public String logo = "";
	}

	public static class Module {
		public int id;
		/** 0 = in no category (the featured module 0). */
		public int category;
		public String title = "";
		public String logo = "";
	}

	public static class Upload {
		public String type;
		public byte[] data;
	}

	Store(JsonObject seed) {
		this.seed = seed;
		for (User u : list("users", User.class))
			users.put(u.id, u);
		for (Category c : list("categories", Category.class))
			categories.put(c.id, c);
		for (Module m : list("modules", Module.class))
			modules.put(m.id, m);
		for (Topic t : list("topics", Topic.class))
			topics.put(t.id, t);
		for (JsonElement e : array("templates"))
			templates.add(e.getAsJsonObject());
		// options, comments and sign-ups share one id sequence; seed entries without an id get one
		for (Topic t : topics.values()) {
			for (Topic.Option o : t.options)
				lastId = Math.max(lastId, o.id);
			for (Topic.Comment c : t.comments)
				lastId = Math.max(lastId, c.id);
			for (Topic.Join j : t.joins)
				lastId = Math.max(lastId, j.id);
			for (Topic.Join j : t.signs)
				lastId = Math.max(lastId, j.id);
		}
		for (Topic t : topics.values()) {
			for (Topic.Option o : t.options)
				o.id = o.id == 0 ? nextId() : o.id;
			for (Topic.Comment c : t.comments)
				c.id = c.id == 0 ? nextId() : c.id;
			for (Topic.Join j : t.joins)
				j.id = j.id == 0 ? nextId() : j.id;
			for (Topic.Join j : t.signs)
				j.id = j.id == 0 ? nextId() : j.id;
		}
	}

	/** A top-level seed array read into objects of a class (field names = JSON keys); empty if the key is absent. */
	public <T> List<T> list(String key, Class<T> cls) {
		List<T> out = new ArrayList<T>();
		for (JsonElement e : array(key))
			out.add(ForumServer.GSON.fromJson(e, cls));
		return out;
	}

	private JsonArray array(String key) {
		return seed.has(key) ? seed.getAsJsonArray(key) : new JsonArray();
	}

	/** Next id for options, comments, sign-ups, uploads. */
	public int nextId() {
		return ++lastId;
	}

	public int nextTopicId() {
		int max = 0;
		for (int id : topics.keySet())
			max = Math.max(max, id);
		return max + 1;
	}

	public User userByEmail(String email) {
		for (User u : users.values())
			if (u.email.equalsIgnoreCase(email.trim()))
				return u;
		return null;
	}

	public User userByOauth(String type, String token) {
		for (User u : users.values())
			if (!token.isEmpty() && token.equals(u.oauth.get(type)))
				return u;
		return null;
	}

	/** A user's name, "" for 0 / unknown ids. */
	public String userName(int id) {
		User u = users.get(id);
		return u == null ? "" : u.name;
	}

	/** Starts a session; the value goes into Reply.session(sid). */
	public String newSession(User u) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, u.id);
		return sid;
	}

	/** How many users subscribe to a module. */
	public int subscribers(int moduleId) {
		int n = 0;
		for (User u : users.values())
			if (u.modules.contains(moduleId))
				n++;
		return n;
	}

	/** Keeps an uploaded file in memory and answers its picture name. */
	public String saveUpload(ForumServer.Part p) {
		String f = p.filename == null ? "" : p.filename.toLowerCase();
		String ext = f.endsWith(".png") ? ".png" : f.endsWith(".gif") ? ".gif" : ".jpg";
		Upload up = new Upload();
		up.type = ext.equals(".png") ? "image/png" : ext.equals(".gif") ? "image/gif" : "image/jpeg";
		up.data = p.data;
		String name = "up" + nextId() + ext;
		uploads.put(name, up);
		return name;
	}

	/** Rows of page (from 1) with limit rows each; past the end an empty list. */
	public static <T> List<T> page(List<T> all, int page, int limit) {
		int from = (Math.max(page, 1) - 1) * Math.max(limit, 1);
		return from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(all.size(), from + limit)));
	}

	/** Now as "yyyy-MM-dd HH:mm:ss". */
	public static String now() {
		return daysFromNow(0);
	}

	public static String daysFromNow(int days) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + days * 86400000L));
	}
}
