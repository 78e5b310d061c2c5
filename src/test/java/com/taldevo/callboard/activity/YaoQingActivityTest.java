/*
 * Tests the invitation screen across its contacts tab and the tabs tagged 102 and 103. A
 * ContentProvider registered under the contacts authority supplies the address book. setUp starts
 * Sms.listen(), so share lines can later be found by prefix through Sms.line. Selecting entries
 * updates the count in the invite button label. Each invitation is checked either as an outgoing
 * SENDTO intent or as a logged share line holding the recipients, title and link.
 */
package com.taldevo.callboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bt.liankouyu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.AppTestRunner;
import standin.server.StandIns;
import testsupport.SignIn;
import testsupport.Sms;
import testsupport.Ui;

@RunWith(AppTestRunner.class)
public class YaoQingActivityTest {

	/** The device's address book: two people with a phone number each. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Returns the same two rows for any query and ignores selection and order. addRow
			// throws if the caller's projection does not have exactly four columns, since the
			// values are matched to columns by position.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { "王小二", "13800000001", 0L, 1L });
			c.addRow(new Object[] { "李四", "13800000002", 0L, 2L });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Writes to this address book change nothing and report no rows.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		StandIns.start();
		Sms.listen();
	}


	@Test
	public void invitesContactsBySmsSinaFriendsAndWeChat() {
		// Registered before the activity is built, so the screen's first contacts query reaches
		// the provider above.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		SignIn.as(RuntimeEnvironment.getApplication(), "13918000200", "邀请人p18");
		YaoQingActivity a = Robolectric.buildActivity(YaoQingActivity.class).setup().get();
		ListView contacts = a.findViewById(R.id.lv_yq_listview);
		// Waits for both contacts and for the latest dialog to be dismissed before any row is
		// touched.
		Ui.until(() -> contacts.getAdapter().getCount() == 2 && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("李四", ((TextView) contacts.getAdapter().getView(1, null, contacts)
				.findViewById(R.id.tv_yq_item_name)).getText().toString());
		// Position 1 is the second contact, so the button shows a count of 1. The SENDTO intent
		// addresses that contact's number followed by a semicolon separator.
		contacts.performItemClick(null, 1, 1);
		Button invite = a.findViewById(R.id.btn_yq_yaoqing);
		assertEquals("邀请(1)", invite.getText().toString());
		invite.performClick();
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800000002;", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").endsWith("http://www.share.example/app/invite"));

		// Sina Weibo: sign in through the share SDK, then its friends are listed to mention
		Ui.tap(a.getWindow().getDecorView().findViewWithTag("102"));
		Ui.tap(a.findViewById(R.id.btn_yq_to_bangding));
		ListView weibo = a.findViewById(R.id.lv_weibo_listview);
		Ui.until(() -> weibo.getAdapter() != null && weibo.getAdapter().getCount() == 2);
		weibo.performItemClick(null, 0, 0);
		weibo.performItemClick(null, 1, 1);
		assertEquals("邀请(2)", ((Button) a.findViewById(R.id.btn_wb_yaoqing)).getText().toString());
		Ui.tap(a.findViewById(R.id.btn_wb_yaoqing));
		// The share result is polled for because it arrives asynchronously. The regex checks both
		// mentions, in selection order, ahead of the link and image.
		Ui.until(() -> Sms.line("[Share stand-in] SINA: ") != null);
		assertTrue(Sms.line("[Share stand-in] SINA: ").matches(
				".*: @sinafriend1 @sinafriend2 .*http://www.share.example/app/invite \\| http://www.share.example/images/share.png"));

		// WeChat: the invitation shared to a friend and to the moments, through the share SDK
		Ui.tap(a.getWindow().getDecorView().findViewWithTag("103"));
		// Both share targets are tapped before any wait. Only the second target's line is awaited,
		// and the first target's line is then read without polling.
		Ui.tap(a.findViewById(R.id.btn_yq_to_haoyou));
		Ui.tap(a.findViewById(R.id.btn_yq_to_pengyouquan));
		// Each line must begin with the string-resource title and a " | " separator, and must
		// contain the link framed by separators.
		String title = a.getString(R.string.来自陪我练口语的分享), link = " | http://www.share.example/app/invite | ";
		Ui.until(() -> Sms.line("[Share stand-in] WEIXIN_CIRCLE: ") != null);
		assertTrue(Sms.line("[Share stand-in] WEIXIN: ").startsWith("[Share stand-in] WEIXIN: " + title + " | "));
		assertTrue(Sms.line("[Share stand-in] WEIXIN: ").contains(link));
		assertTrue(Sms.line("[Share stand-in] WEIXIN_CIRCLE: ").startsWith("[Share stand-in] WEIXIN_CIRCLE: " + title + " | "));
		assertTrue(Sms.line("[Share stand-in] WEIXIN_CIRCLE: ").contains(link));
	}
}
