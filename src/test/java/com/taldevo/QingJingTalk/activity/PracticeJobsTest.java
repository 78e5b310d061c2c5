/*
 * Exercises the scene tab from end to end under Robolectric: the scene list's paging, sorting,
 * category filter and favourites, the first-match intro, learning mode's recording and upload of
 * each line, the ghost-partner talk against those uploads, the end screen and the my-dialogues
 * lists. Each test signs a user in with SignIn.as and reaches screens either through tabA or by
 * building the activity named in the intent the previous screen started. The app's background
 * replies fill lists and flags later, so each check waits behind AppRun's until or idle. pull
 * fakes a finger drag with raw touch events.
 */
package com.taldevo.QingJingTalk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppRun.idle;
import static testsupport.AppRun.next;
import static testsupport.AppRun.row;
import static testsupport.AppRun.until;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bt.liankouyu.R;
import com.taldevo.QingJingTalk.bean.MyFriend;
import com.taldevo.QingJingTalk.bean.MyQingJingModel;
import com.taldevo.QingJingTalk.bean.PianZhangModel;
import com.taldevo.callboard.widget.pulltorefresh.PullToRefreshListView;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.im.FileHelper;
import com.taldevo.im.ImageHelper;
import com.taldevo.model.Register;
import com.taldevo.model.Static;
import com.taldevo.socket.tcp.HandlerEvent;
import com.taldevo.table.ZActTabRoot;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import lky.activity.TalkStatic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import Speak.SpeakPlay;
import standin.AppTestRunner;
import standin.server.StandIns;
import testsupport.AppRun;
import testsupport.SignIn;

/** Scenes, chapters, learning mode, ghost-partner mode, the end screen, "my dialogues". */
@RunWith(AppTestRunner.class)
public class PracticeJobsTest {
	Application app;

	@Before
	public void start() throws Exception {
		// StandIns.start runs before the application is fetched and AppRun is started, and every
		// test shares this order.
		StandIns.start();
		app = RuntimeEnvironment.getApplication();
		AppRun.start(app);
		AppRun.device(1000);
	}

	/** Tab a of the main tabs. */
	ActQingjingTalk tabA() {
		ZActTabRoot root = Robolectric.buildActivity(ZActTabRoot.class).setup().get();
		// The tab root is fully set up, and then its local activity manager is asked for the
		// activity registered as a, which is cast to the scene list.
		return (ActQingjingTalk) root.getLocalActivityManager().getActivity("a");
	}

