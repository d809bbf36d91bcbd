// Stand-in for the app's account, tool and file servers: the state they keep, in memory only.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Users, sessions, SMS codes, trips, diaries, comments, praises, follows and messages, plus the
 * JSON shapes shared by several endpoints (UserInfo, BriefUserInfo, UserInfoItem). Callers hold
 * the store's lock.
 */
final class Store {

	static final int TRIP = 23;
	static final int DIARY = 41;
	static final int COMMENT_REPLY = 10;
	static final int USER = 0;

	static final int MSG_FOLLOW = 7;
	static final int MSG_COMMENT = 1004;
	static final int MSG_PRAISE = 1016;

	static final class User {
		long id;
		String userName;
		String password;
		int accountType;
		String thirdAccount;
		String nickName;
		String phone;
		String mail;
		String signature;
		String interest;
		Integer gender = 0;
		Long picId;
		Long userBg;
		Integer addressId;
		final Set<Long> follows = new HashSet<Long>();
		long messagesReadUpTo;
	}

	static final class Trip {
		long tid;
		long userId;
		String title;
		Long cover;
		long beginTime;
		Long endTime;
		int review;
	}

	static final class Diary {
		long did;
		long userId;
		Long tripId;
		String title;
		Integer layout;
		Integer privacy;
		Long cover;
		Long music;
		long createTime;
		int review;
		final List<Item> items = new ArrayList<Item>();
	}

	static final class Item {
		long diid;
		long did;
		long createTime;
		String content;
		String area;
		Double lon;
		Double lat;
		final List<Long> imgs = new ArrayList<Long>();
	}

	static final class Comment {
		long cid;
		int dataType;
		long dataId;
		long userId;
		Long repliedUserId;
		String content;
		long date;
	}

	/** One reply of a feedback conversation: the user's, or the developer's. */
	static final class FeedbackReply {
		long id;
		boolean dev;
		String content;
		long time;
	}

	static final class Message {
		long id;
		long toUserId;
		long fromUserId;
		int msgType;
		String title;
		String content;
		int dataType;
		long dataId;
		long time;
	}

	final Map<Long, User> users = new LinkedHashMap<Long, User>();
	final Map<Long, String> sessions = new HashMap<Long, String>();
	final Map<String, String> smsCodes = new HashMap<String, String>();
	final Set<String> verifiedPhones = new HashSet<String>();
	final List<Map<String, String>> devices = new ArrayList<Map<String, String>>();
	/** feedback conversations by feedback user, oldest reply first */
	final Map<String, List<FeedbackReply>> feedback = new HashMap<String, List<FeedbackReply>>();
	final Map<Long, Trip> trips = new LinkedHashMap<Long, Trip>();
	final Map<Long, Diary> diaries = new LinkedHashMap<Long, Diary>();
	final Map<Long, Comment> comments = new LinkedHashMap<Long, Comment>();
	/** keys "dataType_dataId" to the users who praised it */
	final Map<String, Set<Long>> praises = new HashMap<String, Set<Long>>();
	final List<Message> messages = new ArrayList<Message>();

	private long nextId = 1;

	long newId() {
		return nextId++;
	}

	// ---- users and sessions ----

	User userByName(String name) {
		for (User u : users.values()) {
			if (name.equals(u.userName))
				return u;
		}
		return null;
	}

	User userByPhone(String phone) {
		for (User u : users.values()) {
			if (phone.equals(u.phone))
				return u;
		}
		return null;
	}

	User userByThird(int type, String account) {
		for (User u : users.values()) {
			if (u.accountType == type && account.equals(u.thirdAccount))
				return u;
		}
		return null;
	}

	User user(long id) {
		User u = users.get(id);
		if (u == null)
			throw new Answer.Failure(-3, "用户不存在");
		return u;
	}

	boolean validSession(long userId, String authCode) {
		String code = sessions.get(userId);
		return code != null && code.equals(authCode);
	}

	/** The user the request acts as; the session was already checked by the server. */
	static long viewer(Request r) {
		long uid = r.getLong("userId", 0);
		return uid > 0 ? uid : 0;
	}

	/** The acting user, for requests that change something: no user answers -1. */
	User me(Request r) {
		long uid = viewer(r);
		if (uid == 0 || !users.containsKey(uid))
			throw new Answer.Failure(-1, "用户验证失败");
		return users.get(uid);
	}

	// ---- visibility and counts ----

	static boolean visible(Diary d, long viewer) {
		return d.privacy == null || d.privacy == 0 || d.userId == viewer;
	}

	int visibleDiaryCount(long userId, long viewer) {
		int n = 0;
		for (Diary d : diaries.values()) {
			if (d.userId == userId && visible(d, viewer))
				n++;
		}
		return n;
	}

	int tripCount(long userId) {
		int n = 0;
		for (Trip t : trips.values()) {
			if (t.userId == userId)
				n++;
		}
		return n;
	}

	int fansCount(long userId) {
		int n = 0;
		for (User u : users.values()) {
			if (u.follows.contains(userId))
				n++;
		}
		return n;
	}

