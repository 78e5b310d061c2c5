/*
 * Drives the new-post screen, ActNewShare, from end to end. Pictures put in the device MediaStore
 * are chosen through the album and picture screens, a voice is recorded, and a place is picked on
 * the map from a set GPS fix. The sent post is then checked through the Api and in the poster's
 * feed. A second user finds the post, follows the poster from the post's space, views a full
 * picture and plays the voice. Other tests forward a recommended post, and post a camera photo
 * after closing the map without a place. Results between separately built screens are handed on by
 * hand with receiveResult.
 */
package com.taldevo.weibo.activity;

import static com.taldevo.weibo.activity.WeiBoFeedTest.inTab;
import static com.taldevo.weibo.activity.WeiBoFeedTest.next;
import static com.taldevo.weibo.activity.WeiBoFeedTest.rows;
import static com.taldevo.weibo.activity.WeiBoFeedTest.text;
import static com.taldevo.weibo.activity.WeiBoFeedTest.waitRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.bt.liankouyu.R;
import com.taldevo.gallery.ActImageList;
import com.taldevo.gallery.ActPhptoGallery;
import com.taldevo.model.Register;
import com.taldevo.model.Static;
import com.taldevo.table.ZActMore;
import com.taldevo.weibo.bean.WeiBoInfo;
import com.taldevo.weibo.widget.PhotoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import standin.AppTestRunner;
import standin.server.StandIns;
import testsupport.Api;
import testsupport.Ui;
import testsupport.Media;
import testsupport.SignIn;

/** A new post with images from the gallery, a voice and a place; what another user sees of it. */
@RunWith(AppTestRunner.class)
public class NewShareTest {
	Application app;

	@Before
	public void setUp() {
		StandIns.start();
		app = RuntimeEnvironment.getApplication();
		WeiBoFeedTest.launch();
	}

