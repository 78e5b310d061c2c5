/*
 * Tests the tab root. Each of the four tab buttons hosts its screen as a child activity inside the
 * tabcontent frame and colours its own label. When no one is signed in, the feed and contacts
 * buttons start the login instead and the current tab does not change. The tests also run the
 * update check, with the last check a day old. With the latest version installed, no dialog or
 * badge appears. With an older version, a single update dialog appears; accepting it downloads the
 * file with a progress notification and then starts an install intent. The fixtures reset process
 * state and HttpClient.VersionCode around each test.
 */
package com.taldevo.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Ui.until;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bt.liankouyu.R;
import com.taldevo.PhoneRegister.ActLoginRegister;
import com.taldevo.QingJingTalk.activity.ActQingjingTalk;
import com.taldevo.common.CommonFunctions;
import com.taldevo.common.DataBase;
import com.taldevo.http.HttpClient;
import com.taldevo.im.UserNewFriend;
import com.taldevo.model.Static;
import com.taldevo.mywidget.Mydialog;
import com.taldevo.weibo.activity.ActPengyouquan;
import com.taldevo.weibo.activity.WeiBoListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import standin.AppTestRunner;
import standin.server.StandIns;
import testsupport.Fresh;
import testsupport.SignIn;

@RunWith(AppTestRunner.class)
public class ZActTabRootTest {
	Application app;

	@Before
	public void start() throws Exception {
		StandIns.start();
		app = RuntimeEnvironment.getApplication();
		// a new process, after WelcomeActivity; HttpClient keeps the installed version for the process
		Fresh.process();
		ReflectionHelpers.setStaticField(HttpClient.class, "VersionCode", -1);
		DataBase.Init(app);
	}

	@After
	public void end() {
		// Cleared again after the test too, so a version code read during this test does not carry
		// over to later tests in the same process.
		ReflectionHelpers.setStaticField(HttpClient.class, "VersionCode", -1);
	}

