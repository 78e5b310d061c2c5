package com.taldevo.QingJingTalk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bt.liankouyu.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.taldevo.QingJingTalk.bean.PVPModel;
import com.taldevo.model.Register;
import com.taldevo.model.Static;
import com.taldevo.mywidget.Mydialog;
import com.taldevo.table.ZActTabRoot;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import lky.activity.TalkStatic;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.xiph.speex.SpeexDecoder;
import org.xiph.speex.SpeexEncoder;

import SelmeTra.HashTableXml;
import standin.AppTestRunner;
import standin.server.Online;
import standin.server.StandIns;
import testsupport.AppRun;
import testsupport.Fresh;
import testsupport.Peer;
import testsupport.Services;
import testsupport.SignIn;

/**
 * Live partner mode. The app's talk state is static (TalkStatic, the push connection, ActPVPModel's
 * handlers), so one process holds one user: the app is one user, and the other user (Partner) is
 * played by the test through the same server paths, push connection and voice relay that user's app
 * uses, sending what ActPVPModel sends (PeiDuiIn, SendMessage tables, Speex DATA, PeiDuiFinish/End).
 */
@RunWith(AppTestRunner.class)
public class ActPVPModelTest {
	Application app;
	ActivityController<ZActTabRoot> tabs;
	ActivityController<ActPVPModel> talk;
	Partner partner;
	/** What the app's speaker played, and its loudest sample. */
	volatile int played, loudest;

