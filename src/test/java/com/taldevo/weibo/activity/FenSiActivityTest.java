/*
 * Checks the fans and follows lists of FenSiActivity against the server started by StandIns.
 * Twenty-one users follow one account. The fans list loads 20 rows, then 1 more, then shows the
 * end toast. One fan's row is followed back, unfollowed from the follows list after a confirm
 * dialog, and then opens that fan's space. Each test starts a fresh app process through
 * WeiBoFeedTest.launch and uses that class's list helpers.
 */
package com.taldevo.weibo.activity;

import static com.taldevo.weibo.activity.WeiBoFeedTest.pull;
import static com.taldevo.weibo.activity.WeiBoFeedTest.rows;
import static com.taldevo.weibo.activity.WeiBoFeedTest.waitRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bt.liankouyu.R;
import com.taldevo.callboard.widget.pulltorefresh.PullToRefreshListView;
import com.taldevo.model.Register;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AppTestRunner;
import standin.server.StandIns;
import testsupport.Api;
import testsupport.Ui;
import testsupport.SignIn;

/** The fans and follows lists, with paging and following from a row. */
@RunWith(AppTestRunner.class)
public class FenSiActivityTest {
	Application app;

	@Before
	public void setUp() {
		StandIns.start();
		app = RuntimeEnvironment.getApplication();
		WeiBoFeedTest.launch();
	}

	/**
	 * Builds FenSiActivity through create, start and resume for userId; the test uses Type 1 for
	 * the fans list and Type 0 for the follows list.
	 */
	static Activity list(Application app, int type, String userId) {
		return Robolectric.buildActivity(FenSiActivity.class,
				new Intent(app, FenSiActivity.class).putExtra("Type", type).putExtra("UserId", userId)).setup().get();
	}

	@Test
	public void fansPageToTheEndAndARowFollowsBackUnfollowsAndOpensTheSpace() {
		Register star = SignIn.as(app, "13916000040", "fansS1");
		// Phone numbers run from 13916000101 to 13916000121, and each fan follows the star while
		// signed in as itself.
		for (int i = 1; i <= 21; i++) {
			SignIn.as(app, String.format("139160001%02d", i), "fansF" + i);
			assertEquals(0, Api.call(app, "Api/User/Follow", Object.class, "UserID", star._id).Result);
		}
		// Signs the star back in, because the loop leaves the last fan signed in.
		SignIn.as(app, "13916000040", "fansS1");
		Activity fans = list(app, 1, star._id);
		PullToRefreshListView pull = (PullToRefreshListView) fans.findViewById(R.id.lv_fensi);
		ListView rows = pull.getRefreshableView();
		Ui.until(() -> rows.getAdapter().getCount() == 20);
		// Only laid-out rows are searched, so the list is scrolled first. Rows run newest first,
		// so of 21 fans index 19 is fansF2 and index 20 is fansF1.
		rows.setSelection(19);
		waitRow(rows, R.id.tv_fensi_name, "fansF2");
		pull(pull, true);
		Ui.until(() -> rows.getAdapter().getCount() == 21);
		rows.setSelection(20);
		waitRow(rows, R.id.tv_fensi_name, "fansF1");
		// Clears earlier toasts so the wait below can only be met by the toast from this pull.
		ShadowToast.reset();
		pull(pull, true);
		Ui.until(() -> app.getString(R.string.到最底啦).equals(ShadowToast.getTextOfLatestToast()));

		// the newest fan, followed back from its row, then unfollowed after confirming
		rows.setSelection(0);
		View row = waitRow(rows, R.id.tv_fensi_name, "fansF21");
		row.findViewById(R.id.ll_fen_jiaguanzhu).performClick();
		// The row is looked up afresh on every check rather than reusing row.
		Ui.until(() -> waitRow(rows, R.id.tv_fensi_name, "fansF21").findViewById(R.id.ll_fen_huxiangguanzhu).isShown());
		// The star's follows list now holds fansF21, who was followed back above.
		Activity follows = list(app, 0, star._id);
		View followed = waitRow(rows(follows, R.id.lv_fensi), R.id.tv_fensi_name, "fansF21");
		followed.findViewById(R.id.ll_fen_huxiangguanzhu).performClick();
		Ui.until(() -> follows.findViewById(R.id.rl_dialog).isShown());
		follows.findViewById(R.id.positiveBtn).performClick();
		Ui.until(() -> waitRow(rows(follows, R.id.lv_fensi), R.id.tv_fensi_name, "fansF21")
				.findViewById(R.id.ll_fen_jiaguanzhu).isShown());

		// Back in the fans list, a tap on the row's container starts the personal space with the
		// fan's nickname.
		waitRow(rows, R.id.tv_fensi_name, "fansF21").findViewById(R.id.rl_fensi_container).performClick();
		Intent space = shadowOf(fans).getNextStartedActivity();
		assertEquals(GeRenKongJianActivity.class.getName(), space.getComponent().getClassName());
		assertEquals("fansF21", space.getStringExtra(GeRenKongJianActivity.INTENT_KEY_USER_NAME));
	}
}
