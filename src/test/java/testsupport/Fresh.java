package testsupport;

import com.taldevo.common.DataBase;
import com.taldevo.im.MessageHelper;
import com.taldevo.model.Static;
import com.taldevo.service.AppService;
import com.taldevo.service.PowerReceiver;
import com.taldevo.socket.tcp.SocketTcpClient;

import java.lang.reflect.Field;

import lky.activity.TalkStatic;

/**
 * Test support: the app keeps its push connection and some start-up flags in static fields for the
 * life of its process, and Robolectric keeps one process for many tests. process() gives a test
 * what a new process of the app starts with.
 */
public class Fresh {
	public static void process() throws Exception {
		java.util.Timer timer = (java.util.Timer) field(AppService.class, "autoTimer").get(null);
		if (timer != null)
			timer.cancel();
		set(AppService.class, "autoTimer", null);
		set(AppService.class, "socketclienthandler", null);
		set(AppService.class, "isOne", false);
		set(MessageHelper.class, "isGetOfflineList", false);
		set(MessageHelper.class, "isGetPushList", false);
		set(MessageHelper.class, "isGetFriendList", false);
		set(PowerReceiver.class, "am", null);
		SocketTcpClient.Close(false);
		set(SocketTcpClient.class, "isInit", false);
		set(SocketTcpClient.class, "tcpClient", null);
		set(SocketTcpClient.class, "DNS", null);
		((java.util.Map<?, ?>) field(SocketTcpClient.class, "handlerBases").get(null)).clear();
		// the one player (Static.getSpeakPlay) holds the last process's context and threads
		Speak.SpeakPlay player = (Speak.SpeakPlay) field(Static.class, "speakPlay").get(null);
		if (player != null)
			player.Close();
		set(Static.class, "speakPlay", null);
		// the app's databases are files of each test's own, so they are made again
		set(DataBase.class, "tag", false);
		// no match or talk of the live partner mode runs yet
		TalkStatic.isMatch = false;
		TalkStatic.isTalk = false;
		TalkStatic.isEnd = true;
	}

	static void set(Class<?> c, String name, Object value) throws Exception {
		field(c, name).set(null, value);
	}

	static Field field(Class<?> c, String name) throws Exception {
		Field field = c.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