	/** Each tab button shows its screen inside the tab host, as the tab's child, and marks its tab. */
	@Test
	public void eachTabShowsItsScreenInTheHost() {
		SignIn.as(app, "13950000101", "tabs501");
		ZActTabRoot root = Robolectric.buildActivity(ZActTabRoot.class).setup().get();
		ViewGroup frame = (ViewGroup) root.findViewById(android.R.id.tabcontent);
		int[] buttons = { R.id.table_syq, R.id.table_lky, R.id.table_lianxi, R.id.table_more };
		int[] labels = { R.id.tv_yyj, R.id.tv_lky, R.id.tv_lianxi, R.id.tv_more };
		Class<?>[] screens = { ActQingjingTalk.class, ActPengyouquan.class, ZActLianXiMove.class, ZActMore.class };
		// The selected label colour, which the clicked tab's label must take.
		int selected = root.getResources().getColor(R.color.color_table_bottom_text_select);
		// Index i pairs each button with its label and its expected screen.
		for (int i = 0; i < 4; i++) {
			root.findViewById(buttons[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Activity tab = root.getLocalActivityManager().getCurrentActivity();
			assertEquals(screens[i], tab.getClass());
			assertSame(root, tab.getParent());
			assertTrue(tab.getWindow().getDecorView().isShown());
			// The child's decor view must sit directly in the host's tabcontent frame.
			assertSame(frame, tab.getWindow().getDecorView().getParent());
			assertEquals(selected, ((TextView) root.findViewById(labels[i])).getCurrentTextColor());
		}
		// the contacts tab's two pages, and its way to the friend requests
		root.findViewById(R.id.table_lianxi).performClick();
		Activity contacts = root.getLocalActivityManager().getCurrentActivity();
		contacts.findViewById(R.id.tv_lianxi_friend).performClick();
		// On the friends page, the messages page is hidden and the friend list is shown.
		assertEquals(View.GONE, contacts.findViewById(R.id.ll_lianxi_xiaoxi).getVisibility());
		assertTrue(contacts.findViewById(R.id.friend_listView_move).isShown());
		contacts.findViewById(R.id.rl_lianxi_newfriend).performClick();
		assertEquals(UserNewFriend.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// the "me" tab's links start their screen with the slide on the tab host
		root.findViewById(R.id.table_more).performClick();
		root.getLocalActivityManager().getCurrentActivity().findViewById(R.id.re_yonghu).performClick();
		assertEquals(WeiBoListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The slide-in animation is recorded on the root activity, not on the child that started
		// the screen.
		assertEquals(R.anim.hor_in, shadowOf((Activity) root).getPendingTransitionEnterAnimationResourceId());
	}

	/** Signed out, the feed and contacts tabs open the login instead. */
	@Test
	public void feedAndContactsAskForALogin() {
		ZActTabRoot root = Robolectric.buildActivity(ZActTabRoot.class).setup().get();
		root.findViewById(R.id.table_lky).performClick();
		assertEquals(ActLoginRegister.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		root.findViewById(R.id.table_lianxi).performClick();
		assertEquals(ActLoginRegister.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// "a" is the tab the root opened on, so no switch happened while the logins were started.
		assertEquals("a", root.getTabHost().getCurrentTabTag());
	}

	/** The day's update check with the latest version installed: no dialog, nothing pending. */
	@Test
	public void latestVersionInstalledShowsNoUpdate() {
		ZActTabRoot root = startTabsADayAfterTheLastCheck().get();
		// The stored VerCode reaching 1 shows the check's answer was saved, so the assertions
		// below run after the check.
		until(() -> Static.getUpdateSetting(app).getInt("VerCode", 0) == 1);
		assertNull(ShadowDialog.getLatestDialog());
		// A default of true makes a missing key fail, so isUpdate must have been written as false.
		assertFalse(Static.getUpdateSetting(app).getBoolean("isUpdate", true));
		assertEquals(View.GONE, root.findViewById(R.id.tv_more_num).getVisibility());
	}

	/** An older version installed: the update dialog, and accepting it downloads the new one with progress, then installs it. */
	@Test
	public void olderVersionInstalledOffersTheUpdateAndDownloadsIt() throws Exception {
		// Version code 0 is below the 1 the check reports, so the update is offered.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
		ActivityController<ZActTabRoot> tabs = startTabsADayAfterTheLastCheck();
		until(() -> Static.getUpdateSetting(app).getBoolean("isUpdate", false));
		Mydialog dialog = (Mydialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing()); // with the answer, not only on the next return to the tabs
		// Pausing and resuming the root re-runs its resume path; the assertSame below proves that
		// path showed no second dialog.
		tabs.pause().resume(); // back on the tabs: no second dialog
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(dialog, ShadowDialog.getLatestDialog());
		// The title is the update string, two spaces, then the version name.
		assertEquals(app.getString(R.string.add1_word1) + "  1.0", dialog.title.getText().toString());
		assertEquals("修复了一些问题", dialog.message.getText().toString());
		assertEquals(View.VISIBLE, tabs.get().findViewById(R.id.tv_more_num).getVisibility());

		dialog.positiveBtn.performClick();
		assertFalse(dialog.isShowing());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		String progress = null; // the notification's percent, between the download's messages
		// The loop runs at most 100 rounds and stops once the install activity starts. Each round
		// runs one main-looper task, or sleeps 100 ms while the download works off the main
		// thread. Sampling between single tasks catches each progress update.
		for (int i = 0; i < 100 && shadowOf(app).peekNextStartedActivity() == null; i++) {
			if (shadowOf(Looper.getMainLooper()).isIdle())
				Thread.sleep(100);
			else
				shadowOf(Looper.getMainLooper()).runOneTask();
			Notification shown = shadowOf(notifications).getNotification(0);
			// Only the progress layout is read. Applying the RemoteViews inflates it, so the
			// percent text can be taken.
			if (shown != null && shown.contentView.getLayoutId() == R.layout.notification_progress)
				progress = ((TextView) shown.contentView.apply(app, null).findViewById(R.id.percent)).getText().toString();
		}
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("stand-in update 1.0", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
		// 99% is the last percent seen before the install started.
		assertEquals("99%", progress);
		// -1 is what overedLoad holds once the download has finished.
		assertEquals(-1, Static.getUpdateSetting(app).getLong("overedLoad", 0));
		// the app's storage folder goes with this install (Static keeps its path for the process)
		CommonFunctions.delFolder(new File(Static.US_SD卡存储路径).getParent());
	}

	ActivityController<ZActTabRoot> startTabsADayAfterTheLastCheck() {
		// Setting the last check to 24 × 3600 × 1000 = 86,400,000 ms ago makes the tabs run the
		// day's check. The L suffix keeps the arithmetic in long.
		app.getSharedPreferences("update", Context.MODE_PRIVATE).edit().putLong("Time", System.currentTimeMillis() - 24 * 3600 * 1000L).commit();
		// The controller is returned so a test can pause and resume the root.
		return Robolectric.buildActivity(ZActTabRoot.class).setup();
	}
}