	/** A finger dragging the list down (from the top) or up (at the end) and letting go. */
	static void pull(PullToRefreshListView list, boolean down) {
		ListView inner = list.getRefreshableView();
		// For a drag up, the last row is requested first so that the list sits at its end, where
		// pulling up asks for more.
		if (!down)
			row(inner, inner.getCount() - 1);
		long t = SystemClock.uptimeMillis();
		// The drag starts at the list's vertical middle. Ten moves, 10 ms apart, each add 30 px in
		// the drag's direction, and the release lands 300 px away at 200 ms. For a list 800 px
		// tall, a pull down goes from 400 to 700.
		float y = list.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10,
					y + (down ? 30 : -30) * i, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, y + (down ? 300 : -300), 0));
	}

	static String title(ActQingjingTalk scenes, int position) {
		return scenes.qModels.get(position).title;
	}

	@Test
	public void sceneListPagesSortsFiltersAndKeepsTheChoice() throws Exception {
		SignIn.as(app, "1391200001", "p12list");
		final ActQingjingTalk scenes = tabA();
		// The first page holds 10 scenes. The new-scenes badge must also be visible here, because
		// sorting newest first is expected to hide it.
		until(() -> scenes.qModels.size() == 10 && scenes.tvNewHd.getVisibility() == View.VISIBLE);
		assertEquals("点一杯咖啡", title(scenes, 0));
		View first = row(scenes.lv.getRefreshableView(), 0);
		assertTrue(((TextView) first.findViewById(R.id.tv_list_num)).getText().toString().matches("已有幽灵 \\d+"));
		// Pulling up at the end asks for the next page; an empty page stops the paging.
		pull(scenes.lv, false);
		until(() -> scenes.qModels.size() == 11);
		pull(scenes.lv, false);
		until(() -> scenes.pageQj == 3 && !scenes.lv.isFootShown());
		pull(scenes.lv, false);
		idle(300);
		assertEquals(3, scenes.pageQj);

		// Newest first: the "new scenes" badge is seen.
		scenes.findViewById(R.id.ll_paixu).performClick();
		scenes.popupViewPaixu.findViewById(R.id.ll_new).performClick();
		until(() -> scenes.qModels.size() == 10 && "面试".equals(title(scenes, 1)));
		assertEquals(View.GONE, scenes.tvNewHd.getVisibility());
		// One category (travel), still newest first.
		scenes.findViewById(R.id.ll_type).performClick();
		scenes.popupViewType.findViewById(R.id.ll_lvyou).performClick();
		until(() -> scenes.qModels.size() == 2);
		assertEquals("在机场", title(scenes, 0));
		assertEquals("酒店入住", title(scenes, 1));

		// The next visit starts with the same choice.
		ActQingjingTalk again = tabA();
		assertEquals("旅游", again.tvType.getText().toString());
		assertEquals("最近更新", again.tvPaixu.getText().toString());
		until(() -> again.qModels.size() == 2);
		pull(again.lv, true);
		until(() -> !again.lv.isHeadShown());
		assertEquals(2, again.qModels.size());
	}

	@Test
	public void starredSceneIsListedUnderMyFavouritesAndOpensItsChapters() throws Exception {
		Register me = SignIn.as(app, "1391200002", "p12star");
		final ActQingjingTalk scenes = tabA();
		until(() -> scenes.qModels.size() == 10);
		View row = row(scenes.lv.getRefreshableView(), 1);
		// The star on row 1 toggles the favourite, and MyQingJingModel.isCollege checks it by
		// scene id and user id.
		int id = scenes.qModels.get(1).id;
		row.findViewById(R.id.iv_list_college).performClick();
		assertEquals("情景收藏成功...", ShadowToast.getTextOfLatestToast());
		assertTrue(MyQingJingModel.isCollege(id, me._id));

		scenes.findViewById(R.id.bt_me).performClick();
		final ActMtTalkMove mine = next(ActMtTalkMove.class);
		mine.findViewById(R.id.tv_my_college).performClick();
		// Idling 20 ms after the tab click lets the favourites list fill before its count is read.
		idle(20);
		assertEquals(1, mine.lv.getCount());
		View starred = row(mine.lv, 0);
		assertEquals("在机场", ((TextView) starred.findViewById(R.id.tv_me_qingjing)).getText().toString());
		mine.lv.performItemClick(starred, 0, 0);
		ActPianZhang chapters = next(ActPianZhang.class);
		assertEquals("在机场", chapters.tvTitle.getText().toString());

		// Unstarring from the list.
		scenes.onResume();
		row(scenes.lv.getRefreshableView(), 1).findViewById(R.id.iv_list_college).performClick();
		assertEquals("取消收藏成功...", ShadowToast.getTextOfLatestToast());
		assertFalse(MyQingJingModel.isCollege(id, me._id));
	}

	@Test
	public void matchingIntroIsShownBeforeTheFirstMatchOnly() throws Exception {
		SignIn.as(app, "1391200003", "p12intro");
		final ActQingjingTalk scenes = tabA();
		// Before the first match, two popups appear in order, the start intro and then the pairing
		// intro. Closing the second clears the intro flag kept by Static, and matching begins.
		scenes.llPeidui.performClick();
		assertTrue(scenes.popupQJStart.isShowing());
		scenes.popupViewQJStart.findViewById(R.id.pvp_show_start).performClick();
		assertTrue(scenes.popupQJDuilian.isShowing());
		scenes.popupViewQJDuilian.findViewById(R.id.pvp_show_duilian).performClick();
		assertFalse(Static.getQingjingJieShao(app));
		// Closing the intro starts matching; it is ended from the tab bar.
		until(() -> TalkStatic.isMatch);
		assertEquals(View.GONE, scenes.llPeidui.getVisibility());
		ZActTabRoot.re_Peidui.getRootView().findViewById(R.id.bt_endpeidui).performClick();
		assertFalse(TalkStatic.isMatch);
		until(() -> scenes.llPeidui.getVisibility() == View.VISIBLE); // PeiDuiOut's reply, not the next test's
	}

	/** The learner's and the partner's screens, as the app opens them. */
	static ActXuexiModel learn(ActPianZhang chapters, String title) throws Exception {
		// Waits until both chapters are loaded and drawn, then picks the cell whose title matches.
		// The label is the 1-based position, a dot and the title, so the second chapter 付钱 reads
		// 2.付钱.
		until(() -> chapters.pModels.size() == 2 && chapters.gv.getChildCount() == 2);
		int position = chapters.pModels.get(0).title.equals(title) ? 0 : 1;
		View cell = chapters.gv.getChildAt(position);
		assertEquals(position + 1 + "." + title, ((TextView) cell.findViewById(R.id.tv_gv_pianzhang)).getText().toString());
		cell.findViewById(R.id.ll_gv_pianzhang).performClick();
		// The chapter's popup offers learning mode, and the ActXuexiModel it starts is returned
		// through AppRun.next.
		chapters.popupView.findViewById(R.id.bt_popu_xuexi).performClick();
		return next(ActXuexiModel.class);
	}

	@Test
	public void learnerUploadsEveryLineThenAGhostPartnerTalksItThroughAndMeetsTheLearner() throws Exception {
		// The learner: the coffee scene from the scene list, a chapter, learning mode.
		final Register learner = SignIn.as(app, "1391200004", "p12learner");
		final ActQingjingTalk scenes = tabA();
		until(() -> scenes.qModels.size() == 10);
		row(scenes.lv.getRefreshableView(), 0).findViewById(R.id.iv_qingjing).performClick();
		Intent scene = shadowOf(app).getNextStartedActivity();
		ActivityController<ActPianZhang> chapterGrid = Robolectric.buildActivity(ActPianZhang.class, scene).setup();
		ActPianZhang chapters = chapterGrid.get();
		assertEquals("点一杯咖啡", chapters.tvTitle.getText().toString());
		final ActXuexiModel lines = learn(chapters, "付钱");
		final int pid = lines.pid;
		for (int i = 0; i < 4; i++)
			assertTrue(new File(Static.soundPath + ImageHelper.getMD5String(lines.xModels.get(i).sound + "1")).exists());
		assertEquals(View.VISIBLE, lines.llFirst.getVisibility());
		lines.findViewById(R.id.bt_xx_first).performClick();
		assertEquals(View.GONE, lines.llFirst.getVisibility());
		assertEquals("0/4", lines.tvJd.getText().toString());

		// The sample of the first line plays to its end.
		row(lines.lv, 0).findViewById(R.id.bt_list_play).performClick();
		until(() -> lines.xModels.get(0).isPlaying);
		idle(1000);
		assertFalse(lines.xModels.get(0).isPlaying);

		// Each line: select, record, stop, upload.
		for (int i = 0; i < 4; i++) {
			final int line = i;
			if (i > 0) {
				row(lines.lv, i).findViewById(R.id.ll_xuexi).performClick();
				idle(150);
				assertTrue(lines.xModels.get(i).isselect);
			}
			row(lines.lv, i).findViewById(R.id.bt_list_record).performClick();
			assertTrue(lines.xModels.get(i).isRecord);
			Thread.sleep(400);
			row(lines.lv, i).findViewById(R.id.bt_list_record).performClick();
			until(() -> !lines.xModels.get(line).isRecord);
			View commit = row(lines.lv, i).findViewById(R.id.bt_list_commit);
			assertTrue(commit.isClickable());
			commit.performClick();
			until(() -> lines.xModels.get(line).isfinish == 1);
			assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
			assertFalse(row(lines.lv, i).findViewById(R.id.bt_list_commit).isClickable());
		}
		assertEquals("4/4", lines.tvJd.getText().toString());
		// The count of finished lines and the chapter grid agree after pause and resume: the
		// second chapter shows 100% and the first still 0%.
		assertEquals(4, (int) PianZhangModel.getModelsFinishen(pid, learner._id));
		chapterGrid.pause().resume();
		idle(20);
		assertEquals("2.付钱", ((TextView) chapters.gv.getChildAt(1).findViewById(R.id.tv_gv_pianzhang)).getText().toString());
		assertEquals("100%", ((TextView) chapters.gv.getChildAt(1).findViewById(R.id.tv_list_pianzhang)).getText().toString());
		assertEquals("0%", ((TextView) chapters.gv.getChildAt(0).findViewById(R.id.tv_list_pianzhang)).getText().toString());
		// Play mine: the uploaded recording.
		final AtomicInteger played = new AtomicInteger();
		// The listener adds up the bytes that any AudioTrack writes from here on; played is reset
		// before each later playback check.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
		row(lines.lv, 3).findViewById(R.id.bt_list_me_play).performClick();
		assertTrue(lines.xModels.get(3).isMePlay);
		until(() -> !lines.xModels.get(3).isMePlay);
		assertTrue(played.get() > 0);

		// On another phone the chapter fetches the learner's recordings back.
		byte[] mine = FileHelper.getData(Static.recordPath + learner._id + pid + "/"
				+ ImageHelper.getMD5String(lines.xModels.get(0).usersound));
		FileHelper.deleteDirectory(Static.recordPath + learner._id + pid);
		ActPianZhang chapters2 = Robolectric.buildActivity(ActPianZhang.class, scene).setup().get();
		final ActXuexiModel again = learn(chapters2, "付钱");
		assertEquals("4/4", again.tvJd.getText().toString());
		for (int i = 0; i < 4; i++)
			assertEquals(View.VISIBLE, row(again.lv, i).findViewById(R.id.bt_list_me_play).getVisibility());
		// The learner's voice intro (as the profile screen uploads it).
		HashMap<String, Object> intro = new HashMap<String, Object>();
		intro.put("key", "selfintroduction");
		// The kept bytes are posted as the voice intro, with SoundSize taken as SpeakPlay.GetTime
		// divided by 1000. saved stays -1 until the handler runs, and its Result must become 0.
		intro.put("SoundSize", SpeakPlay.GetTime(mine) / 1000);
		intro.put("Sound", mine);
		final int[] saved = { -1 };
		HttpClient.PostData(app, HttpAddress.REGISTER_UPDATE, intro, new HandlerEvent<String>() {
			@Override
			public void handleMessage(HttpResult<String> result) {
				saved[0] = result.Result;
			}
		}, String.class);
		until(() -> saved[0] == 0);

		// A second user talks the chapter against the learner's recordings.
		Register partner = SignIn.as(app, "1391200005", "p12partner");
		final ActYouLingModel talk = Robolectric.buildActivity(ActYouLingModel.class,
				new Intent().putExtra("pid", pid)).setup().get();
		until(() -> talk.reView.getVisibility() == View.VISIBLE);
		assertEquals("p12learner", ((TextView) talk.findViewById(R.id.tv_tt_name)).getText().toString());
		assertEquals("我将扮演角色A", talk.textViewMe.getText().toString());
		assertEquals(4, talk.yModels.size());
		played.set(0);
		// The partner speaks each of their lines and sends it.
		for (int i = 0; i < 2500 && shadowOf(app).peekNextStartedActivity() == null; i++) {
			if (talk.isRecord)
				talk.findViewById(R.id.bt_yl_send).performClick();
			Thread.sleep(20);
			idle(20);
		}
		// By the end the talk has reached role B, and the learner's recordings were heard through
		// the audio listener.
		assertTrue(talk.isB);
		assertTrue("the learner's lines were played", played.get() > 0);
		final ActEnd card = next(ActEnd.class);
		assertTrue(card.getIntent().getBooleanExtra("isYL", false));
		assertEquals("p12learner", card.tvName.getText().toString());
		// The end screen must be flagged isYL and show the learner, and the learner must now be
		// this user's one friend.
		assertEquals(1, MyFriend.getModels(partner._id).size());
		assertEquals(learner._id, MyFriend.getModels(partner._id).get(0).UserID);
		// The learner's voice intro plays.
		assertEquals(View.VISIBLE, card.llYuyin.getVisibility());
		played.set(0);
		card.vb.findViewById(R.id.voicebubble_root).performClick();
		// Clicking the voice bubble first sets isPlay to 2 while the intro downloads. isPlay
		// returns to 0 after playback, and the file is cached under recordPath by the MD5 of the
		// register's selfintroduction value.
		assertEquals("downloading", 2, card.isPlay);
		until(() -> card.isPlay == 0 && played.get() > 0);
		assertTrue(new File(Static.recordPath + ImageHelper.getMD5String(card.register.selfintroduction)).exists());
		// Closing with the follow switch on follows the learner.
		card.btClose.performClick();
		assertTrue(card.isFinishing());
		until(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));

		// My dialogues: the partner's partners, the learner's uploads (waiting for a score).
		ActMtTalkMove partners = Robolectric.buildActivity(ActMtTalkMove.class).setup().get();
		partners.findViewById(R.id.tv_my_friend).performClick();
		assertEquals("p12learner", ((TextView) row(partners.lv, 0).findViewById(R.id.tv_friend_name)).getText().toString());
		// After signing in again as the learner, the uploads tab lists this chapter once as
		// waiting, with no score shown.
		SignIn.as(app, "1391200004", "p12learner");
		final ActMtTalkMove uploads = Robolectric.buildActivity(ActMtTalkMove.class).setup().get();
		uploads.findViewById(R.id.tv_my_commit).performClick();
		until(() -> uploads.lv.getCount() == 1);
		View upload = row(uploads.lv, 0);
		assertEquals("付钱", ((TextView) upload.findViewById(R.id.tv_commit_pianzhang)).getText().toString());
		assertEquals(View.VISIBLE, upload.findViewById(R.id.tv_commit_wait).getVisibility());
		assertEquals(View.GONE, upload.findViewById(R.id.ll_commit_fenshu).getVisibility());
		uploads.findViewById(R.id.tv_my_qingjing).performClick();
		assertEquals("点一杯咖啡", ((TextView) row(uploads.lv, 0).findViewById(R.id.tv_me_qingjing)).getText().toString());
	}

	@Test
	public void ghostModeWithNobodysRecordingsShowsTheServersMessageAndTheWayBack() throws Exception {
		// Chapter 111 has no recordings from anyone. The screen must show the server's message,
		// keep the talk view hidden and show a back button that finishes the activity.
		SignIn.as(app, "1391200006", "p12alone");
		final ActYouLingModel talk = Robolectric.buildActivity(ActYouLingModel.class,
				new Intent().putExtra("pid", 111)).setup().get();
		until(() -> talk.findViewById(R.id.ll_back).getVisibility() == View.VISIBLE);
		assertEquals("还没有人练过这篇对话，先去学习吧", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, talk.reView.getVisibility());
		talk.findViewById(R.id.ll_back).performClick();
		assertTrue(talk.isFinishing());
	}
}
