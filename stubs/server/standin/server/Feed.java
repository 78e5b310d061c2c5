/*
 * Stand-in for the app's server, feed part (Api/WeiBo/*): posts with images and voice on boards,
 * forwards, comments, likes, @-mentions, and the replies and mentions lists, with the pushes a
 * comment, a mention and a like produce.
 */
package standin.server;

import static standin.server.StandIns.ago;
import static standin.server.StandIns.now;
import static standin.server.StandIns.obj;
import static standin.server.StandIns.ok;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.StandIns.Fail;
import standin.server.StandIns.Req;
import standin.server.Users.User;

final class Feed {

	static final class Post {
		long id, board, created, order, original;
		User user;
		String content = "", images = "", sound = "", address = "", addressSimple = "";
		int soundSize, weiboType;
		double lat, lng;
		boolean deleted;
		/** liker id to time */
		final Map<String, Long> likes = new LinkedHashMap<String, Long>();
		final List<Comment> comments = new ArrayList<Comment>();
		final List<Post> forwards = new ArrayList<Post>();
	}

	static final class Comment {
		long id, created;
		Post post;
		User user;
		String content = "", sound = "";
		int soundSize;
		boolean deleted;
	}

	static final Map<Long, Post> posts = new LinkedHashMap<Long, Post>();
	static long nextId = 1;
	static final Pattern MENTION = Pattern.compile("@([^#|\\s@:：]+)");

	static Post add(User user, long board, String content) {
		Post p = new Post();
		p.id = nextId++;
		p.user = user;
		p.board = board;
		p.content = content;
		p.created = p.order = now();
		posts.put(p.id, p);
		return p;
	}

	static Post post(long id) {
		Post p = posts.get(id);
		if (p == null || p.deleted)
			throw new Fail(1, "该动态不存在");
		return p;
	}

	static int count(User u) {
		int n = 0;
		for (Post p : posts.values())
			n += p.user == u && !p.deleted ? 1 : 0;
		return n;
	}

	/** The text of u's latest post ("" for none). */
	static String latest(User u) {
		String text = "";
		for (Post p : posts.values())
			if (p.user == u && !p.deleted)
				text = p.content;
		return text;
	}

	/** Users named "@nick" in text, but the writer. */
	static Set<User> mentioned(String text, User writer) {
		Set<User> users = new LinkedHashSet<User>();
		Matcher m = MENTION.matcher(text);
		while (m.find()) {
			User u = Users.byNick(m.group(1));
			if (u != null && u != writer)
				users.add(u);
		}
		return users;
	}

	/** The WeiBoSend push (1 mention, 2 comment, 10 like) about post p. */
	static void tell(User to, int type, Post p, String message, User from) {
		Chat.push(to.id, 1, obj("CMD", "WeiBoSend", "Type", type, "WeiBoId", p.id, "Message", message, "UserID",
				from.id));
	}

	static int alive(List<?> list) {
		int n = 0;
		for (Object o : list)
			n += o instanceof Comment && !((Comment) o).deleted || o instanceof Post && !((Post) o).deleted ? 1 : 0;
		return n;
	}

	/** A post as WeiBoInfo, seen by viewer. */
	static Map<String, Object> info(Post p, User viewer) {
		Map<String, Object> m = obj("ID", p.id, "UserID", p.user.id, "NickName", p.user.nick, "Photo", p.user.photo,
				"Sex", p.user.sex, "Type", p.user.type, "Content", p.content, "Images", p.images, "Sound", p.sound,
				"SoundSize", p.soundSize, "CreateTime", p.created, "OrderByTime", p.order, "Comment",
				alive(p.comments), "ZhuanFa", alive(p.forwards), "Zan", p.likes.size(), "ZanWai", 0, "IsZan",
				viewer != null && p.likes.containsKey(viewer.id) ? 1 : 0, "ZhaDuiID", p.board, "WeiBoType",
				p.weiboType, "OriginalWeiBoID", p.original, "IsDelete", p.deleted ? 1 : 0, "Lat", p.lat, "Lng", p.lng,
				"AddressName", p.address, "AddressNameSimple", p.addressSimple);
		if (p.original != 0)
			m.put("OriginalWeiBo", info(posts.get(p.original), viewer));
		return m;
	}

