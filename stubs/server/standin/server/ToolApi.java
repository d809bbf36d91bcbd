// Stand-in for the app's tool server: trips, diaries and their items, comments, praises, follows and messages.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Data types: 23 trip, 41 diary, 10 a reply to a comment. Ids are not sent as "id", which the client
 * keeps as its local key, except for messages, which it stores by id. Detail answers leave out the
 * top-level userId, which the client would take for the logged-in user.
 */
final class ToolApi {

	private final Store s;
	private final FileApi files;

	ToolApi(Store store, FileApi files) {
		this.s = store;
		this.files = files;
	}

	private static long requiredId(Request r, String key) {
		Long v = r.getLong(key);
		if (v == null)
			throw new Answer.Failure(2, "缺少参数" + key);
		return v;
	}

	// ---- trips ----

	private Store.Trip trip(long tid) {
		Store.Trip t = s.trips.get(tid);
		if (t == null)
			throw new Answer.Failure(3002, "该轨迹不存在");
		return t;
	}

	private Store.Trip myTrip(Request r, long tid) {
		Store.Trip t = trip(tid);
		if (t.userId != s.me(r).id)
			throw new Answer.Failure(3001, "你不是该轨迹的创建者,无法操作");
		return t;
	}

	private JsonObject tripJson(Store.Trip t, long viewer, boolean flat) {
		JsonObject o = new JsonObject();
		o.addProperty("tid", t.tid);
		if (!flat)
			o.addProperty("userId", t.userId);
		o.addProperty("title", t.title);
		o.addProperty("cover", t.cover);
		o.addProperty("beginTime", t.beginTime);
		o.addProperty("endTime", t.endTime);
		int diaries = 0;
		for (Store.Diary d : s.diaries.values()) {
			if (d.tripId != null && d.tripId == t.tid && Store.visible(d, viewer))
				diaries++;
		}
		o.addProperty("diaryCount", diaries);
		Set<Long> praisers = s.praisers(Store.TRIP, t.tid);
		o.addProperty("good", praisers.size());
		o.addProperty("comment", s.commentCount(Store.TRIP, t.tid));
		o.addProperty("review", t.review);
		o.addProperty("hasPraised", praisers.contains(viewer) ? 1 : 2);
		o.add("user", Store.brief(s.user(t.userId)));
		return o;
	}

	private JsonObject tripList(List<Store.Trip> all, Request r) {
		JsonObject o = new JsonObject();
		if (all.isEmpty())
			return o;
		JsonArray arr = new JsonArray();
		for (Store.Trip t : Store.page(all, r))
			arr.add(tripJson(t, Store.viewer(r), false));
		o.add("trips", arr);
		return o;
	}

	private List<Store.Trip> tripsOf(long uid) {
		List<Store.Trip> list = new ArrayList<Store.Trip>();
		for (Store.Trip t : s.trips.values()) {
			if (t.userId == uid)
				list.add(t);
		}
		Collections.sort(list, new Comparator<Store.Trip>() {
			@Override
			public int compare(Store.Trip a, Store.Trip b) {
				if (a.beginTime != b.beginTime)
					return a.beginTime > b.beginTime ? -1 : 1;
				return Long.compare(b.tid, a.tid);
			}
		});
		return list;
	}

	/** TRIP_LIST: uid, paging. Newest first; {} when the user has none. */
	Answer tripList(Request r) {
		return Answer.ok(tripList(tripsOf(r.getLong("uid", Store.viewer(r))), r));
	}

	/** ON_THE_WAY_TRIP: the session user's trips that have not ended. */
	Answer onthewayTrip(Request r) {
		List<Store.Trip> open = new ArrayList<Store.Trip>();
		for (Store.Trip t : tripsOf(s.me(r).id)) {
			if (t.endTime == null)
				open.add(t);
		}
		return Answer.ok(tripList(open, r));
	}

	/** TRIP_UPDATE: create with title, createTime; or change tid's title, beginTime, cover. Answers {tid}. */
	Answer tripUpdate(Request r) {
		Store.User me = s.me(r);
		Store.Trip t;
		if (r.getLong("tid") != null) {
			t = myTrip(r, r.getLong("tid"));
			if (r.params.containsKey("title"))
				t.title = r.get("title");
			if (r.getLong("beginTime") != null)
				t.beginTime = r.getLong("beginTime");
			if (r.getLong("cover") != null)
				t.cover = r.getLong("cover");
		} else {
			t = new Store.Trip();
			t.tid = s.newId();
			t.userId = me.id;
			t.title = r.get("title");
			t.beginTime = r.getLong("createTime", System.currentTimeMillis());
			s.trips.put(t.tid, t);
		}
		JsonObject o = new JsonObject();
		o.addProperty("tid", t.tid);
		return Answer.ok(o);
	}