	/** The device's pictures, as its MediaStore lists them: count JPEGs taken with the camera. */
	public static void photos(Application app, int count) throws IOException {
		// Each picture is first inserted as a MediaStore row. Its file path is then read back from
		// the row's DATA column, and the JPEG bytes are written there.
		for (int i = 0; i < count; i++) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + i + ".jpg");
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
			android.net.Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			android.database.Cursor one = app.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			one.moveToFirst();
			File file = new File(one.getString(0));
			one.close();
			// The DCIM/Camera folder may not exist yet.
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				// Width 80 + i, height 60, and a grey that lightens with i. Picture 0 is 80 wide
				// in 0xFF202020 and picture 2 is 82 wide in 0xFF606060, so the pictures can be
				// told apart by width.
				out.write(Media.jpeg(80 + i, 60, 0xFF000000 | (0x202020 * (i + 1))));
			}
		}
	}

	/** The device is at Tian'anmen, Beijing. */
	static void inBeijing(Application app) {
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Enables the GPS provider and gives it a last known fix, stamped with the current time,
		// for the map screen to read.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9087);
		here.setLongitude(116.3975);
		here.setTime(System.currentTimeMillis());
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** Whether a PhotoView under view shows the picture file src. */
	static boolean shows(View view, String src) {
		// Searches depth first; a PhotoView ends its branch whether or not it matches.
		if (view instanceof PhotoView)
			return src.equals(((PhotoView) view).getImageSrc());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (shows(((ViewGroup) view).getChildAt(i), src))
					return true;
		return false;
	}

	static void later(long ms) {
		// Advances the main looper's clock by ms and runs the work that falls due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void postWithTwoGalleryImagesVoiceAndPlaceIsSeenAndHeardByAFollower() throws Exception {
		photos(app, 3);
		inBeijing(app);
		Register a = SignIn.as(app, "13916000001", "shareA1");
		ActPengyouquan feed = inTab(ActPengyouquan.class);
		// rightbtn on the feed starts the new-post screen.
		feed.findViewById(R.id.rightbtn).performClick();
		ActNewShare share = next(feed, ActNewShare.class);
		((EditText) share.findViewById(R.id.et_content)).setText("my day");

		// two pictures from the gallery (更多 shows it): the album, then the pictures in it
		Ui.click(share, "更多");
		Ui.tap(share.findViewById(R.id.ll_tu));
		// The gallery start is looked for only after letting 200 ms of delayed main-thread work
		// run.
		later(200);
		ActPhptoGallery albums = next(share, ActPhptoGallery.class);
		GridView folders = (GridView) albums.findViewById(R.id.gv_gallery);
		// All three pictures sit in DCIM/Camera, so there is one album.
		assertEquals(1, folders.getAdapter().getCount());
		folders.performItemClick(folders.getChildAt(0), 0, 0);
		ActImageList pictures = next(albums, ActImageList.class);
		GridView grid = (GridView) pictures.findViewById(R.id.gv_list);
		// Waits for the grid to lay out all three pictures, then picks the first and the third.
		Ui.until(() -> grid.getChildCount() == 3);
		grid.getChildAt(0).findViewById(R.id.image).performClick();
		grid.getChildAt(2).findViewById(R.id.image).performClick();
		pictures.findViewById(R.id.bt_ok).performClick();
		// Screens built separately do not pass results on by themselves. The picture list's result
		// goes to the albums screen, which then finishes and passes its own result to the post
		// screen.
		shadowOf(albums).receiveResult(pictures.getIntent(), shadowOf(pictures).getResultCode(),
				shadowOf(pictures).getResultIntent());
		assertTrue(albums.isFinishing());
		shadowOf(share).receiveResult(albums.getIntent(), shadowOf(albums).getResultCode(),
				shadowOf(albums).getResultIntent());
		// Pauses, stops and destroys the finished picture and album screens.
		WeiBoFeedTest.endFinished();
		GridView chosen = (GridView) share.findViewById(R.id.noScrollgridview);
		assertEquals(2, chosen.getAdapter().getCount());

		// a voice: tap to record, tap the same button, still shown, to stop
		Media.microphone();
		View record = share.findViewById(R.id.bt_record);
		Ui.tap(record);
		// The recording timer counts in seconds, and stopping at 2 gives the 2'' voice checked
		// below.
		Ui.until(() -> text(share.getWindow().getDecorView(), R.id.tv_time_time).equals("2"));
		Ui.tap(record);
		Ui.until(() -> share.findViewById(R.id.re_play).isShown());
		assertEquals("2''", text(share.getWindow().getDecorView(), R.id.re_play_text));

		// the place, picked on the map
		share.findViewById(R.id.ll_address).performClick();
		BaiduLocationActivity map = next(share, BaiduLocationActivity.class);
		// Waits for the map screen to name the place at the set fix.
		Ui.until(() -> text(map.getWindow().getDecorView(), R.id.tv).contains("天安门"));
		map.findViewById(R.id.tv_ok).performClick();
		// tv_ok stores in Static the choice to attach the place.
		assertTrue(Static.getIsAddress(app));
		shadowOf(share).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		assertTrue(text(share.getWindow().getDecorView(), R.id.tv_address).contains("天安门"));

		share.findViewById(R.id.bt_send).performClick();
		Ui.until(share::isFinishing);
		// The post screen finishes with OK set to 1 in its result.
		assertEquals(1, shadowOf(share).getResultIntent().getIntExtra("OK", 0));
		// The post is read back from the server, and Data[0] is A's only post.
		WeiBoInfo sent = Api.call(app, "Api/WeiBo/List", WeiBoInfo[].class, "UserID", a._id, "time", 0L).Data[0];
		assertEquals("my day", sent.Content);
		assertFalse(sent.Sound.isEmpty());
		assertTrue(sent.SoundSize > 0);
		// Handing the result to the feed makes it show the new post with both pictures and a time
		// line that begins with the place.
		shadowOf(feed).receiveResult(share.getIntent(), shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
		View mine = waitRow(rows(feed, R.id.weibolist_listView), R.id.weibolistcell_content, "my day");
		assertEquals(2, ((GridView) mine.findViewById(R.id.weibolistcell_imagelist)).getAdapter().getCount());
		assertTrue(text(mine, R.id.weibolistcell_sendtime).startsWith("北京"));

		// B finds the post in the square, follows A from A's space, and then has it in the feed
		Register b = SignIn.as(app, "13916000002", "shareB1");
		ZActMore more = inTab(ZActMore.class);
		more.onClick(more.findViewById(R.id.re_yonghu));
		WeiBoListActivity square = next(more, WeiBoListActivity.class);
		// Tapping the author's photo on the row opens the author's space.
		waitRow(rows(square, R.id.weibolist_listView), R.id.weibolistcell_content, "my day")
				.findViewById(R.id.weibolistcell_photo).performClick();
		GeRenKongJianActivity space = next(square, GeRenKongJianActivity.class);
		View decor = space.getWindow().getDecorView();
		// Waits until B is shown as not following and A's post count reads 1.
		Ui.until(() -> text(decor, R.id.tv_grkj_bottom_guanzhu).equals("关注")
				&& text(decor, R.id.tv_grkj_dongtaishu).equals("1"));
		space.findViewById(R.id.ll_grkj_bottom_guanzhu).performClick();
		Ui.until(() -> text(decor, R.id.tv_grkj_bottom_guanzhu).equals("已关注"));
		assertEquals("1", text(decor, R.id.tv_grkj_fensishu));

		ActPengyouquan feedB = inTab(ActPengyouquan.class);
		View post = waitRow(rows(feedB, R.id.weibolist_listView), R.id.weibolistcell_content, "my day");
		GridView thumbs = (GridView) post.findViewById(R.id.weibolistcell_imagelist);
		// The second thumbnail counts as ready once its bitmap is 60 high, the height of every
		// picture photos makes.
		Ui.until(() -> thumbs.getChildCount() == 2 && ((ImageView) thumbs.getChildAt(1)).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) thumbs.getChildAt(1)).getDrawable()).getBitmap().getHeight() == 60);
		thumbs.performItemClick(thumbs.getChildAt(1), 1, 0);
		ActPhoto viewer = next(feedB, ActPhoto.class);
		// The viewer's second source, joined to Static.photoPath, is the local path of the full
		// picture.
		String big = Static.photoPath + viewer.getIntent().getStringArrayListExtra(ActPhoto.INTENT_KEY_SRC_LIST).get(1);
		Ui.until(() -> shows(viewer.getWindow().getDecorView(), big));
		// 82 = 80 + 2 is the width photos gives picture 2, so the viewer holds that picture at
		// full size.
		assertEquals(82, BitmapFactory.decodeFile(big).getWidth());
		AtomicInteger played = new AtomicInteger();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
		post.findViewById(R.id.weibolistcell_sound).findViewById(R.id.voicebubble_root).performClick();
		// two seconds and a little at 16 kHz, 16 bits
		Ui.until(() -> played.get() >= 2 * 16000 * 2);

		// A finds B among the fans, from A's own space
		SignIn.as(app, "13916000001", "shareA1");
		more = inTab(ZActMore.class);
		more.onClick(more.findViewById(R.id.re_find_me));
		GeRenKongJianActivity own = next(more, GeRenKongJianActivity.class);
		// A's own space shows one fan, B, and tapping the count opens the fans list.
		Ui.until(() -> text(own.getWindow().getDecorView(), R.id.tv_grkj_fensishu).equals("1"));
		own.getWindow().getDecorView().findViewById(R.id.rl_grkj_fensishu).performClick();
		FenSiActivity fans = next(own, FenSiActivity.class);
		waitRow(rows(fans, R.id.lv_fensi), R.id.tv_fensi_name, "shareB1");
	}

	@Test
	public void aForwardOfARecommendedPostShowsTheOriginalAndIsListedOnIt() {
		SignIn.as(app, "13916000301", "fwdA1");
		// Board 4 holds a recommended post, found by its title text.
		WeiBoListActivity recommended = Robolectric.buildActivity(WeiBoListActivity.class,
				new Intent(app, WeiBoListActivity.class).putExtra("zhaduiid", 4L)).setup().get();
		View row = waitRow(rows(recommended, R.id.weibolist_listView), R.id.weibolistcell_daren_title, "英语说博客推荐");
		// The forward count button opens the new-post screen as a forward of that post.
		row.findViewById(R.id.weibolistcell_num_forwarded_ll).performClick();
		ActNewShare share = next(recommended, ActNewShare.class);
		assertEquals("@陪我练口语官方", text(share.getWindow().getDecorView(), R.id.forwarded_nickname));
		// A forward offers no picture option.
		assertFalse(share.findViewById(R.id.ll_tu).isShown());
		((EditText) share.findViewById(R.id.et_content)).setText("worth reading");
		share.findViewById(R.id.bt_send).performClick();
		Ui.until(share::isFinishing);

		ActPengyouquan feed = inTab(ActPengyouquan.class);
		// The forward shows in A's feed under the original author's nickname.
		View forward = waitRow(rows(feed, R.id.weibolist_listView), R.id.weibolistcell_content, "worth reading");
		assertEquals("@陪我练口语官方", text(forward, R.id.weibolistcell_forwarded_nickname));
		// Tapping the quoted original opens its detail.
		forward.findViewById(R.id.weibolistcell_forwarded).performClick();
		WeiBoDetailListWebActivity original = next(feed, WeiBoDetailListWebActivity.class);
		ListView rows = rows(original, R.id.wb_listView);
		waitRow(rows, R.id.weibodetaillistcell_forwarded_tv, "").findViewById(R.id.weibodetaillistcell_forwarded_tv)
				.performClick();
		// the post's page is tall: the forward is the row below it
		Ui.until(() -> rows.getAdapter().getCount() == 2);
		rows.setSelection(1);
		waitRow(rows, R.id.weibodetaillistcell_reply_list_content, "worth reading");
	}

	@Test
	public void aCameraPhotoIsPostedWithoutThePlaceClosedOnTheMap() throws Exception {
		inBeijing(app);
		// The place is switched on beforehand, so closing the map has to turn it off.
		Static.setIsAddress(app, true);
		SignIn.as(app, "13916000401", "placeA1");
		// The post goes to board 3, given through INTENT_KEY_ZHADUIID.
		ActNewShare share = Robolectric.buildActivity(ActNewShare.class,
				new Intent(app, ActNewShare.class).putExtra(ActNewShare.INTENT_KEY_ZHADUIID, 3L)).setup().get();
		// the camera writes its picture where the app asks (the app's photo folder exists after any use)
		new File(Static.photoPath).mkdirs();
		Ui.click(share, "更多");
		Ui.tap(share.findViewById(R.id.ll_pai));
		// The camera request may start later than the tap, so the test waits for it.
		Ui.until(() -> shadowOf(share).peekNextStartedActivity() != null);
		Intent camera = shadowOf(share).getNextStartedActivity();
		// The app asks a camera app to write its picture to EXTRA_OUTPUT. The test writes a 64 by
		// 64 JPEG there and answers RESULT_OK with no data intent.
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		Uri file = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(file.getPath())) {
			out.write(Media.jpeg(64, 64, 0xFF00FF00));
		}
		shadowOf(share).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(1, ((GridView) share.findViewById(R.id.noScrollgridview)).getAdapter().getCount());

		share.findViewById(R.id.ll_address).performClick();
		BaiduLocationActivity map = next(share, BaiduLocationActivity.class);
		Ui.until(() -> text(map.getWindow().getDecorView(), R.id.tv).contains("天安门"));
		// bt_close leaves the map without a place and turns the Static setting off.
		map.findViewById(R.id.bt_close).performClick();
		assertFalse(Static.getIsAddress(app));
		shadowOf(share).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		// The address line falls back to the 插入位置 prompt.
		assertEquals(app.getString(R.string.插入位置), text(share.getWindow().getDecorView(), R.id.tv_address));
		((EditText) share.findViewById(R.id.et_content)).setText("no place");
		share.findViewById(R.id.bt_send).performClick();
		Ui.until(share::isFinishing);
		WeiBoListActivity board = Robolectric.buildActivity(WeiBoListActivity.class,
				new Intent(app, WeiBoListActivity.class).putExtra("zhaduiid", 3L)).setup().get();
		View row = waitRow(rows(board, R.id.weibolist_listView), R.id.weibolistcell_content, "no place");
		// Without a place, the row's time line holds no '|'.
		assertFalse(text(row, R.id.weibolistcell_sendtime).contains("|"));
		assertEquals(1, ((GridView) row.findViewById(R.id.weibolistcell_imagelist)).getAdapter().getCount());
	}
}
