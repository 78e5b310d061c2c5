/*
 * Drives the post screen through the album list to the picture grid and checks the nine-picture
 * cap at two points. The post screen starts the album list, and a click on an album starts the
 * picture grid. The test then hands each result back by hand with receiveResult, because
 * Robolectric records started screens and their results but does not deliver them. Once nine
 * pictures are in the post grid, a further click on the picture button must show the refusal toast
 * and start no screen.
 */
package com.taldevo.gallery;

import static com.taldevo.weibo.activity.WeiBoFeedTest.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;

import com.bt.liankouyu.R;
import com.taldevo.weibo.activity.ActNewShare;
import com.taldevo.weibo.activity.NewShareTest;
import com.taldevo.weibo.activity.WeiBoFeedTest;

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

/** A rule of the photo picker: nine pictures at most for a post. */
@RunWith(AppTestRunner.class)
public class ActImageListTest {
	Application app;

	@Before
	public void setUp() {
		StandIns.start();
		app = RuntimeEnvironment.getApplication();
		WeiBoFeedTest.launch();
	}

	@Test
	public void aTenthPictureIsRefusedAndAPostWithNineOpensNoGallery() throws Exception {
		// Ten photos are put in place, one more than the cap, so the tenth click has a picture to
		// be refused.
		NewShareTest.photos(app, 10);
		SignIn.as(app, "13916000201", "nineA1");
		ActNewShare share = Robolectric.buildActivity(ActNewShare.class,
				new Intent(app, ActNewShare.class).putExtra(ActNewShare.INTENT_KEY_ZHADUIID, -1)).setup().get();
		share.findViewById(R.id.ll_tu).performClick();
		// Polls until the post screen has recorded a started activity, so that next has one to
		// pick up.
		Ui.until(() -> shadowOf(share).peekNextStartedActivity() != null);
		ActPhptoGallery albums = next(share, ActPhptoGallery.class);
		GridView folders = (GridView) albums.findViewById(R.id.gv_gallery);
		folders.performItemClick(folders.getChildAt(0), 0, 0);
		ActImageList pictures = next(albums, ActImageList.class);
		GridView grid = (GridView) pictures.findViewById(R.id.gv_list);
		Ui.until(() -> grid.getChildCount() == 10);
		// All ten pictures are clicked. The tenth must be refused with the toast, which leaves the
		// OK button reading 9.
		for (int i = 0; i < 10; i++)
			grid.getChildAt(i).findViewById(R.id.image).performClick();
		Ui.until(() -> app.getString(R.string.最多选择9张图片).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(app.getString(R.string.确定) + "(9)", ((Button) pictures.findViewById(R.id.bt_ok)).getText().toString());
		pictures.findViewById(R.id.bt_ok).performClick();
		// Results are passed back innermost first: the grid's result goes to the album screen,
		// then the album screen's result goes to the post screen.
		shadowOf(albums).receiveResult(pictures.getIntent(), shadowOf(pictures).getResultCode(),
				shadowOf(pictures).getResultIntent());
		shadowOf(share).receiveResult(albums.getIntent(), shadowOf(albums).getResultCode(),
				shadowOf(albums).getResultIntent());
		WeiBoFeedTest.endFinished();
		assertEquals(9, ((GridView) share.findViewById(R.id.noScrollgridview)).getAdapter().getCount());

		// Second click on the picture button, with nine already chosen. The screen must refuse
		// with a toast and, as the last assert checks, start nothing.
		share.findViewById(R.id.ll_tu).performClick();
		Ui.until(() -> app.getString(R.string.你选择图片已有九张_请点击图片删除几张哟_).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(share).peekNextStartedActivity());
	}
}