	/** TRIP_DETAIL: tid. Counts a view. */
	Answer tripDetail(Request r) {
		Store.Trip t = trip(requiredId(r, "tid"));
		t.review++;
		return Answer.ok(tripJson(t, Store.viewer(r), true));
	}

	/** END_TRIP: tid. */
	Answer endTrip(Request r) {
		Store.Trip t = myTrip(r, requiredId(r, "tid"));
		if (t.endTime == null)
			t.endTime = System.currentTimeMillis();
		return Answer.ok();
	}

	/** DELETE_TRIP: tid. Its diaries stay, no longer linked to a trip. */
	Answer deleteTrip(Request r) {
		Store.Trip t = myTrip(r, requiredId(r, "tid"));
		s.trips.remove(t.tid);
		for (Store.Diary d : s.diaries.values()) {
			if (d.tripId != null && d.tripId == t.tid)
				d.tripId = null;
		}
		s.removeTarget(Store.TRIP, t.tid);
		return Answer.ok();
	}

	// ---- diaries ----

	private Store.Diary diary(long did, long viewer) {
		Store.Diary d = s.diaries.get(did);
		if (d == null || !Store.visible(d, viewer))
			throw new Answer.Failure(2, "该日记不存在");
		return d;
	}

	private Store.Diary myDiary(Request r, long did) {
		Store.User me = s.me(r);
		Store.Diary d = diary(did, me.id);
		if (d.userId != me.id)
			throw new Answer.Failure(3001, "你不是该日记的创建者,无法操作");
		return d;
	}

	private JsonObject itemJson(Store.Item it) {
		JsonObject o = new JsonObject();
		o.addProperty("did", it.did);
		o.addProperty("diid", it.diid);
		o.addProperty("createTime", it.createTime);
		o.addProperty("content", it.content);
		o.addProperty("area", it.area);
		o.addProperty("lon", it.lon);
		o.addProperty("lat", it.lat);
		JsonArray imgs = new JsonArray();
		for (Long fid : it.imgs) {
			JsonObject img = new JsonObject();
			int[] size = files.imageSize(fid);
			img.addProperty("fid", fid);
			img.addProperty("width", size[0]);
			img.addProperty("height", size[1]);
			imgs.add(img);
		}
		o.add("imgs", imgs);
		return o;
	}

	private JsonObject diaryJson(Store.Diary d, long viewer, boolean flat) {
		JsonObject o = new JsonObject();
		if (!flat)
			o.addProperty("userId", d.userId);
		o.addProperty("did", d.did);
		o.addProperty("tripId", d.tripId);
		o.addProperty("title", d.title);
		o.addProperty("layout", d.layout);
		o.addProperty("privacy", d.privacy);
		Store.Trip t = d.tripId == null ? null : s.trips.get(d.tripId);
		if (t != null) {
			o.addProperty("tripBeginTime", t.beginTime);
			o.addProperty("tripTitle", t.title);
		}
		Long cover = d.cover;
		String area = null;
		int imgCount = 0;
		JsonArray items = new JsonArray();
		for (Store.Item it : d.items) {
			if (cover == null && !it.imgs.isEmpty())
				cover = it.imgs.get(0);
			if (area == null && it.area != null && it.area.length() > 0)
				area = it.area;
			imgCount += it.imgs.size();
			items.add(itemJson(it));
		}
		o.addProperty("cover", cover);
		o.addProperty("music", d.music);
		o.addProperty("createTime", d.createTime);
		o.addProperty("area", area);
		o.addProperty("imgCount", imgCount);
		o.addProperty("itemCount", d.items.size());
		Set<Long> praisers = s.praisers(Store.DIARY, d.did);
		o.addProperty("good", praisers.size());
		o.addProperty("comment", s.commentCount(Store.DIARY, d.did));
		o.addProperty("review", d.review);
		o.addProperty("hasPraised", praisers.contains(viewer) ? 1 : 2);
		o.add("user", Store.brief(s.user(d.userId)));
		o.add("itemArray", items);
		return o;
	}

