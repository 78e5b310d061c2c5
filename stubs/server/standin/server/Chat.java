/*
 * Stand-in for the app's server, messages part (Api/Message/*, the offline lists): chat messages,
 * the relay of the tables clients send each other, and push(), the one place where the HTTP side
 * produces a push. push() keeps each push that has an offline form until the client acknowledges
 * it (Api/Message/List + UpdateStatus, Api/User/OfflinePushList + OfflinePushStatusUpdate).
 */
package standin.server;

import static standin.server.StandIns.now;
import static standin.server.StandIns.obj;
import static standin.server.StandIns.ok;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import standin.server.StandIns.Fail;
import standin.server.StandIns.Req;
import standin.server.Users.User;

final class Chat {

	/** A chat message not yet acknowledged by its receiver (OfflineMessageModel). */
	static final class Message {
		long id, created;
		String from, to, info, accessory;
		int type;
	}

	/** A notification not yet acknowledged (OfflinePush). */
	static final class Note {
		long id, messageId, created;
		String to, from, message;
		int type;
	}

	static final List<Message> messages = new ArrayList<Message>();
	static final List<Note> notes = new ArrayList<Note>();
	static long nextMessage = 1, nextNote = 1;
	/** "sender|receiver" of the chats whose sender has been told they are no friends. */
	static final Set<String> strangers = new HashSet<String>();

	/**
	 * Every push the HTTP side produces goes through here: messageType as AppService reads it (1 a
	 * table for MessageHelper.Helper, 2 a relayed table, 5 pairing found, 6 partner left) and the
	 * table sent as OldData (String, Integer, Long, UUID, byte[] and nested Map values, the types
	 * HashTableXml carries). It keeps what the offline lists give back, then the push server
	 * delivers the same table live: {MessageType: Integer, OldData: oldData}.
	 */
	static void push(String userId, int messageType, Map<String, Object> oldData) {
		Object cmd = oldData.get("CMD");
		if (messageType != 1) {
			Push.deliver(userId, messageType, oldData);
			return;
		}
		if ("InstantChat".equals(cmd)) {
			Message m = new Message();
			m.id = (Long) oldData.get("ID");
			m.created = (Long) oldData.get("CreateTime");
			m.from = oldData.get("UserID").toString();
			m.to = userId;
			m.type = (Integer) oldData.get("Type");
			m.info = (String) oldData.get("Message");
			m.accessory = (String) oldData.get("ImagePath");
			messages.add(m);
		} else if ("WeiBoSend".equals(cmd) || "AddUserFans".equals(cmd)) {
			Note n = new Note();
			n.id = nextNote++;
			oldData.put("ID", n.id);
			n.to = userId;
			n.from = (String) oldData.get("UserID");
			n.created = now();
			if ("AddUserFans".equals(cmd)) {
				n.type = 9;
				n.message = oldData.get("NickName") + " " + oldData.get("Message");
			} else {
				n.type = (Integer) oldData.get("Type");
				n.messageId = (Long) oldData.get("WeiBoId");
				n.message = (String) oldData.get("Message");
			}
			notes.add(n);
		}
		Push.deliver(userId, messageType, oldData);
	}

	/** Type 0 text (Message), 2 image (Image, Width, Height), 3 voice (Sound) to UserID. */
	static Object[] send(Req r) {
		User me = r.me();
		User to = Users.target(r, "UserID");
		if (to == me)
			throw new Fail(1, "不能给自己发消息");
		int type = r.i("Type", 0);
		Map<String, Object> chat = obj("CMD", "InstantChat", "Result", 0, "Type", type, "UserID",
				UUID.fromString(me.id), "ID", nextMessage++, "CreateTime", now(), "NickName", me.nick, "Sex", me.sex,
				"Photo", me.photo, "UserType", me.type);
		if (type == 0) {
			if (r.s("Message").isEmpty())
				throw new Fail(1, "消息不能为空");
			chat.put("Message", r.s("Message"));
		} else if (type == 2) {
			String key = Media.key(r.file("Image"));
			if (key == null)
				throw new Fail(1, "图片为空");
			String image = key + "@" + r.i("Width", 0) + "@" + r.i("Height", 0);
			chat.put("Message", image);
			chat.put("ImagePath", image);
		} else if (type == 3) {
			String key = Media.key(r.file("Sound"));
			if (key == null)
				throw new Fail(1, "语音为空");
			chat.put("Message", "");
			chat.put("ImagePath", key);
			chat.put("Sound", r.file("Sound"));
		} else {
			throw new Fail(1, "不支持的消息类型");
		}
		push(to.id, 1, chat);
		// The sender's chat is told once that the two are no friends yet: its "not TA's friend"
		// row (type -3), whose tap sends a friend request over the push connection.
		if (Users.followState(me, to) != 2 && strangers.add(me.id + "|" + to.id))
			Push.deliver(me.id, 1, obj("CMD", "InstantChat", "Result", 0, "Type", -3, "UserID",
					UUID.fromString(to.id), "ID", nextMessage++, "CreateTime", now(), "NickName", to.nick, "Sex",
					to.sex, "Photo", to.photo, "UserType", to.type, "Message", ""));
		return ok("发送成功", null);
	}

