/*
 * Stand-in for the app's server, dialogue practice part (Api/QingJing/*): scenes, chapters and lines
 * from data.json, users' recordings of lines (served back as "ghost" partners), and live pairing of
 * two users on one chapter, with the pushes that tell the waiting user (type 5) and a partner who is
 * left (type 6).
 */
package standin.server;

import static standin.server.StandIns.now;
import static standin.server.StandIns.obj;
import static standin.server.StandIns.ok;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import standin.server.StandIns.Fail;
import standin.server.StandIns.Req;
import standin.server.Users.User;

final class Practice {

	static final class Scene {
		int id, cate;
		String title, image;
		long created, picked;
		final List<Chapter> chapters = new ArrayList<Chapter>();
	}

	static final class Chapter {
		int id, order;
		Scene scene;
		String title;
		final List<Line> lines = new ArrayList<Line>();
	}

	static final class Line {
		int id, order, maxSecond;
		Chapter chapter;
		String en, zh, sound;
	}

	/** A user's recording of a line. */
	static final class Upload {
		String key, url;
		int size;
		long time;
	}

	/** Two users practising one chapter; a is the one who waited (role 1). */
	static final class Pairing {
		long id;
		String key;
		Chapter chapter;
		User a, b;
		boolean finished;
	}

	/** A user waiting for a partner; 0 means any scene or chapter. */
	static final class Waiting {
		User user;
		int qid, pid;
	}

	static final List<Scene> scenes = new ArrayList<Scene>();
	static final Map<Integer, Chapter> chapters = new LinkedHashMap<Integer, Chapter>();
	/** user id to (line id to recording). */
	static final Map<String, Map<Integer, Upload>> uploads = new HashMap<String, Map<Integer, Upload>>();
	static final List<Waiting> pool = new ArrayList<Waiting>();
	static final Map<Long, Pairing> pairings = new HashMap<Long, Pairing>();
	static final Map<String, Pairing> current = new HashMap<String, Pairing>();
	static final Random random = new Random();
	static long nextPairing = 1;

	static boolean busy(User u) {
		return current.containsKey(u.id);
	}

	static Chapter chapter(int id) {
		Chapter c = chapters.get(id);
		if (c == null)
			throw new Fail(1, "此篇章对话不存在");
		return c;
	}

	/** The lines of chapter c that user u has recorded. */
	static List<Upload> done(User u, Chapter c) {
		List<Upload> list = new ArrayList<Upload>();
		Map<Integer, Upload> mine = u == null ? null : uploads.get(u.id);
		if (mine != null)
			for (Line l : c.lines)
				if (mine.containsKey(l.id))
					list.add(mine.get(l.id));
		return list;
	}

	/** Users who recorded lines of the scene (shown as "已有幽灵 N"). */
	static int ghosts(Scene s) {
		Set<String> users = new HashSet<String>();
		for (Chapter c : s.chapters)
			for (User u : Users.all)
				if (!done(u, c).isEmpty())
					users.add(u.id);
		return users.size();
	}

	/**
	 * Scenes of category cid (0 all, -1 those outside othercates), sorted by orderby (0 as listed,
	 * 1 most practised, 2 newest, 3 editor's pick), 10 a page from page 1.
	 */
	static Object[] qingJingList(Req r) {
		int cid = r.i("cid", 0);
		Set<String> others = new HashSet<String>();
		for (String c : r.s("othercates").split(","))
			others.add(c.trim());
		List<Scene> list = new ArrayList<Scene>();
		for (Scene s : scenes)
			if (cid == 0 || cid == -1 && !others.contains(String.valueOf(s.cate)) || s.cate == cid)
				list.add(s);
		int orderby = r.i("orderby", 0);
		if (orderby == 1)
			list.sort(Comparator.comparingInt(s -> -ghosts(s)));
		else if (orderby == 2)
			list.sort(Comparator.comparingLong(s -> -s.created));
		else if (orderby == 3)
			list.sort(Comparator.comparingLong(s -> -s.picked));
		List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
		int from = (Math.max(1, r.i("page", 1)) - 1) * 10;
		for (int i = from; i < list.size() && i < from + 10; i++) {
			Scene s = list.get(i);
			page.add(obj("id", s.id, "title", s.title, "level", 0, "renshu", ghosts(s), "createtime", s.created,
					"tuijiantime", s.picked, "isdelete", 0, "fenleiid", s.cate, "imageurl", s.image, "isnew",
					now() - s.created < 7 * 24 * 60 * 60 * 1000L ? 1 : 0));
		}
		return ok("", page);
	}