	private static final Comparator<Store.Diary> NEWEST = new Comparator<Store.Diary>() {
		@Override
		public int compare(Store.Diary a, Store.Diary b) {
			if (a.createTime != b.createTime)
				return a.createTime > b.createTime ? -1 : 1;
			return Long.compare(b.did, a.did);
		}
	};

	/**
	 * DIARY_LIST: type 1 recommended (public diaries, most praised and commented first), 2 from the
	 * users the session user follows, 3 the diaries of user did (-3 when there is no such user; none
	 * for the guest's -1), 4 the diaries of trip did (oldest first, never a null list); paging.
	 * Private diaries are listed only to their owner.
	 */
	Answer diaryList(Request r) {
		final long viewer = Store.viewer(r);
		int type = r.getInt("type", 0);
		long did = r.getLong("did", 0);
		if (type < 1 || type > 4)
			throw new Answer.Failure(2, "参数有误");
		if (type == 3 && did != -1)
			s.user(did);
		List<Store.Diary> list = new ArrayList<Store.Diary>();
		for (Store.Diary d : s.diaries.values()) {
			if (!Store.visible(d, viewer))
				continue;
			if (type == 1 || (type == 2 && s.follows(viewer, d.userId)) || (type == 3 && d.userId == did)
					|| (type == 4 && d.tripId != null && d.tripId == did))
				list.add(d);
		}
		if (type == 4) {
			Collections.sort(list, Collections.reverseOrder(NEWEST));
		} else if (type == 1) {
			Collections.sort(list, new Comparator<Store.Diary>() {
				@Override
				public int compare(Store.Diary a, Store.Diary b) {
					int sa = s.praisers(Store.DIARY, a.did).size() + s.commentCount(Store.DIARY, a.did);
					int sb = s.praisers(Store.DIARY, b.did).size() + s.commentCount(Store.DIARY, b.did);
					return sa != sb ? sb - sa : NEWEST.compare(a, b);
				}
			});
		} else {
			Collections.sort(list, NEWEST);
		}
		JsonObject o = new JsonObject();
		if (list.isEmpty() && type != 4)
			return Answer.ok(o);
		JsonArray arr = new JsonArray();
		for (Store.Diary d : Store.page(list, r))
			arr.add(diaryJson(d, viewer, false));
		o.add("diaryList", arr);
		return Answer.ok(o);
	}

	/** DIARY_DETAIL: type 1, value = did. Counts a view. */
	Answer diaryDetail(Request r) {
		Store.Diary d = diary(requiredId(r, "value"), Store.viewer(r));
		d.review++;
		return Answer.ok(diaryJson(d, Store.viewer(r), true));
	}

	/** DIARY_UPDATE: create (no did) or change did: title, tid, layout, cover, privacy, createTime, music. Answers {did}. */
	Answer diaryUpdate(Request r) {
		Store.User me = s.me(r);
		long tid = r.getLong("tid", 0);
		if (tid > 0 && trip(tid).userId != me.id)
			throw new Answer.Failure(3001, "你不是该轨迹的创建者,无法操作");
		Store.Diary d;
		if (r.getLong("did") != null) {
			d = myDiary(r, r.getLong("did"));
		} else {
			d = new Store.Diary();
			d.did = s.newId();
			d.userId = me.id;
			d.layout = 1;
			d.privacy = 0;
			d.createTime = System.currentTimeMillis();
			s.diaries.put(d.did, d);
		}
		if (r.params.containsKey("title"))
			d.title = r.get("title");
		if (r.params.containsKey("tid"))
			d.tripId = tid > 0 ? Long.valueOf(tid) : null;
		if (r.getInt("layout") != null)
			d.layout = r.getInt("layout");
		if (r.getLong("cover") != null)
			d.cover = r.getLong("cover");
		if (r.getInt("privacy") != null)
			d.privacy = r.getInt("privacy");
		if (r.getLong("createTime") != null)
			d.createTime = r.getLong("createTime");
		if (r.getLong("music") != null)
			d.music = r.getLong("music");
		JsonObject o = new JsonObject();
		o.addProperty("did", d.did);
		return Answer.ok(o);
	}