	/** The caller's unacknowledged messages newer than time, oldest first. */
	static Object[] list(Req r) {
		User me = r.me();
		long time = r.l("time", 0);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Message m : messages) {
			User from = Users.byId.get(m.from);
			if (m.to.equals(me.id) && m.created > time && from != null)
				list.add(obj("ID", m.id, "MessageInfo", m.info, "Type", m.type, "FromUserID", m.from, "FromUser",
						obj("NickName", from.nick, "Type", from.type, "Photo", from.photo, "Sex", from.sex),
						"Accessory", m.accessory == null ? "" : m.accessory, "CreateTime", m.created));
		}
		return ok("", list);
	}

	static Set<Long> ids(String text) {
		Set<Long> ids = new HashSet<Long>();
		for (String id : text.split(","))
			try {
				ids.add(Long.parseLong(id.trim()));
			} catch (NumberFormatException ignored) {
			}
		return ids;
	}

	/** Acknowledges messages and friend requests (Push): id is "12" or "12,15,0". */
	static Object[] updateStatus(Req r) {
		User me = r.me();
		Set<Long> ids = ids(r.s("id"));
		messages.removeIf(m -> m.to.equals(me.id) && ids.contains(m.id));
		Push.requests.removeIf(q -> q.to == me && ids.contains(q.id));
		return ok("", null);
	}

	static Object[] offlinePushList(Req r) {
		User me = r.me();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Note n : notes)
			if (n.to.equals(me.id))
				list.add(obj("ID", n.id, "MessageID", n.messageId, "Type", n.type, "Message", n.message, "UserID",
						n.from == null ? "" : n.from, "CreateTime", n.created));
		return ok("", list);
	}

	static Object[] offlinePushStatusUpdate(Req r) {
		User me = r.me();
		Set<Long> ids = ids(r.s("ids"));
		notes.removeIf(n -> n.to.equals(me.id) && ids.contains(n.id));
		return ok("", null);
	}

	/** Relays Data, a HashTableXml a client built, to each of userids (push type 2). */
	static Object[] sendMessage(Req r) {
		r.me();
		byte[] data = r.file("Data");
		Map<String, Object> table = data == null ? null : Table.read(data);
		if (table == null || table.isEmpty())
			throw new Fail(1, "数据为空");
		List<String> to = new ArrayList<String>();
		for (String id : r.s("userids").split(","))
			if (Users.byId.containsKey(id.trim()))
				to.add(id.trim());
		if (to.isEmpty())
			throw new Fail(1, "用户不存在");
		for (String id : to)
			push(id, 2, table);
		return ok("", null);
	}

	/** Accepts userid's invitation: the inviter's details, and AffirmTakingInvite pushed to the inviter. */
	static Object[] affirmTakingInvite(Req r) {
		User me = r.me();
		User inviter = Users.byId.get(r.s("userid"));
		if (inviter == null)
			throw new Fail(-1, "用户不存在");
		if (Practice.busy(inviter))
			throw new Fail(1, "TA正在练口语中");
		push(inviter.id, 1, obj("CMD", "AffirmTakingInvite", "Result", 0, "Type", r.i("talktype", 0), "UserID",
				me.id, "NickName", me.nick, "CreateTime", now(), "Model", 0, "TopicModel", 0, "Photo", me.photo,
				"UserType", me.type, "Sex", me.sex));
		return ok("", obj("Text", "", "Key", UUID.randomUUID().toString().replace("-", ""), "Target", inviter.target,
				"Photo", inviter.photo, "Sex", inviter.sex, "SelfLevel", inviter.level, "NationID", inviter.nation,
				"ProvinceId", inviter.province, "CityId", inviter.city, "KeyWordList",
				inviter.tag.isEmpty() ? new String[0] : inviter.tag.split(","), "UserID", inviter.id, "NickName",
				inviter.nick));
	}
}