	static Object[] pianZhangList(Req r) {
		Scene scene = null;
		for (Scene s : scenes)
			if (s.id == r.i("qid", 0))
				scene = s;
		if (scene == null)
			throw new Fail(1, "情景不存在");
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Chapter c : scene.chapters) {
			int started = 0, finished = 0;
			for (User u : Users.all) {
				int n = done(u, c).size();
				started += n > 0 ? 1 : 0;
				finished += n == c.lines.size() ? 1 : 0;
			}
			list.add(obj("id", c.id, "title", c.title, "imageurl", scene.image, "qingjingid", scene.id, "createtime",
					scene.created, "isdelete", 0, "orderby", c.order, "PercentString",
					(started == 0 ? 0 : finished * 100 / started) + "%", "duihuanum", c.lines.size(), "isnew", 0,
					"duihuafinishednum", done(r.user, c).size()));
		}
		return ok("", list);
	}

	static Object[] duiHuaList(Req r) {
		Chapter c = chapter(r.i("pid", 0));
		Map<Integer, Upload> mine = r.user == null ? null : uploads.get(r.user.id);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Line l : c.lines) {
			Upload u = mine == null ? null : mine.get(l.id);
			list.add(obj("id", l.id, "pianzhangid", c.id, "Contentzh", l.zh, "Contenten", l.en, "sound", l.sound,
					"createtime", c.scene.created, "photo", "", "isdelete", 0, "orderby", l.order, "maxsecond",
					l.maxSecond, "isfinish", u == null ? 0 : 1, "usersound", u == null ? "" : u.url));
		}
		return ok("", list);
	}

	/** The caller's recording of line did (Sound, soundsize seconds); Data {sound: its URL}. */
	static Object[] duiHuaUpload(Req r) {
		User me = r.me();
		Line line = null;
		for (Chapter c : chapters.values())
			for (Line l : c.lines)
				if (l.id == r.i("did", 0))
					line = l;
		if (line == null)
			throw new Fail(1, "此对话不存在");
		Upload u = new Upload();
		u.key = Media.key(r.file("Sound"));
		if (u.key == null)
			throw new Fail(1, "录音为空");
		u.url = Media.HOST + u.key;
		u.size = r.i("soundsize", 0);
		u.time = now();
		Map<Integer, Upload> mine = uploads.get(me.id);
		if (mine == null)
			uploads.put(me.id, mine = new HashMap<Integer, Upload>());
		mine.put(line.id, u);
		return ok("提交成功", obj("sound", u.url));
	}

	/**
	 * A partner for chapter pid: a user waiting live for it (Type 2, Data the pairing), else a user
	 * who recorded all its lines, as a ghost (Type 1, YouLing their recordings: the app pairs them
	 * line by line, and the partner takes both roles).
	 */
	static Object[] youLing(Req r) {
		User me = r.me();
		Chapter c = chapter(r.i("pid", 0));
		Waiting w = partner(me, c.scene.id, c.id);
		if (w != null)
			return ok("", obj("Type", 2, "YouLing", new Object[0], "Data", pair(w, me, c)));
		User ghost = null;
		for (User u : Users.all)
			if (u != me && done(u, c).size() == c.lines.size())
				ghost = u;
		if (ghost == null)
			throw new Fail(1, "还没有人练过这篇对话，先去学习吧");
		List<Map<String, Object>> clips = new ArrayList<Map<String, Object>>();
		for (Line l : c.lines) {
			Upload u = uploads.get(ghost.id).get(l.id);
			if (u != null)
				clips.add(obj("duihuaid", l.id, "createtime", u.time, "userid", ghost.id, "soundkey", u.key, "sound",
						u.url, "Contenten", l.en, "isdelete", 0, "soundsize", u.size, "maxsecond", l.maxSecond));
		}
		return ok("", obj("Type", 1, "YouLing", clips));
	}

	/** A waiting user (not me) who fits scene qid and chapter pid (0 fits anything). */
	static Waiting partner(User me, int qid, int pid) {
		for (Waiting w : pool)
			if (w.user != me && (qid == 0 || w.qid == 0 || qid == w.qid) && (pid == 0 || w.pid == 0 || pid == w.pid))
				return w;
		return null;
	}

	/** What user sees of a pairing: the partner, the chapter, the relay key and the user's role. */
	static Map<String, Object> seen(Pairing p, User user) {
		User partner = user == p.a ? p.b : p.a;
		return obj("UserID", partner.id, "NickName", partner.nick, "Photo", partner.photo, "Sex", partner.sex, "Key",
				p.key, "peiduiid", p.id, "qingjingid", p.chapter.scene.id, "pianzhangid", p.chapter.id, "Role",
				user == p.a ? 1 : 2);
	}

	/** Pairs the waiting user with me on chapter c (or a random one), tells the waiting user (push 5). */
	static Map<String, Object> pair(Waiting w, User me, Chapter c) {
		pool.remove(w);
		pool.removeIf(x -> x.user == me);
		if (c == null && w.pid != 0)
			c = chapters.get(w.pid);
		if (c == null) {
			List<Chapter> fit = new ArrayList<Chapter>();
			for (Chapter x : chapters.values())
				if (w.qid == 0 || x.scene.id == w.qid)
					fit.add(x);
			if (fit.isEmpty())
				fit.addAll(chapters.values());
			c = fit.get(random.nextInt(fit.size()));
		}
		Pairing p = new Pairing();
		p.id = nextPairing++;
		p.key = UUID.randomUUID().toString().replace("-", "") + "-" + UUID.randomUUID().toString().replace("-", "");
		p.chapter = c;
		p.a = w.user;
		p.b = me;
		pairings.put(p.id, p);
		current.put(p.a.id, p);
		current.put(p.b.id, p);
		Chat.push(p.a.id, 5, seen(p, p.a));
		return seen(p, me);
	}

	/** Joins the pool for scene qid, chapter pid (0, 0 any); pairs at once when someone fits. */
	static Object[] peiDuiIn(Req r) {
		User me = r.me();
		int qid = r.i("qid", 0), pid = r.i("pid", 0);
		if (pid != 0)
			chapter(pid);
		pool.removeIf(x -> x.user == me);
		Waiting w = partner(me, qid, pid);
		if (w != null)
			return ok("匹配成功", pair(w, me, pid != 0 ? chapters.get(pid) : null));
		Waiting mine = new Waiting();
		mine.user = me;
		mine.qid = qid;
		mine.pid = pid;
		pool.add(mine);
		return ok("正在为你寻找练习搭档...", null);
	}

	static Object[] peiDuiOut(Req r) {
		User me = r.me();
		pool.removeIf(x -> x.user == me);
		return ok("已取消匹配", null);
	}

	/** Marks the caller's pairing completed; the caller is no longer in it (each side calls this). */
	static Object[] peiDuiFinish(Req r) {
		User me = r.me();
		Pairing p = pairings.get(r.l("peiduiid", 0));
		if (p == null || p.a != me && p.b != me)
			throw new Fail(1, "配对不存在");
		p.finished = true;
		current.remove(me.id, p);
		return ok("", null);
	}

	/** Ends the caller's pairing; the partner is told (push 6). */
	static Object[] peiDuiEnd(Req r) {
		User me = r.me();
		Pairing p = current.remove(me.id);
		if (p != null) {
			User partner = p.a == me ? p.b : p.a;
			if (current.get(partner.id) == p) {
				current.remove(partner.id);
				Chat.push(partner.id, 6, obj("peiduiid", p.id));
			}
		}
		return ok("", null);
	}

	/** The chapters the caller has recorded lines of (MyCommit), latest first. */
	static Object[] myPianZhangList(Req r) {
		User me = r.me();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Chapter c : chapters.values()) {
			List<Upload> done = done(me, c);
			if (done.isEmpty())
				continue;
			long first = Long.MAX_VALUE, last = 0;
			String url = "";
			for (Upload u : done) {
				first = Math.min(first, u.time);
				if (u.time >= last) {
					last = u.time;
					url = u.url;
				}
			}
			list.add(obj("myUserId", me.id, "qingjingtitle", c.scene.title, "pianzhangtitle", c.title, "imageurl",
					c.scene.image, "pianzhangid", c.id, "createtime", first, "updatetime", last, "isyouling",
					done.size() == c.lines.size() ? 1 : 0, "url", url));
		}
		list.sort(Comparator.comparingLong(m -> -(Long) m.get("updatetime")));
		return ok("", list);
	}
}