	/** DIARY_ITEM_UPDATE: did, content, lon, lat, area, createTime, imgs = "[fid,...]". Answers {diid, area}. */
	Answer diaryItemUpdate(Request r) {
		Store.Diary d = myDiary(r, requiredId(r, "did"));
		Store.Item it = new Store.Item();
		it.diid = s.newId();
		it.did = d.did;
		it.content = r.get("content");
		it.area = r.get("area");
		it.lon = r.getDouble("lon");
		it.lat = r.getDouble("lat");
		it.createTime = r.getLong("createTime", System.currentTimeMillis());
		if (r.has("imgs")) {
			for (JsonElement e : JsonParser.parseString(r.get("imgs")).getAsJsonArray()) {
				long fid = e.getAsLong();
				if (!files.exists(fid))
					throw new Answer.Failure(1001, "文件ID错误");
				it.imgs.add(fid);
			}
		}
		int at = d.items.size();
		while (at > 0 && d.items.get(at - 1).createTime > it.createTime)
			at--;
		d.items.add(at, it);
		JsonObject o = new JsonObject();
		o.addProperty("diid", it.diid);
		o.addProperty("area", it.area);
		return Answer.ok(o);
	}

	/** DIARY_ITEM_LIST: tid, type 2, paging. The located items of the trip's diaries, oldest first. */
	Answer diaryItemList(Request r) {
		long viewer = Store.viewer(r);
		trip(requiredId(r, "tid"));
		long tid = r.getLong("tid");
		List<Store.Item> items = new ArrayList<Store.Item>();
		for (Store.Diary d : s.diaries.values()) {
			if (d.tripId == null || d.tripId != tid || !Store.visible(d, viewer))
				continue;
			for (Store.Item it : d.items) {
				if (it.lat != null && it.lon != null)
					items.add(it);
			}
		}
		Collections.sort(items, new Comparator<Store.Item>() {
			@Override
			public int compare(Store.Item a, Store.Item b) {
				return a.createTime != b.createTime ? Long.compare(a.createTime, b.createTime) : Long.compare(a.diid, b.diid);
			}
		});
		JsonArray arr = new JsonArray();
		for (Store.Item it : Store.page(items, r))
			arr.add(itemJson(it));
		JsonObject o = new JsonObject();
		o.add("diaryItems", arr);
		return Answer.ok(o);
	}

	/** DELETE_DIARY: did. */
	Answer deleteDiary(Request r) {
		Store.Diary d = myDiary(r, requiredId(r, "did"));
		s.diaries.remove(d.did);
		s.removeTarget(Store.DIARY, d.did);
		return Answer.ok();
	}

	/** UPDATE_DIARY_MUSIC: did, music. Answers the diary. */
	Answer updateDiaryMusic(Request r) {
		Store.Diary d = myDiary(r, requiredId(r, "did"));
		d.music = r.getLong("music");
		return Answer.ok(diaryJson(d, d.userId, true));
	}

	// ---- comments and praises ----

	/** Owner and title of a trip (23) or diary (41). */
	private Object[] target(int dataType, long dataId, long viewer) {
		if (dataType == Store.TRIP) {
			Store.Trip t = trip(dataId);
			return new Object[] { t.userId, t.title };
		}
		if (dataType == Store.DIARY) {
			Store.Diary d = diary(dataId, viewer);
			return new Object[] { d.userId, d.title };
		}
		throw new Answer.Failure(2, "参数有误");
	}

	/** COMMENT_LIST: dataId, dataType, paging. Newest first, replies included; total counts them all. */
	Answer commentList(Request r) {
		int dataType = r.getInt("dataType", 0);
		long dataId = requiredId(r, "dataId");
		if (dataType == Store.COMMENT_REPLY) {
			Store.Comment parent = s.comments.get(dataId);
			if (parent == null)
				throw new Answer.Failure(2, "该评论不存在");
			dataType = parent.dataType;
			dataId = parent.dataId;
		}
		target(dataType, dataId, Store.viewer(r));
		List<Store.Comment> list = new ArrayList<Store.Comment>();
		for (Store.Comment c : s.comments.values()) {
			if (c.dataType == dataType && c.dataId == dataId)
				list.add(0, c);
		}
		JsonArray arr = new JsonArray();
		for (Store.Comment c : Store.page(list, r)) {
			JsonObject o = new JsonObject();
			o.addProperty("cid", c.cid);
			o.add("user", Store.brief(s.user(c.userId)));
			o.addProperty("content", c.content);
			o.addProperty("date", c.date);
			if (c.repliedUserId != null)
				o.add("repliedUser", Store.brief(s.user(c.repliedUserId)));
			arr.add(o);
		}
		JsonObject o = new JsonObject();
		o.addProperty("size", arr.size());
		o.addProperty("total", list.size());
		o.add("cList", arr);
		return Answer.ok(o);
	}