	@Test
	public void twoUsersMatchedFromTheSceneListTalkInTurnsHearEachOtherAndBothReachTheEnd() throws Exception {
		Register me = SignIn.as(app, "13913000001", "对练甲");
		partner = new Partner("13913000002", "对练乙");
		ActQingjingTalk scenes = openScenes();
		// 配对: the app waits in the pool, with the banner
		scenes.findViewById(R.id.ll_qj_peidui).performClick();
		View matching = tabs.get().findViewById(R.id.re_onpeidui);
		until(() -> TalkStatic.isMatch && matching.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, scenes.findViewById(R.id.ll_qj_peidui).getVisibility());

		// the partner's 配对 pairs them at once; the waiting app is told by push type 5
		PVPModel theirs = partner.peiDuiIn();
		Intent opened = next(ActPVPModel.class);
		PVPModel mine = (PVPModel) opened.getSerializableExtra("pvp");
		assertEquals(partner.id + " " + me._id, mine.UserID + " " + theirs.UserID);
		assertEquals("1 2", mine.Role + " " + theirs.Role);
		assertEquals(theirs.Key + theirs.peiduiid + theirs.pianzhangid, mine.Key + mine.peiduiid + mine.pianzhangid);
		List<String> lines = partner.lines(theirs.pianzhangid);
		partner.talk(theirs, lines.size(), false);
		tabs.pause();
		talk = Robolectric.buildActivity(ActPVPModel.class, opened).setup();

		// while talking, the tab root's banner brings the running talk back (no new one: no extra)
		talk.pause();
		tabs.resume();
		assertEquals(View.GONE, matching.getVisibility());
		assertEquals(View.VISIBLE, tabs.get().findViewById(R.id.ll_click_to_yuliao).getVisibility());
		tabs.get().findViewById(R.id.ll_click_to_yuliao).performClick();
		Intent back = next(ActPVPModel.class);
		assertNull(back.getSerializableExtra("pvp"));
		assertEquals(ActivityInfo.LAUNCH_SINGLE_INSTANCE,
				app.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
		tabs.pause();
		talk.resume();

		// both passes: the role pages, and the app's own lines, each spoken once in turn, none of them
		// begun again part way (by the partner's SYN that crossed the ACK)
		List<String> roles = new ArrayList<String>(), spoken = new ArrayList<String>(), restarted = new ArrayList<String>();
		TextView role = talk.get().findViewById(R.id.tv_pv_me), line = talk.get().findViewById(R.id.tv_pp_me_en);
		int[] progress = new int[2];
		Intent end = next(ActEnd.class, () -> {
			if (talk.get().findViewById(R.id.re_pv_yl).isShown() && !roles.contains(role.getText().toString()))
				roles.add(role.getText().toString());
			if (line.isSelected() && (spoken.isEmpty() || !spoken.get(spoken.size() - 1).equals(line.getText().toString())))
				spoken.add(line.getText().toString());
			else if (line.isSelected() && talk.get().pbMe.getProgress() < progress[0] && progress[0] < progress[1])
				restarted.add(line.getText().toString());
			progress[0] = talk.get().pbMe.getProgress();
			progress[1] = talk.get().pbMe.getMax();
		});
		assertEquals("[]", restarted.toString());
		assertEquals("[我将扮演角色A, 我将扮演角色B]", roles.toString());
		List<String> turns = new ArrayList<String>(); // as A the even lines, then as B the odd ones
		for (int pass = 0; pass < 2; pass++)
			for (int i = pass; i < lines.size(); i += 2)
				turns.add(lines.get(i));
		assertEquals(turns, spoken);
		until(() -> partner.result != null);
		assertEquals(Integer.valueOf(0), partner.result);
		assertFalse(TalkStatic.isTalk);
		// each heard the other's Speex through the relay
		assertTrue("partner heard " + partner.packets, partner.packets >= 2 && partner.loudest > 2000);
		assertTrue("app played " + played, played >= 8000 && loudest > 2000);

		ActEnd card = Robolectric.buildActivity(ActEnd.class, end).setup().get();
		assertEquals("对练乙", ((TextView) card.findViewById(R.id.tv_end_name)).getText().toString());
	}

	@Test
	public void aCancelledWaitLeavesThePoolAndAPartnerLeavingEarlyShowsThePartnerLeft() throws Exception {
		SignIn.as(app, "13913000011", "对练丙");
		partner = new Partner("13913000012", "对练丁");
		ActQingjingTalk scenes = openScenes();
		scenes.findViewById(R.id.ll_qj_peidui).performClick();
		View matching = tabs.get().findViewById(R.id.re_onpeidui);
		until(() -> matching.getVisibility() == View.VISIBLE);
		// the banner's end button: PeiDuiOut, the 配对 button is back
		tabs.get().findViewById(R.id.bt_endpeidui).performClick();
		until(() -> scenes.findViewById(R.id.ll_qj_peidui).getVisibility() == View.VISIBLE);
		assertFalse(TalkStatic.isMatch);
		assertEquals(View.GONE, matching.getVisibility());
		// so the partner's 配对 finds nobody and waits
		assertNull(partner.peiDuiIn());

		// the app opens a chapter's dialogue: the waiting partner is paired with it
		tabs.pause();
		Robolectric.buildActivity(ActYouLingModel.class, new Intent(app, ActYouLingModel.class).putExtra("pid", 21))
				.setup();
		Intent opened = next(ActPVPModel.class);
		PVPModel mine = (PVPModel) opened.getSerializableExtra("pvp");
		until(() -> partner.paired() != null);
		PVPModel theirs = partner.paired();
		assertEquals("2 1 21 " + theirs.Key, mine.Role + " " + theirs.Role + " " + mine.pianzhangid + " " + mine.Key);
		partner.talk(theirs, 4, true);
		talk = Robolectric.buildActivity(ActPVPModel.class, opened).setup();

		// after the handshake and the partner's first line, the partner leaves (PeiDuiEnd): push type 6
		until(() -> ShadowDialog.getLatestDialog() instanceof Mydialog && ShadowDialog.getLatestDialog().isShowing());
		Mydialog left = (Mydialog) ShadowDialog.getLatestDialog();
		assertEquals("对方网络断开或强制结束!", left.message.getText().toString());
		left.positiveBtn.performClick();
		// (a handshake that timed out says the same, but gives no end screen)
		Intent end = next(ActEnd.class);
		assertEquals("对练丁", ((Register) end.getSerializableExtra("register")).nickname);
		assertFalse(TalkStatic.isTalk);
	}

	@Test
	public void leavingDuringTheRoleCountdownSendsThePartnerNoHandshake() throws Exception {
		SignIn.as(app, "13913000021", "对练戊");
		partner = new Partner("13913000022", "对练己");
		PVPModel pvp = new PVPModel();
		pvp.Role = 2;
		pvp.UserID = partner.id;
		pvp.pianzhangid = 21;
		pvp.Key = "countdown-left";
		talk = Robolectric.buildActivity(ActPVPModel.class, new Intent(app, ActPVPModel.class).putExtra("pvp", pvp))
				.setup();
		until(() -> talk.get().findViewById(R.id.re_pv_yl).isShown());
		talk.pause().stop().destroy();
		talk = null;
		// the countdown (7 s) would have ended, and as B the app would have sent its first SYN
		long end = System.currentTimeMillis() + 8500;
		until(() -> System.currentTimeMillis() > end);
		assertFalse(partner.take("QJ_SYN", 1500));
	}

	/** The tab root as the app opens it, with the scene list tab, and the push connection up. */
	ActQingjingTalk openScenes() {
		Static.setQingjingJieShao(app); // the matching intro was seen
		tabs = Robolectric.buildActivity(ZActTabRoot.class).setup();
		Services.online(app);
		return (ActQingjingTalk) tabs.get().getLocalActivityManager().getCurrentActivity();
	}

	void until(BooleanSupplier done) {
		until(done, () -> {
		});
	}

	/**
	 * Runs the app (its main looper, 50 ms a step, and the services it starts: Robolectric only records
	 * them) until done holds, watching it each step; fails after 60 s or when the partner failed.
	 */
	void until(BooleanSupplier done, Runnable watch) {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			Services.run(app);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			watch.run();
			if (partner != null && partner.failed != null)
				throw new AssertionError("partner", partner.failed);
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	Intent next(Class<?> screen) {
		return next(screen, () -> {
		});
	}

	/** The next screen of this class the app starts. */
	Intent next(Class<?> screen, Runnable watch) {
		Intent[] found = new Intent[1];
		until(() -> {
			Intent i;
			while (found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null)
				if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()))
					found[0] = i;
			return found[0] != null;
		}, watch);
		return found[0];
	}

