/*
 * Stand-in for the app's server, users part (Api/User/*, Api/System/*): phone codes (the SMS
 * gateway is this class printing each code on the console), accounts, logins with their LoginKey
 * and PushKey, third-party bindings, profiles, follows, recommendations and search.
 */
package standin.server;

import static standin.server.StandIns.ago;
import static standin.server.StandIns.now;
import static standin.server.StandIns.obj;
import static standin.server.StandIns.ok;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

import standin.server.StandIns.Fail;
import standin.server.StandIns.Req;

final class Users {

	static final class User {
		final String id = UUID.randomUUID().toString();
		String loginName = "", password, nick = "", photo = "", mobile = "", selfIntro = "", tag = "";
		String weixin = "", job = "", college = "", birthday = "", location = "";
		int sex = 1, nation, province, city, level, target, soundSize, type;
		long created = now(), lastLogin = now(), phoneChecked;
		double lat, lng;
		String loginKey, pushKey;
		/** Third-party bindings: type (1 Sina, 2 QQ) to {id, nickname}. */
		final Map<Integer, String[]> bound = new TreeMap<Integer, String[]>();
	}

	/** A phone code: the code while unused, when it was sent, when it was checked. */
	static final class Code {
		String code;
		long sent, checked;
	}

	static final long CODE_LIFE = 10 * 60 * 1000L, RESEND = 60 * 1000L, CHECKED_LIFE = 30 * 60 * 1000L;

	static final List<User> all = new ArrayList<User>();
	static final Map<String, User> byId = new HashMap<String, User>();
	static final Map<String, User> byLoginKey = new HashMap<String, User>();
	static final Map<String, User> byPushKey = new HashMap<String, User>();
	static final Map<String, Code> codes = new HashMap<String, Code>();
	/** follower id to (followed id to time). */
	static final Map<String, Map<String, Long>> follows = new HashMap<String, Map<String, Long>>();
	/** "a|b" to the time the follow state between a and b last changed. */
	static final Map<String, Long> changed = new HashMap<String, Long>();
	static final List<Map<String, Object>> opinions = new ArrayList<Map<String, Object>>();
	static final List<Map<String, Object>> reports = new ArrayList<Map<String, Object>>();
	static final Random random = new Random();

	static User byLoginKey(String key) {
		synchronized (StandIns.class) {
			return key == null || key.isEmpty() ? null : byLoginKey.get(key);
		}
	}

	/** For the push server: the user whose socket registers with this PushKey. */
	static User byPushKey(String key) {
		synchronized (StandIns.class) {
			return key == null || key.isEmpty() ? null : byPushKey.get(key);
		}
	}

	static User add(String nick, int sex) {
		User user = new User();
		user.nick = nick;
		user.sex = sex == 2 ? 2 : 1;
		all.add(user);
		byId.put(user.id, user);
		return user;
	}

	static User byPhone(String phone) {
		for (User u : all)
			if (!phone.isEmpty() && phone.equals(u.mobile))
				return u;
		return null;
	}

	static User byNick(String nick) {
		for (User u : all)
			if (u.nick.equals(nick))
				return u;
		return null;
	}

	static User bound(int type, String openId) {
		for (User u : all)
			if (u.bound.containsKey(type) && u.bound.get(type)[0].equals(openId))
				return u;
		return null;
	}

	static User target(Req r, String key) {
		User u = byId.get(r.s(key));
		if (u == null)
			throw new Fail(1, "用户不存在");
		return u;
	}

	// ---- phone codes

	static String phone(Req r, String key) {
		String phone = r.s(key).replaceAll("\\s", "");
		if (!phone.matches("\\d{5,}"))
			throw new Fail(1, "请输入正确的手机号");
		return phone;
	}

	/** The SMS gateway: prints the code it "sends" and keeps it for the number. */
	static void sendCode(String phone) {
		Code c = codes.get(phone);
		long now = System.currentTimeMillis();
		if (c == null || c.code == null || now - c.sent > RESEND) {
			c = new Code();
			c.code = String.format("%06d", random.nextInt(1000000));
			codes.put(phone, c);
		}
		c.sent = now;
		System.out.println("[SMS stand-in] to " + phone + ": 验证码 " + c.code);
	}

