/*
 * Exercises the recommendation screen against accounts created on the server with Accounts.login
 * and a viewer signed in with SignIn.as. Replies arrive asynchronously, so every check polls with
 * Ui.until, and rows are rebuilt from the adapter on each lookup. The tests cover following and
 * unfollowing from the column list and from search results, loading the next page of results by
 * pulling, the not-found row, and the detail screen opened from a column header.
 */
package com.taldevo.callboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bt.liankouyu.R;
import com.taldevo.callboard.widget.pulltorefresh.PullToRefreshListView;
import com.taldevo.common.CommonFunctions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.AppTestRunner;
import standin.server.Accounts;
import standin.server.StandIns;
import testsupport.SignIn;
import testsupport.Ui;

@RunWith(AppTestRunner.class)
public class TuiJian2ActivityTest {
	/**
	 * Taken when the test instance is constructed, before setUp runs; each test signs in with it.
	 */
	Application context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		StandIns.start();
	}


	/** The row of list (as its adapter makes it now) whose name is nick. */
	static View row(ListView list, String nick) {
		// Asks the adapter for a fresh view at each position instead of reading the ListView's
		// children, so rows that are off screen or not yet laid out are found too. Returns null if
		// no name matches, and skips row types that have no name view.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView name = row.findViewById(R.id.tv_tuijian_num_1_name);
			if (name != null && name.getText().toString().equals(nick))
				return row;
		}
		return null;
	}

	static boolean followed(ListView list, String nick) {
		View row = row(list, nick);
		// Followed means the row exists and its already-followed marker is visible; a missing row
		// counts as not followed.
		return row != null && row.findViewById(R.id.tv_tuijian_num_1_yiguanzhu).getVisibility() == View.VISIBLE;
	}

	/**
	 * Typing and clicking search fill a separate results list. The ListView inside the
	 * pull-to-refresh wrapper is returned so its adapter can be polled.
	 */
	static ListView search(TuiJian2Activity a, String text) {
		((EditText) a.findViewById(R.id.et_tuijian_account)).setText(text);
		a.findViewById(R.id.btn_tuijian_search).performClick();
		return ((PullToRefreshListView) a.findViewById(R.id.lv_tuijian_sousuo)).getRefreshableView();
	}

	@Test
	public void findsByPartOfNicknameFollowsFromBothListsAndOpensAColumn() {
		// Two other accounts are registered first so they exist when the screen loads; the account
		// signed in next is the viewer.
		Accounts.login("13918000001", "蓝色海洋p18a", CommonFunctions.getMD5String(Accounts.PASSWORD));
		Accounts.login("13918000003", "深蓝海洋p18c", CommonFunctions.getMD5String(Accounts.PASSWORD));
		SignIn.as(context, "13918000002", "看海的人p18b");
		TuiJian2Activity a = Robolectric.buildActivity(TuiJian2Activity.class).setup().get();
		ListView columns = a.findViewById(R.id.lv_tuijian);
		// The recommended list arrives asynchronously, so this waits until the third account's row
		// appears.
		Ui.until(() -> row(columns, "深蓝海洋p18c") != null);

		// follow from the recommended list, then unfollow through the confirmation
		row(columns, "深蓝海洋p18c").findViewById(R.id.rl_tuijian_num_1_guanzhu).performClick();
		Ui.until(() -> followed(columns, "深蓝海洋p18c"));
		// Clicking the button on a followed row asks for confirmation instead of unfollowing at
		// once. The short idle lets the dialog appear before its positive button is clicked.
		row(columns, "深蓝海洋p18c").findViewById(R.id.rl_tuijian_num_1_guanzhu).performClick();
		Ui.idle(10);
		a.findViewById(R.id.positiveBtn).performClick();
		// The rl_zhezhao overlay going GONE shows the confirmation has closed.
		Ui.until(() -> !followed(columns, "深蓝海洋p18c") && a.findViewById(R.id.rl_zhezhao).getVisibility() == View.GONE);

		// part of the nickname finds both; follow one from the results
		ListView found = search(a, "海洋p18");
		// The shared fragment matches both registered nicknames but not the viewer's own, so
		// exactly 2 rows come back.
		Ui.until(() -> found.getAdapter().getCount() == 2);
		row(found, "蓝色海洋p18a").findViewById(R.id.rl_tuijian_num_1_guanzhu).performClick();
		Ui.until(() -> followed(found, "蓝色海洋p18a"));
		// the server keeps it: a new search shows the follow
		ListView again = search(a, "蓝色海洋p18");
		Ui.until(() -> again.getAdapter().getCount() == 1 && followed(again, "蓝色海洋p18a"));

		// a column's "more" opens its full list
		a.onBackPressed();
		View header = null;
		// The loop stops at the first row whose column-name view shows that title; only header
		// rows have that view.
		for (int i = 0; header == null; i++) {
			View row = columns.getAdapter().getView(i, null, columns);
			if (row.findViewById(R.id.tv_tuijian_lanmu_name) != null
					&& ((TextView) row.findViewById(R.id.tv_tuijian_lanmu_name)).getText().toString().equals("新人报到"))
				header = row;
		}
		header.findViewById(R.id.ll_tuijian_lanmu_more).performClick();
		// The more click starts the detail screen. Its intent is replayed into
		// TuiJian2DetailActivity, whose title is the column name.
		Intent more = shadowOf(a).getNextStartedActivity();
		TuiJian2DetailActivity detail = Robolectric.buildActivity(TuiJian2DetailActivity.class, more).setup().get();
		assertEquals("新人报到", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
		ListView all = ((PullToRefreshListView) detail.findViewById(R.id.lv_tuijian_detail)).getRefreshableView();
		// The full list shows the follow made earlier from the search results.
		Ui.until(() -> row(all, "深蓝海洋p18c") != null && followed(all, "蓝色海洋p18a"));
		row(all, "深蓝海洋p18c").findViewById(R.id.rl_tuijian_num_1_guanzhu).performClick();
		Ui.until(() -> followed(all, "深蓝海洋p18c"));
	}


	@Test
	public void pullingTheResultsLoadsTheNextPage() throws InterruptedException {
		// Creates 21 accounts with suffixes 0 to 20 and eleven-digit numbers ending 10+i. The 2 ms
		// sleep keeps any two from being created in the same millisecond.
		for (int i = 0; i < 21; i++) {
			Accounts.login("139180001" + (10 + i), "翻页p18n" + i, CommonFunctions.getMD5String(Accounts.PASSWORD));
			Thread.sleep(2);
		}
		// The viewer's nickname does not contain the search text, so the results count only the 21
		// accounts.
		SignIn.as(context, "13918000011", "翻书p18");
		TuiJian2Activity a = Robolectric.buildActivity(TuiJian2Activity.class).setup().get();
		ListView found = search(a, "翻页p18n");
		// The first page holds 20 of the 21 matches. Pulling loads the rest, and the account made
		// first, index 0, appears only after the pull.
		Ui.until(() -> found.getAdapter().getCount() == 20);
		Ui.pullDown(a.findViewById(R.id.lv_tuijian_sousuo), 600);
		Ui.until(() -> found.getAdapter().getCount() == 21 && row(found, "翻页p18n0") != null);
	}

	@Test
	public void searchWithNoMatchShowsTheNotFoundRow() {
		SignIn.as(context, "13918000010", "找不到p18");
		TuiJian2Activity a = Robolectric.buildActivity(TuiJian2Activity.class).setup().get();
		ListView found = search(a, "无此人p18zz");
		// A search with no match still yields one row, the not-found row, whose text repeats the
		// query.
		Ui.until(() -> found.getAdapter().getCount() == 1);
		View row = found.getAdapter().getView(0, null, found);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ll_tuijian_num_1_notfound).getVisibility());
		assertTrue(((TextView) row.findViewById(R.id.tv_notfound)).getText().toString().contains("无此人p18zz"));
	}
}