	boolean follows(long from, long to) {
		User u = users.get(from);
		return u != null && u.follows.contains(to);
	}

	Set<Long> praisers(int dataType, long dataId) {
		String key = dataType + "_" + dataId;
		Set<Long> s = praises.get(key);
		if (s == null) {
			s = new HashSet<Long>();
			praises.put(key, s);
		}
		return s;
	}

	int commentCount(int dataType, long dataId) {
		int n = 0;
		for (Comment c : comments.values()) {
			if (c.dataType == dataType && c.dataId == dataId)
				n++;
		}
		return n;
	}

	void removeTarget(int dataType, long dataId) {
		praises.remove(dataType + "_" + dataId);
		List<Long> gone = new ArrayList<Long>();
		for (Comment c : comments.values()) {
			if (c.dataType == dataType && c.dataId == dataId)
				gone.add(c.cid);
		}
		for (Long cid : gone)
			comments.remove(cid);
	}

	void message(long to, long from, int msgType, String title, String content, int dataType, long dataId) {
		if (to == from || !users.containsKey(to))
			return;
		Message m = new Message();
		m.id = newId();
		m.toUserId = to;
		m.fromUserId = from;
		m.msgType = msgType;
		m.title = title;
		m.content = content;
		m.dataType = dataType;
		m.dataId = dataId;
		m.time = System.currentTimeMillis();
		messages.add(m);
	}

	int unreadMessages(User u) {
		int n = 0;
		for (Message m : messages) {
			if (m.toUserId == u.id && m.id > u.messagesReadUpTo)
				n++;
		}
		return n;
	}

	// ---- shared JSON shapes ----

	/** UserInfo: AUTH's UserInfoHttp and ScoreRole.user. accountType, addConfirm and gender are never null. */
	static JsonObject userInfo(User u) {
		JsonObject o = new JsonObject();
		o.addProperty("userId", u.id);
		o.addProperty("picId", u.picId);
		o.addProperty("userBg", u.userBg);
		o.addProperty("nickName", u.nickName);
		o.addProperty("userName", u.userName);
		o.addProperty("phone", u.phone);
		o.addProperty("interest", u.interest);
		o.addProperty("mail", u.mail);
		o.addProperty("signature", u.signature);
		o.addProperty("accountType", u.accountType);
		o.addProperty("addConfirm", 0);
		o.addProperty("addressId", u.addressId);
		o.addProperty("gender", u.gender);
		return o;
	}

	/** BriefUserInfo; a user without a nickname is shown by user name. */
	static JsonObject brief(User u) {
		JsonObject o = new JsonObject();
		o.addProperty("userId", u.id);
		o.addProperty("nickName", u.nickName != null && u.nickName.length() > 0 ? u.nickName : u.userName);
		o.addProperty("picId", u.picId);
		o.addProperty("signature", u.signature);
		o.addProperty("gender", u.gender);
		o.addProperty("userBg", u.userBg);
		return o;
	}

	/** ScoreRole.UserInfoItem of u as seen by viewer: isFans is 1 when the viewer follows u. */
	JsonObject extInfo(User u, long viewer) {
		JsonObject o = new JsonObject();
		o.addProperty("fansCount", fansCount(u.id));
		o.addProperty("focusCount", u.follows.size());
		o.addProperty("diaryCount", visibleDiaryCount(u.id, viewer));
		o.addProperty("tripCount", tripCount(u.id));
		o.addProperty("isFans", follows(viewer, u.id) ? 1 : 0);
		o.addProperty("msgCount", u.id == viewer ? unreadMessages(u) : 0);
		return o;
	}

	/**
	 * SocialItem of u as seen by viewer. status: 1 both follow each other, 2 the viewer follows u,
	 * 3 u follows the viewer, 4 neither.
	 */
	JsonObject socialItem(User u, long viewer) {
		boolean mine = follows(viewer, u.id);
		boolean theirs = follows(u.id, viewer);
		JsonObject o = new JsonObject();
		o.add("user", brief(u));
		o.addProperty("status", mine ? (theirs ? 1 : 2) : (theirs ? 3 : 4));
		o.add("userExt", extInfo(u, viewer));
		return o;
	}

	/** {key: [socialItems]}, or {} when nobody matched, since the client shows its empty view for a null list. */
	JsonObject socialList(List<User> all, Request r, long viewer) {
		JsonObject o = new JsonObject();
		if (all.isEmpty())
			return o;
		JsonArray arr = new JsonArray();
		for (User u : page(all, r))
			arr.add(socialItem(u, viewer));
		o.add("fitems", arr);
		return o;
	}

	/** One page by currPageIndex (1-based) and pageSize; without pageSize everything. */
	static <T> List<T> page(List<T> all, Request r) {
		Integer size = r.getInt("pageSize");
		if (size == null || size <= 0)
			return all;
		int index = Math.max(1, r.getInt("currPageIndex", 1));
		long from = (long) (index - 1) * size;
		if (from >= all.size())
			return Collections.emptyList();
		return all.subList((int) from, (int) Math.min(all.size(), from + size));
	}
}