	/** Checks and uses up the code sent to phone. */
	static void check(String phone, String code) {
		Code c = codes.get(phone);
		if (c == null || c.code == null || !c.code.equals(code.trim()))
			throw new Fail(1, "验证码错误");
		if (System.currentTimeMillis() - c.sent > CODE_LIFE)
			throw new Fail(1, "验证码已失效，请重新获取");
		c.code = null;
		c.checked = System.currentTimeMillis();
	}

	static boolean checked(String phone) {
		Code c = codes.get(phone);
		return c != null && System.currentTimeMillis() - c.checked < CHECKED_LIFE;
	}

	static Object[] sendCheckCode(Req r) {
		String phone = phone(r, "PhoneNumber");
		if (byPhone(phone) != null)
			throw new Fail(1, "该手机号已注册");
		sendCode(phone);
		return ok("验证码已发送", null);
	}

	/** Checks a registration code; from the settings (with password) binds the phone to the caller. */
	static Object[] checkCode(Req r) {
		String phone = phone(r, "PhoneNumber");
		User me = r.has("password") ? r.me() : null;
		if (byPhone(phone) != null)
			throw new Fail(1, "该手机号已注册");
		check(phone, r.s("CheckCode"));
		if (me != null) {
			me.mobile = phone;
			me.loginName = phone;
			me.password = r.s("password");
			return ok("手机号绑定成功", phone);
		}
		return ok("验证成功", phone);
	}

	static Object[] register(Req r) {
		String phone = phone(r, "PhoneNumber");
		if (byPhone(phone) != null)
			throw new Fail(102, "该手机号已注册，请直接登录");
		if (!checked(phone))
			throw new Fail(1, "请先验证手机号");
		String nick = nick(r.s("Nickname"), null);
		User u = add(nick, r.i("Sex", 1));
		u.mobile = phone;
		u.loginName = phone;
		u.password = r.s("Password");
		u.birthday = birthday(r.s("Birthday"));
		u.photo = Media.store(r.file("Photo"));
		return ok("注册成功", login(u));
	}

	static Object[] login(Req r) {
		String name = r.s("LoginName");
		for (User u : all)
			if (!name.isEmpty() && (name.equals(u.loginName) || name.equals(u.mobile)) && u.password != null
					&& u.password.equalsIgnoreCase(r.s("Password")))
				return ok("登录成功", login(u));
		throw new Fail(1, "用户名或密码错误");
	}

	static int authType(Req r) {
		int type = r.i("type", 0);
		if (type != 1 && type != 2)
			throw new Fail(1, "不支持的授权类型");
		return type;
	}

	/** The account id of a binding: Sina sends uid, QQ openid. */
	static String openId(Req r, int type) {
		String id = type == 1 ? r.s("uid") : r.s("openid");
		if (id.isEmpty())
			throw new Fail(1, "授权失败");
		return id;
	}

	static Object[] authorizeLogin(Req r) {
		int type = authType(r);
		User u = bound(type, openId(r, type));
		if (u == null)
			throw new Fail(103, "该帐号尚未注册");
		return ok("登录成功", login(u));
	}

	static Object[] authorizeRegister(Req r) {
		int type = authType(r);
		String id = openId(r, type);
		if (bound(type, id) != null)
			throw new Fail(1, "该帐号已注册，请直接登录");
		User u = add(nick(r.s("nickname"), null), r.i("sex", 1));
		u.bound.put(type, new String[] { id, r.s("authorizenickname") });
		u.birthday = birthday(r.s("birthday"));
		u.photo = Media.store(r.file("Photo"));
		return ok("注册成功", login(u));
	}

	static Object[] authorizeBind(Req r) {
		User me = r.me();
		int type = authType(r);
		String id = openId(r, type);
		User other = bound(type, id);
		if (other != null && other != me)
			throw new Fail(1, "该帐号已绑定其他用户");
		me.bound.put(type, new String[] { id, r.s("nickname") });
		return ok("绑定成功", null);
	}

	static Object[] authorizeUnBind(Req r) {
		User me = r.me();
		int type = authType(r);
		if (!me.bound.containsKey(type))
			throw new Fail(1, "尚未绑定该帐号");
		if (me.mobile.isEmpty() && me.bound.size() == 1)
			throw new Fail(1, "解绑后将无法登录，请先绑定手机号");
		me.bound.remove(type);
		return ok("解绑成功", null);
	}