	/** Posts that pass the filter, newest first, older than time (OrderByTime) when time is not 0. */
	static List<Map<String, Object>> page(Req r, Predicate<Post> filter, int size) {
		long time = r.l("time", 0);
		List<Post> list = new ArrayList<Post>();
		for (Post p : posts.values())
			if (!p.deleted && filter.test(p) && (time == 0 || p.order < time))
				list.add(p);
		list.sort(Comparator.comparingLong(p -> -p.order));
		List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < list.size() && i < size; i++)
			page.add(info(list.get(i), r.user));
		return page;
	}

	/** A new post on board ZhaduiID (-1 the friends' circle), or a forward of ZhuanFaWeiBoID. */
	static Object[] create(Req r) {
		User me = r.me();
		long forward = r.l("ZhuanFaWeiBoID", 0);
		Post from = forward == 0 ? null : post(forward);
		List<String> images = new ArrayList<String>();
		for (int i = 1; i <= 9; i++) {
			String key = Media.key(r.file("image" + i));
			if (key != null)
				images.add(key);
		}
		byte[] sound = r.file("Sound");
		if (from == null && r.s("content").isEmpty() && images.isEmpty() && sound == null)
			throw new Fail(1, "请输入内容");
		Post p = add(me, r.l("ZhaduiID", -1), r.s("content"));
		p.images = String.join(",", images);
		p.sound = Media.store(sound);
		p.soundSize = sound == null ? 0 : r.i("SoundSize", 0);
		p.address = r.s("addressname");
		p.addressSimple = r.s("AddressNameSimple");
		p.lat = r.d("lat");
		p.lng = r.d("lng");
		if (from != null) {
			p.original = from.original != 0 ? from.original : from.id;
			from.forwards.add(p);
			if (from.original != 0)
				posts.get(from.original).forwards.add(p);
		}
		for (User u : mentioned(p.content, me))
			tell(u, 1, p, me.nick + " 在动态中提到了你", me);
		return ok("发表成功", null);
	}

	/** One user's posts (UserID), a city's (addressNameSimple), or a board's (ZhaDuiID; 0 all boards). */
	static Object[] list(Req r) {
		int size = r.i("takecount", 20);
		if (r.has("UserID")) {
			User u = Users.target(r, "UserID");
			return ok("", page(r, p -> p.user == u, size));
		}
		if (r.has("addressNameSimple"))
			return ok("", page(r, p -> p.addressSimple.equals(r.s("addressNameSimple")), size));
		long board = r.l("ZhaDuiID", 0);
		return ok("", page(r, p -> board == 0 || p.board == board, size));
	}

	/** The caller's posts and those of the users the caller follows. */
	static Object[] listMyFollowed(Req r) {
		User me = r.me();
		return ok("", page(r, p -> p.user == me || Users.follows(me, p.user), 20));
	}

	/** Recommended posts (WeiBoType 4). */
	static Object[] recommendList(Req r) {
		return ok("", page(r, p -> p.weiboType == r.i("type", 4), 20));
	}

	/** The most commented, forwarded and liked posts: type 1 of the last week, type 2 of all time. */
	static Object[] hotList(Req r) {
		long since = r.i("type", 1) == 1 ? now() - 7 * 24 * 60 * 60 * 1000L : 0;
		List<Post> list = new ArrayList<Post>();
		for (Post p : posts.values())
			if (!p.deleted && p.created >= since)
				list.add(p);
		list.sort(Comparator.comparingInt(p -> -(alive(p.comments) + alive(p.forwards) + p.likes.size())));
		List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < list.size() && i < r.i("takecount", 10); i++)
			page.add(info(list.get(i), r.user));
		return ok("", page);
	}

	static Object[] detail(Req r) {
		return ok("", info(post(r.l("weiboid", 0)), r.user));
	}

	static Object[] delete(Req r) {
		User me = r.me();
		Post p = post(r.l("id", 0));
		if (p.user != me)
			throw new Fail(1, "只能删除自己的动态");
		p.deleted = true;
		return ok("删除成功", null);
	}

	/** A user as a row of the comment, forward and like tabs. */
	static Map<String, Object> row(long id, User u, long time, String content, String sound, int soundSize) {
		return obj("ID", id, "UserID", u.id, "NickName", u.nick, "Photo", u.photo, "Sex", u.sex, "Type", u.type,
				"CreateTime", time, "OrderByTime", time, "Content", content, "Images", "", "Sound", sound, "SoundSize",
				soundSize, "OriginalWeiBoID", 0);
	}

	static Object[] commentList(Req r) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Comment c : post(r.l("weiboid", 0)).comments)
			if (!c.deleted)
				rows.add(row(c.id, c.user, c.created, c.content, c.sound, c.soundSize));
		return ok("", take(r, rows));
	}

	static Object[] listZhuanFa(Req r) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Post p : post(r.l("weiboid", 0)).forwards)
			if (!p.deleted)
				rows.add(info(p, r.user));
		return ok("", take(r, rows));
	}

	static Object[] zanList(Req r) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, Long> like : post(r.l("weiboid", 0)).likes.entrySet())
			rows.add(row(0, Users.byId.get(like.getKey()), like.getValue(), "", "", 0));
		return ok("", take(r, rows));
	}

	/** A comment (content, or Sound and SoundSize); the post's writer and those named are told. */
	static Object[] commentAdd(Req r) {
		User me = r.me();
		Post p = post(r.l("weiboid", 0));
		byte[] sound = r.file("Sound");
		if (r.s("content").isEmpty() && sound == null)
			throw new Fail(1, "评论内容不能为空");
		Comment c = new Comment();
		c.id = nextId++;
		c.post = p;
		c.user = me;
		c.content = r.s("content");
		c.sound = Media.store(sound);
		c.soundSize = sound == null ? 0 : r.i("SoundSize", 0);
		c.created = now();
		p.comments.add(c);
		if (p.user != me)
			tell(p.user, 2, p, me.nick + " 评论了你的动态" + (c.content.isEmpty() ? "" : "：" + c.content), me);
		for (User u : mentioned(c.content, me))
			tell(u, 1, p, me.nick + " 在评论中提到了你", me);
		return ok("评论成功", null);
	}

	/** Deletes a comment; its writer or the post's writer may. */
	static Object[] commentDelete(Req r) {
		User me = r.me();
		for (Post p : posts.values())
			for (Comment c : p.comments)
				if (c.id == r.l("id", 0) && !c.deleted) {
					if (c.user != me && p.user != me)
						throw new Fail(1, "无权删除该评论");
					c.deleted = true;
					return ok("删除成功", null);
				}
		throw new Fail(1, "该评论不存在");
	}

	/** Type 0 likes weiboid, any other Type takes the like back. */
	static Object[] zan(Req r) {
		User me = r.me();
		Post p = post(r.l("weiboid", 0));
		if (r.i("Type", 0) == 0) {
			if (p.likes.put(me.id, now()) == null && p.user != me)
				tell(p.user, 10, p, me.nick + " 赞了你的动态", me);
		} else {
			p.likes.remove(me.id);
		}
		return ok("", null);
	}

	/** Comments others made on the caller's posts (Reply). */
	static Object[] replyMe(Req r) {
		User me = r.me();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Post p : posts.values())
			for (Comment c : p.comments)
				if (p.user == me && c.user != me && !c.deleted && !p.deleted)
					rows.add(obj("ID", c.id, "UserID", c.user.id, "NickName", c.user.nick, "Content", c.content,
							"Sound", c.sound, "SoundKey", c.sound.replace(Media.HOST, ""), "SoundSize", c.soundSize,
							"WeiboID", p.id, "CreateTime", c.created, "Sex", c.user.sex, "Photo", c.user.photo,
							"CreateTimeString", ago(c.created)));
		return ok("", take(r, rows));
	}

	/** Posts and comments that name the caller (At, ID the post's). */
	static Object[] atMe(Req r) {
		User me = r.me();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Post p : posts.values()) {
			if (p.deleted)
				continue;
			if (mentioned(p.content, p.user).contains(me))
				rows.add(at(p, p.user, p.created, p.content, p.images, p.soundSize));
			for (Comment c : p.comments)
				if (!c.deleted && mentioned(c.content, c.user).contains(me))
					rows.add(at(p, c.user, c.created, c.content, "", c.soundSize));
		}
		return ok("", take(r, rows));
	}

	static Map<String, Object> at(Post p, User u, long time, String content, String images, int soundSize) {
		return obj("ID", p.id, "UserID", u.id, "NickName", u.nick, "ZhaDuiID", p.board, "CreateTime", time, "Photo",
				u.photo, "Sex", u.sex, "SoundSize", soundSize, "Images", images, "Content", content,
				"CreateTimeString", ago(time));
	}

	/** Newest first, older than time when time is not 0, takecount rows. */
	static List<Map<String, Object>> take(Req r, List<Map<String, Object>> rows) {
		long time = r.l("time", 0);
		rows.removeIf(m -> time != 0 && (Long) m.get("CreateTime") >= time);
		rows.sort(Comparator.comparingLong(m -> -(Long) m.get("CreateTime")));
		return rows.subList(0, Math.min(r.i("takecount", 20), rows.size()));
	}
}
