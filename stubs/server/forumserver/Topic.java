// Forum API server replacement: one topic as the server keeps it (read from seed.json "topics" by Gson, field
// names = JSON keys; absent keys keep the defaults below). Add fields here when a screen needs more.
package forumserver;

import java.util.ArrayList;
import java.util.List;

public class Topic {
	public int id;
	/** 1 vote, 2 article, 3 PK, 4 graphic text, 5 party, 6 signature; any other = web page at link (MainChildActivity). */
	public int type;
	/** 0 = the featured module 精选, where the publish screens put new topics. */
	public int moduleId;
	public String title = "";
	/** Author's user id, 0 = the forum's editors; editor is the name shown. */
	public int userId;
	public String editor = "";
	/** "yyyy-MM-dd HH:mm:ss" */
	public String time = "";
	/** Views and shares. */
	public int count;
	public int share;
	public String content = "";
	/** Picture names; ForumServer.img(name) gives the URL. */
	public List<String> images = new ArrayList<String>();
	/** Vote options; PK sides (0 left, 1 right); article / graphic-text paragraphs (text + image). */
	public List<Option> options = new ArrayList<Option>();
	/** Vote: 1 single choice, 2 multiple choice. */
	public int voteType = 1;
	/** Ids of the users who liked the topic. */
	public List<Integer> plus = new ArrayList<Integer>();
	public List<Comment> comments = new ArrayList<Comment>();
	/** Party: the host's password for the phone list. */
	public String password = "";
	/** Party / signature: deadline, "yyyy-MM-dd HH:mm:ss". */
	public String endTime = "";
	/** Party sign-ups (with phone). */
	public List<Join> joins = new ArrayList<Join>();
	/** Signature signers. */
	public List<Join> signs = new ArrayList<Join>();
	/** Web topic's page; empty = the server's own /share/{id} page. */
	public String link = "";

	public static class Option {
		public int id;
		public String text = "";
		public String image = "";
		/** Ids of the users who chose it (vote / PK). */
		public List<Integer> voters = new ArrayList<Integer>();
	}

	public static class Comment {
		public int id;
		public int userId;
		public String content = "";
		public String time = "";
		/** Ids of the users who liked the comment. */
		public List<Integer> plus = new ArrayList<Integer>();
		public int down;
	}

	/** A party sign-up or a signature. id is the paging cursor of the joined / signed lists. */
	public static class Join {
		public int id;
		public int userId;
		public String phone = "";
		public String time = "";
	}

	/** The list rows' summary: the content's first 40 characters. */
	public String description() {
		return content.length() > 40 ? content.substring(0, 40) : content;
	}

	/** First picture name, or "" when there is none. */
	public String firstImage() {
		return images.isEmpty() ? "" : images.get(0);
	}
}