	@Before
	public void start() throws Exception {
		StandIns.start();
		app = RuntimeEnvironment.getApplication();
		AppRun.start(app);
		AppRun.device(1000);
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			played += data.length;
			for (int i = 0; i + 1 < data.length; i += 2)
				loudest = Math.max(loudest, Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8))));
		});
	}

	@After
	public void end() throws Exception {
		if (talk != null)
			talk.pause().stop().destroy();
		if (partner != null)
			partner.close();
		Fresh.process();
	}

	/** The other user, as that user's app meets the server: its HTTP calls, push connection and voice relay. */
	static class Partner extends Peer {
		final DatagramSocket voice = new DatagramSocket();
		final InetSocketAddress relay = new InetSocketAddress("speak.voice.example", 9002);
		volatile Integer result;
		volatile Throwable failed;
		volatile boolean joined;
		volatile int packets, loudest;
		/** The pushes taken so far. */
		int taken;

		Partner(String phone, String nick) throws Exception {
			super(phone, nick);
			online();
			thread(this::voice);
			for (int i = 0; i < 100 && !Online.on(id); i++)
				Thread.sleep(50);
		}

		/** The pairing pushed to this user (type 5), or null. */
		PVPModel paired() {
			synchronized (pushes) {
				for (HashTableXml old : pushes)
					if (old != null && old.getItem("Key") != null) {
						PVPModel p = new PVPModel();
						p.UserID = (String) old.getItem("UserID");
						p.Key = (String) old.getItem("Key");
						p.Role = Integer.parseInt(old.getItem("Role").toString());
						p.peiduiid = Long.parseLong(old.getItem("peiduiid").toString());
						return p;
					}
			}
			return null;
		}

		/** Joined to a room: counts the DATA it is sent, decoding each 500-byte packet (25 Speex frames). */
		void voice() throws Exception {
			DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
			SpeexDecoder decoder = new SpeexDecoder();
			decoder.init(0, 8000, 1, false);
			short[] pcm = new short[160];
			while (true) {
				packet.setLength(2048);
				voice.receive(packet);
				if (packet.getData()[0] == 0x02)
					joined = true;
				if (packet.getData()[0] != 0x03 || packet.getLength() != 501)
					continue;
				for (int f = 0; f < 25; f++) {
					decoder.processData(packet.getData(), 1 + 20 * f, 20);
					decoder.getProcessedData(pcm, 0);
					for (short s : pcm)
						loudest = Math.max(loudest, Math.abs(s));
				}
				packets++;
			}
		}

		/** Speaks a line: three packets of a tone, 250 ms each, through the relay. */
		void speak() throws Exception {
			SpeexEncoder encoder = new SpeexEncoder();
			encoder.init(0, 4, 8000, 1);
			short[] frame = new short[160];
			for (int p = 0, n = 0; p < 3; p++) {
				byte[] data = new byte[501];
				data[0] = 0x03;
				for (int f = 0; f < 25; f++) {
					for (int i = 0; i < 160; i++)
						frame[i] = (short) (8000 * Math.sin(2 * Math.PI * 660 * n++ / 16000));
					encoder.processData(frame, 0, 160);
					encoder.getProcessedData(data, 1 + 20 * f);
				}
				voice.send(new DatagramPacket(data, data.length, relay));
				Thread.sleep(250);
			}
		}

		/**
		 * The talk as ActPVPModel runs it, on a thread of its own: in each of the two passes B sends
		 * QJ_SYN until A's QJ_ACK, then A speaks the even lines and B the odd ones, each ending its
		 * line with QJ_DH; then PeiDuiFinish. With leave, it ends after its first line with PeiDuiEnd.
		 */
		void talk(PVPModel pvp, int lines, boolean leave) {
			thread(() -> {
				byte[] key = pvp.Key.getBytes(StandardCharsets.UTF_8);
				byte[] join = new byte[key.length + 1];
				join[0] = 0x01;
				System.arraycopy(key, 0, join, 1, key.length);
				while (!joined) {
					voice.send(new DatagramPacket(join, join.length, relay));
					Thread.sleep(200);
				}
				boolean a = pvp.Role == 1;
				for (int pass = 0; pass < 2; pass++, a = !a) {
					if (a) {
						if (!take("QJ_SYN", 30000))
							throw new AssertionError("no QJ_SYN");
						send(pvp, "QJ_ACK");
					} else {
						for (int i = 0; ; i++) {
							send(pvp, "QJ_SYN");
							if (take("QJ_ACK", 500))
								break;
							if (i > 60)
								throw new AssertionError("no QJ_ACK");
						}
						// a resend made as the ACK was on its way, reaching A after A's turn began
						Thread.sleep(100);
						send(pvp, "QJ_SYN");
					}
					for (int i = 0; i < lines; i++)
						if ((i % 2 == 0) == a) {
							speak();
							if (leave) {
								result = post("QingJing/PeiDuiEnd", "userid", id);
								return;
							}
							send(pvp, "QJ_DH");
						} else if (!take("QJ_DH", 30000))
							throw new AssertionError("no QJ_DH before line " + i + " of pass " + pass);
				}
				result = post("QingJing/PeiDuiFinish", "peiduiid", pvp.peiduiid);
			});
		}

		/** Waits up to ms for cmd to be relayed here (push type 2), passing over others (repeated SYNs). */
		boolean take(String cmd, long ms) throws InterruptedException {
			for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20))
				synchronized (pushes) {
					while (taken < pushes.size())
						if (pushes.get(taken++) != null && cmd.equals(pushes.get(taken - 1).getItem("CMD")))
							return true;
				}
			return false;
		}

		void send(PVPModel pvp, String cmd) throws Exception {
			HashTableXml xml = new HashTableXml();
			xml.setItem("CMD", cmd);
			post("Message/SendMessage", "userids", pvp.UserID, "Data", xml.GetByte());
		}

		PVPModel peiDuiIn() throws Exception {
			return new Gson().fromJson(reply("QingJing/PeiDuiIn", "qid", 0, "pid", 0).get("Data"), PVPModel.class);
		}

		List<String> lines(int pid) throws Exception {
			List<String> lines = new ArrayList<String>();
			for (JsonElement line : reply("QingJing/DuiHuaList", "pid", pid).getAsJsonArray("Data"))
				lines.add(line.getAsJsonObject().get("Contenten").getAsString());
			return lines;
		}

		interface Job {
			void run() throws Exception;
		}

		void thread(Job job) {
			Thread t = new Thread(() -> {
				try {
					job.run();
				} catch (Throwable e) {
					if (!voice.isClosed())
						failed = e;
				}
			});
			t.setDaemon(true);
			t.start();
		}

		void close() {
			voice.close();
		}
	}
}