	/**
	 * COMMENT_COMMIT: dataId, dataType, author, content. With dataType 10, dataId is the comment
	 * replied to and author the user replied to. The owner, and the user replied to, get a message.
	 */
	Answer commentCommit(Request r) {
		Store.User me = s.me(r);
		String content = r.get("content");
		if (content == null || content.trim().length() == 0)
			throw new Answer.Failure(2, "评论内容不能为空");
		int dataType = r.getInt("dataType", 0);
		long dataId = requiredId(r, "dataId");
		Long replied = null;
		if (dataType == Store.COMMENT_REPLY) {
			Store.Comment parent = s.comments.get(dataId);
			if (parent == null)
				throw new Answer.Failure(2, "该评论不存在");
			dataType = parent.dataType;
			dataId = parent.dataId;
			replied = r.getLong("author", parent.userId);
			s.user(replied);
		}
		Object[] target = target(dataType, dataId, me.id);
		long owner = (Long) target[0];
		Store.Comment c = new Store.Comment();
		c.cid = s.newId();
		c.dataType = dataType;
		c.dataId = dataId;
		c.userId = me.id;
		c.repliedUserId = replied;
		c.content = content;
		c.date = System.currentTimeMillis();
		s.comments.put(c.cid, c);
		s.message(owner, me.id, Store.MSG_COMMENT, (String) target[1], content, dataType, dataId);
		if (replied != null && replied != owner)
			s.message(replied, me.id, Store.MSG_COMMENT, (String) target[1], content, dataType, dataId);
		return Answer.ok();
	}

	/** DELETE_COMMENT: commentId (dataId, dataType are not needed). By its writer or the owner of what it is on. */
	Answer deleteComment(Request r) {
		Store.User me = s.me(r);
		Store.Comment c = s.comments.get(requiredId(r, "commentId"));
		if (c == null)
			throw new Answer.Failure(2, "该评论不存在");
		long owner = (Long) target(c.dataType, c.dataId, me.id)[0];
		if (c.userId != me.id && owner != me.id)
			throw new Answer.Failure(3001, "你不是该评论的创建者,无法操作");
		s.comments.remove(c.cid);
		return Answer.ok();
	}

	/** USER_PRAISED: dataId, dataType, count (1 praise, 2 withdraw). Praising twice answers -200. */
	Answer userPraised(Request r) {
		Store.User me = s.me(r);
		int dataType = r.getInt("dataType", 0);
		long dataId = requiredId(r, "dataId");
		Object[] target = target(dataType, dataId, me.id);
		Set<Long> praisers = s.praisers(dataType, dataId);
		if (r.getInt("count", 1) == 2) {
			praisers.remove(me.id);
		} else {
			if (!praisers.add(me.id))
				throw new Answer.Failure(-200, "已经赞过了");
			s.message((Long) target[0], me.id, Store.MSG_PRAISE, (String) target[1], null, dataType, dataId);
		}
		return Answer.ok();
	}

	// ---- people and messages ----

	/** USER_INFO: uid. ScoreRole {user, extInfo}, extInfo as seen by the session user. */
	Answer userExtInfo(Request r) {
		long viewer = Store.viewer(r);
		Store.User u = s.user(r.getLong("uid", viewer));
		JsonObject o = new JsonObject();
		o.add("user", Store.userInfo(u));
		o.add("extInfo", s.extInfo(u, viewer));
		return Answer.ok(o);
	}

	/** FOCUS_USER: uid, type (1 follow, 0 unfollow). A new follow sends the followed user a message. */
	Answer focusUser(Request r) {
		Store.User me = s.me(r);
		Store.User target = s.user(requiredId(r, "uid"));
		if (r.getInt("type", 1) == 1) {
			if (target.id == me.id)
				throw new Answer.Failure(2, "不能关注自己");
			if (me.follows.add(target.id))
				s.message(target.id, me.id, Store.MSG_FOLLOW, null, null, Store.USER, me.id);
		} else {
			me.follows.remove(target.id);
		}
		return Answer.ok();
	}