	/** Step 1 of a phone change: a code to the current phone. */
	static Object[] changePhone1(Req r) {
		User me = r.me();
		if (me.mobile.isEmpty())
			throw new Fail(1, "尚未绑定手机号");
		sendCode(me.mobile);
		return ok("验证码已发送至" + me.mobile, null);
	}

	/** Step 2: the current phone's code. */
	static Object[] changePhone2(Req r) {
		User me = r.me();
		if (me.mobile.isEmpty())
			throw new Fail(1, "尚未绑定手机号");
		check(me.mobile, r.s("checkcode"));
		me.phoneChecked = System.currentTimeMillis();
		return ok("验证成功", me.mobile);
	}

	static void oldPhoneChecked(User me) {
		if (System.currentTimeMillis() - me.phoneChecked > CHECKED_LIFE)
			throw new Fail(1, "请先验证原手机号");
	}

	/** Step 3: a code to the new phone. */
	static Object[] changePhone3(Req r) {
		User me = r.me();
		oldPhoneChecked(me);
		String phone = phone(r, "phoneNumber");
		if (byPhone(phone) != null)
			throw new Fail(1, "该手机号已被使用");
		sendCode(phone);
		return ok("验证码已发送", null);
	}

	/** Step 4: the new phone's code; the new phone replaces the old one (and the login name). */
	static Object[] changePhone4(Req r) {
		User me = r.me();
		oldPhoneChecked(me);
		String phone = phone(r, "phoneNumber");
		if (byPhone(phone) != null)
			throw new Fail(1, "该手机号已被使用");
		check(phone, r.s("checkcode"));
		if (me.loginName.equals(me.mobile))
			me.loginName = phone;
		me.mobile = phone;
		me.phoneChecked = 0;
		return ok("手机号更换成功", phone);
	}

	static Object[] findPassword1(Req r) {
		String phone = phone(r, "phoneNumber");
		if (byPhone(phone) == null)
			throw new Fail(1, "该手机号未注册");
		sendCode(phone);
		return ok("验证码已发送", null);
	}

	static Object[] findPassword2(Req r) {
		String phone = phone(r, "phoneNumber");
		User u = byPhone(phone);
		if (u == null)
			throw new Fail(1, "该手机号未注册");
		check(phone, r.s("checkcode"));
		u.password = r.s("password");
		return ok("密码已重置", login(u));
	}

	/** Issues a new LoginKey and PushKey; the previous ones stop working. */
	static Map<String, Object> login(User u) {
		if (u.loginKey != null) {
			byLoginKey.remove(u.loginKey);
			byPushKey.remove(u.pushKey);
		}
		u.loginKey = UUID.randomUUID().toString().replace("-", "");
		u.pushKey = UUID.randomUUID().toString().replace("-", "");
		byLoginKey.put(u.loginKey, u);
		byPushKey.put(u.pushKey, u);
		u.lastLogin = now();
		List<Map<String, Object>> bound = new ArrayList<Map<String, Object>>();
		for (Map.Entry<Integer, String[]> b : u.bound.entrySet())
			bound.add(obj("Type", b.getKey(), "OpenID", b.getValue()[0], "AuthorizeNickName", b.getValue()[1]));
		return obj("UserID", u.id, "LoginName", u.loginName, "NickName", u.nick, "Photo", u.photo, "Sex", u.sex,
				"MobleNumber", u.mobile, "Authorize", bound, "NationID", u.nation, "ProvinceID", u.province,
				"CityID", u.city, "SelfLevel", u.level, "Target", u.target, "SelfIntroduction", u.selfIntro,
				"Tag", u.tag, "LoginKey", u.loginKey, "PushKey", u.pushKey, "SoundSize", u.soundSize, "Type", u.type);
	}

	/** A nickname that is not empty, has no space or @, and no other user has. */
	static String nick(String nick, User me) {
		if (nick.isEmpty() || nick.matches(".*[\\s@].*"))
			throw new Fail(1, "昵称不能为空且昵称中不能含有空格和@字符");
		User other = byNick(nick);
		if (other != null && other != me)
			throw new Fail(1, "该昵称已被使用");
		return nick;
	}

	static String birthday(String text) {
		if (text.isEmpty())
			return "";
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			format.setLenient(false);
			return format.format(format.parse(text));
		} catch (Exception e) {
			throw new Fail(1, "生日格式不正确");
		}
	}

	static int age(User u) {
		if (u.birthday.isEmpty())
			return 0;
		Calendar today = Calendar.getInstance();
		int years = today.get(Calendar.YEAR) - Integer.parseInt(u.birthday.substring(0, 4));
		if (today.get(Calendar.MONTH) + 1 < Integer.parseInt(u.birthday.substring(5, 7))
				|| today.get(Calendar.MONTH) + 1 == Integer.parseInt(u.birthday.substring(5, 7))
						&& today.get(Calendar.DAY_OF_MONTH) < Integer.parseInt(u.birthday.substring(8, 10)))
			years--;
		return Math.max(0, years);
	}

	static int range(Req r, int low, int high) {
		int value = r.i("value", -1);
		if (value < low || value > high)
			throw new Fail(1, "参数错误");
		return value;
	}

	/** One profile field per call: key and value (and the keys a few fields add). */
	static Object[] updateUserInfo(Req r) {
		User me = r.me();
		String value = r.s("value");
		switch (r.s("key").toLowerCase()) {
		case "nickname": me.nick = nick(value, me); break;
		case "weixinnumber": me.weixin = value; break;
		case "jobname": me.job = value; break;
		case "college": me.college = value; break;
		case "tag": me.tag = value; break;
		case "sex": me.sex = range(r, 1, 2); break;
		case "selflevel": me.level = range(r, 1, 3); break;
		case "target": me.target = range(r, 1, 7); break;
		case "birthday": me.birthday = birthday(value); break;
		case "password":
			if (value.isEmpty())
				throw new Fail(1, "密码不能为空");
			me.password = value;
			break;
		case "city":
			String[] ids = value.split(",");
			try {
				me.nation = Integer.parseInt(ids[0].trim());
				me.province = Integer.parseInt(ids[1].trim());
				me.city = Integer.parseInt(ids[2].trim());
			} catch (RuntimeException e) {
				throw new Fail(1, "地区格式不正确");
			}
			break;
		case "location":
			me.location = value;
			me.lng = r.d("Lng");
			me.lat = r.d("Lat");
			break;
		case "selfintroduction":
			byte[] sound = r.file("Sound");
			if (sound == null)
				throw new Fail(1, "录音为空");
			me.selfIntro = Media.store(sound);
			me.soundSize = r.i("SoundSize", 0);
			return ok("保存成功", me.selfIntro);
		case "photo":
			String photo = Media.store(r.file("Photo"));
			if (photo.isEmpty())
				throw new Fail(1, "图片为空");
			me.photo = photo;
			return ok("保存成功", photo);
		default:
			throw new Fail(1, "不支持修改该项");
		}
		return ok("保存成功", null);
	}

	/** 0 none, 1 viewer follows u, 2 both follow each other. */
	static int followState(User viewer, User u) {
		if (viewer == null || !follows(viewer, u))
			return 0;
		return follows(u, viewer) ? 2 : 1;
	}

	static boolean follows(User a, User b) {
		Map<String, Long> map = follows.get(a.id);
		return map != null && map.containsKey(b.id);
	}

	static List<User> fans(User u) {
		List<User> list = new ArrayList<User>();
		for (User other : all)
			if (follows(other, u))
				list.add(other);
		return list;
	}

	static Object[] detail(Req r) {
		User u = r.has("UserID") ? byId.get(r.s("UserID")) : byNick(r.s("NickName").replace("@", "").trim());
		if (u == null)
			throw new Fail(1, "用户不存在");
		Map<String, Long> followed = follows.get(u.id);
		String birthday = u.birthday.isEmpty() ? ""
				: u.birthday.substring(0, 4) + "年" + u.birthday.substring(5, 7) + "月" + u.birthday.substring(8) + "日";
		return ok("", obj("UserID", u.id, "NickName", u.nick, "Sex", u.sex, "Photo", u.photo, "MaxPhoto", u.photo,
				"MidPhoto", u.photo, "SelfIntroduction", u.selfIntro, "Tag", u.tag, "FansNum", fans(u).size(),
				"AttentionNum", followed == null ? 0 : followed.size(), "IsFollowed", followState(r.user, u),
				"SoundSize", u.soundSize, "WeiXinNumber", u.weixin, "WeiBoCount", Feed.count(u), "Type", u.type,
				"SelfLevel", u.level, "Target", u.target, "UpdateTime", u.lastLogin, "ProvinceID", u.province,
				"CityID", u.city, "NationID", u.nation, "CreateOn", u.created, "NationPhonePerCode", 86,
				"MobleNumber", u == r.user ? u.mobile : "", "Age", age(u), "CollegeName", u.college,
				"BirthdayString", birthday, "LastLoginTimeString", ago(u.lastLogin), "JobName", u.job));
	}

	/** A user as the lists show one (recommendations, search, fans, friends). */
	static Map<String, Object> card(User viewer, User u) {
		return obj("UserID", u.id, "NickName", u.nick, "Sex", u.sex, "Photo", u.photo, "Type", u.type,
				"UserType", u.type, "Age", age(u), "IsFollowed", followState(viewer, u), "LastLoginTime", u.lastLogin,
				"LastLoginTimeString", ago(u.lastLogin), "Lat", u.lat, "Lng", u.lng, "WeiboContent",
				Feed.latest(u), "CreateTime", u.created);
	}

	static void changed(User a, User b) {
		changed.put(a.id.compareTo(b.id) < 0 ? a.id + "|" + b.id : b.id + "|" + a.id, now());
	}

	static Object[] follow(Req r) {
		User me = r.me();
		User u = target(r, "UserID");
		if (u == me)
			throw new Fail(1, "不能关注自己");
		if (follows(me, u))
			return StandIns.reply(201, "已关注", followState(me, u));
		Map<String, Long> map = follows.get(me.id);
		if (map == null)
			follows.put(me.id, map = new LinkedHashMap<String, Long>());
		map.put(u.id, now());
		changed(me, u);
		Chat.push(u.id, 1, obj("CMD", "AddUserFans", "NickName", me.nick, "Message", "关注了你", "Photo",
				me.photo, "UserID", me.id));
		return ok("关注成功", followState(me, u));
	}

	static Object[] unFollow(Req r) {
		User me = r.me();
		User u = target(r, "UserID");
		if (!follows(me, u))
			throw new Fail(202, "尚未关注");
		follows.get(me.id).remove(u.id);
		changed(me, u);
		Chat.push(u.id, 1, obj("CMD", "DeleteUserFans", "UserID", me.id));
		return ok("已取消关注", null);
	}

	static final String[] COLUMNS = { "", "附近的人", "口语达人", "同级学友", "新人报到" };

	/** The users of a recommendation column, best first. */
	static List<User> column(int id, User viewer) {
		List<User> list = new ArrayList<User>();
		for (User u : all)
			if (u != viewer && u.type != 4 && (id != 1 || u.lat != 0 || u.lng != 0) && (id != 2 || u.type == 1)
					&& (id != 3 || viewer == null || u.level == viewer.level))
				list.add(u);
		Comparator<User> order = Comparator.comparingLong(u -> -u.lastLogin);
		if (id == 1 && viewer != null && (viewer.lat != 0 || viewer.lng != 0))
			order = Comparator.comparingDouble(
					u -> (u.lat - viewer.lat) * (u.lat - viewer.lat) + (u.lng - viewer.lng) * (u.lng - viewer.lng));
		else if (id == 4)
			order = Comparator.comparingLong(u -> -u.created);
		list.sort(order);
		return list;
	}

	/** Without id: the columns with a few users each; with id and page (from 1): one page of a column. */
	static Object[] recommendList(Req r) {
		if (r.has("id")) {
			List<User> list = column(r.i("id", 0), r.user);
			List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
			int from = (Math.max(1, r.i("page", 1)) - 1) * 20;
			for (int i = from; i < list.size() && i < from + 20; i++)
				page.add(card(r.user, list.get(i)));
			return ok("", page);
		}
		List<Map<String, Object>> columns = new ArrayList<Map<String, Object>>();
		for (int id = 1; id < COLUMNS.length; id++) {
			List<User> list = column(id, r.user);
			List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < list.size() && i < 3; i++)
				users.add(card(r.user, list.get(i)));
			if (!users.isEmpty())
				columns.add(obj("ID", id, "Name", COLUMNS[id], "Users", users));
		}
		return ok("", columns);
	}

	/** Nicknames containing key, latest login first, older than time when time is not 0. */
	static Object[] search(Req r) {
		String key = r.s("key").toLowerCase();
		long time = r.l("time", 0);
		List<User> list = new ArrayList<User>();
		for (User u : all)
			if (u != r.user && !key.isEmpty() && u.nick.toLowerCase().contains(key) && (time == 0 || u.lastLogin < time))
				list.add(u);
		list.sort(Comparator.comparingLong(u -> -u.lastLogin));
		List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < list.size() && i < r.i("takecount", 20); i++)
			page.add(card(r.user, list.get(i)));
		return ok("", page);
	}

	/** type 0: whom UserID follows; type 1: UserID's fans. Newest follow first, CreateTime = follow time. */
	static Object[] followList(Req r) {
		User u = target(r, "UserID");
		long time = r.l("time", 0);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (User other : all) {
			Map<String, Long> map = r.i("type", 0) == 0 ? follows.get(u.id) : follows.get(other.id);
			Long since = map == null ? null : map.get(r.i("type", 0) == 0 ? other.id : u.id);
			if (since != null && (time == 0 || since < time)) {
				Map<String, Object> card = card(r.user, other);
				card.put("CreateTime", since);
				list.add(card);
			}
		}
		list.sort(Comparator.comparingLong(m -> -(Long) m.get("CreateTime")));
		return ok("", list.subList(0, Math.min(20, list.size())));
	}

	/** Friends (mutual follows) whose state changed after time; all friends for time 0. */
	static Object[] friendList(Req r) {
		User me = r.me();
		long time = r.l("time", 0);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (User u : all) {
			if (u == me)
				continue;
			Long when = changed.get(me.id.compareTo(u.id) < 0 ? me.id + "|" + u.id : u.id + "|" + me.id);
			boolean friend = followState(me, u) == 2;
			if (time == 0 ? friend : when != null && when > time) {
				Map<String, Object> card = card(me, u);
				card.put("IsFollowed", friend ? 2 : followState(me, u));
				list.add(card);
			}
		}
		return ok("", obj("Data", list, "time", now()));
	}

	static Object[] addressList(Req r) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String id : r.s("useridlist").split(",")) {
			User u = byId.get(id.trim());
			if (u != null)
				list.add(obj("UserID", u.id, "Lat", u.lat, "Lng", u.lng, "LastLoginTime", u.lastLogin,
						"LastLoginTimeString", ago(u.lastLogin)));
		}
		return ok("", list);
	}

	/** 301 when the caller's VersionCode is the latest, else the update's kind from the data file. */
	static Object[] versionInfo(Req r) {
		Map<String, Object> v = Content.version();
		int latest = ((Number) v.get("VerCode")).intValue();
		Map<String, Object> data = obj("VerName", v.get("VerName"), "VerCode", latest, "Description",
				v.get("Description"), "Url", Content.updateUrl);
		if (r.i("VersionCode", 0) >= latest)
			return StandIns.reply(301, "已是最新版本", data);
		return StandIns.reply(((Number) v.get("Result")).intValue(), "发现新版本" + v.get("VerName"), data);
	}

	static Object[] opinionAdd(Req r) {
		if (r.s("content").isEmpty())
			throw new Fail(1, "内容不能为空");
		opinions.add(obj("UserID", r.user == null ? "" : r.user.id, "Content", r.s("content"), "CreateTime", now()));
		return ok("感谢您的反馈", null);
	}

	static Object[] juBao(Req r) {
		User me = r.me();
		if (Feed.posts.get(r.l("targetID", 0)) == null)
			throw new Fail(1, "该动态不存在");
		reports.add(obj("UserID", me.id, "TargetType", r.i("targetType", 1), "TargetID", r.l("targetID", 0),
				"CreateTime", now()));
		return ok("举报成功，我们会尽快处理", null);
	}
}