	private List<Store.User> fansOf(long uid) {
		List<Store.User> list = new ArrayList<Store.User>();
		for (Store.User u : s.users.values()) {
			if (u.follows.contains(uid))
				list.add(u);
		}
		return list;
	}

	private List<Store.User> followsOf(long uid) {
		List<Store.User> list = new ArrayList<Store.User>();
		Store.User who = s.users.get(uid);
		for (Store.User u : s.users.values()) {
			if (who != null && who.follows.contains(u.id))
				list.add(u);
		}
		return list;
	}

	/** SOCIAL_LIST: type (1 fans of uid, 2 users uid follows, 3 users to recommend to uid), uid, paging. */
	Answer socialList(Request r) {
		final long viewer = Store.viewer(r);
		long uid = r.getLong("uid", viewer);
		int type = r.getInt("type", 0);
		List<Store.User> list;
		if (type == 1) {
			list = fansOf(uid);
		} else if (type == 2) {
			list = followsOf(uid);
		} else if (type == 3) {
			list = new ArrayList<Store.User>();
			for (Store.User u : s.users.values()) {
				if (u.id != uid && !s.follows(uid, u.id))
					list.add(u);
			}
			Collections.sort(list, new Comparator<Store.User>() {
				@Override
				public int compare(Store.User a, Store.User b) {
					int fa = s.fansCount(a.id), fb = s.fansCount(b.id);
					return fa != fb ? fb - fa : Long.compare(b.id, a.id);
				}
			});
		} else {
			throw new Answer.Failure(2, "参数有误");
		}
		return Answer.ok(s.socialList(list, r, viewer));
	}

	/** SEARCH_USER: key, type (1 among uid's fans, 2 among those uid follows, otherwise everybody), uid, paging. */
	Answer searchUser(Request r) {
		long viewer = Store.viewer(r);
		long uid = r.getLong("uid", viewer);
		int type = r.getInt("type", 0);
		String key = r.get("key") == null ? "" : r.get("key").trim().toLowerCase();
		List<Store.User> base = type == 1 ? fansOf(uid) : type == 2 ? followsOf(uid) : new ArrayList<Store.User>(s.users.values());
		List<Store.User> list = new ArrayList<Store.User>();
		for (Store.User u : base) {
			if (key.length() > 0 && (contains(u.nickName, key) || contains(u.userName, key) || key.equals(u.phone)))
				list.add(u);
		}
		return Answer.ok(s.socialList(list, r, viewer));
	}

	private static boolean contains(String text, String key) {
		return text != null && text.toLowerCase().contains(key);
	}

	/** RECOMMENDFRIENDS_LIST: type 4, accounts = phone numbers joined by ';'. The registered users among them. */
	Answer recommendFriends(Request r) {
		long viewer = Store.viewer(r);
		Set<String> phones = new HashSet<String>();
		if (r.get("accounts") != null) {
			for (String p : r.get("accounts").split(";")) {
				p = p.trim();
				if (p.length() > 0 && !"null".equals(p))
					phones.add(p);
			}
		}
		List<Store.User> list = new ArrayList<Store.User>();
		for (Store.User u : s.users.values()) {
			if (u.id != viewer && u.phone != null && phones.contains(u.phone))
				list.add(u);
		}
		return Answer.ok(s.socialList(list, r, viewer));
	}

	/** MESSAGE_LIST: type 2, paging. The session user's follow, comment and praise messages, newest first. */
	Answer messageList(Request r) {
		Store.User me = s.me(r);
		List<Store.Message> mine = new ArrayList<Store.Message>();
		for (Store.Message m : s.messages) {
			if (m.toUserId == me.id) {
				mine.add(0, m);
				me.messagesReadUpTo = Math.max(me.messagesReadUpTo, m.id);
			}
		}
		JsonObject o = new JsonObject();
		if (mine.isEmpty())
			return Answer.ok(o);
		JsonArray arr = new JsonArray();
		for (Store.Message m : Store.page(mine, r)) {
			JsonObject j = new JsonObject();
			j.addProperty("id", m.id);
			j.add("user", Store.brief(s.user(m.fromUserId)));
			j.addProperty("msgType", m.msgType);
			j.addProperty("title", m.title);
			j.addProperty("content", m.content);
			j.addProperty("dataType", m.dataType);
			j.addProperty("dataId", m.dataId);
			j.addProperty("time", m.time);
			arr.add(j);
		}
		o.add("msgs", arr);
		return Answer.ok(o);
	}
}
