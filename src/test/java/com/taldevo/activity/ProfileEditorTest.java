/*
 * Exercises EditingActivity, the profile editor, and each screen it opens, checking both the shown
 * field and the server's copy after each change. open() signs a user in and spoils the local
 * nickname. It then builds the editor and waits until the editor shows the server's nickname, so
 * later reads reflect what the server holds. Child screens are reached with Screens.next. back()
 * waits for the child to finish, then pauses and resumes the editor so that it refreshes its
 * fields. The fields me and editor are shared by the helpers and set by open(), which each test
 * calls first.
 */
package com.taldevo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bt.liankouyu.R;
import com.taldevo.common.SendPost;
import com.taldevo.im.ImageHelper;
import com.taldevo.model.Register;
import com.taldevo.model.Static;
import com.taldevo.mywidget.LineBreakLayout;
import com.taldevo.weibo.bean.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

import standin.AppTestRunner;
import testsupport.Media;
import testsupport.Screens;
import testsupport.SignIn;
import testsupport.Ui;

/** The profile editor (from the personal space) and the screens it opens. */
@RunWith(AppTestRunner.class)
public class ProfileEditorTest {
	Application app;
	Register me;
	/**
	 * Set by open(); shown(), back() and birthday() all read it, so they need open() to have run.
	 */
	ActivityController<EditingActivity> editor;

	@Before
	public void setUp() {
		app = Screens.fresh();
	}

	/** The signed-in user's editor, once it has the server's profile. */
	EditingActivity open(String phone, String nick) {
		me = SignIn.as(app, phone, nick);
		// The nickname differs from the server's, so the wait below passes only once the editor
		// has loaded the server's profile, not the phone's copy.
		me.nickname = "stale"; // the phone's copy is older than the server's
		editor = Robolectric.buildActivity(EditingActivity.class).setup();
		Screens.waitFor(() -> shown(R.id.nickname).equals(nick));
		return editor.get();
	}

	String shown(int id) {
		return ((TextView) editor.get().findViewById(id)).getText().toString();
	}

	/** Back on the editor from a screen it opened. */
	void back(Activity child) {
		Screens.waitFor(child::isFinishing);
		// Pause then resume stands in for returning to the editor, which refreshes its shown
		// fields on resume.
		editor.pause().resume();
	}

	/**
	 * Opens the birthday row, sets the picker and confirms it. The month is zero-based, as in
	 * DatePicker, so (1992, 1, 9) is shown as "1992年02月09日". The picker is returned so that
	 * callers can read the date it actually kept.
	 */
	DatePickerDialog birthday(int year, int month, int day) {
		Screens.click(editor.get(), "生日");
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.getDatePicker().updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return picker;
	}

	@Test
	public void sexBirthdayLevelAndTargetAreSavedAndShown() {
		EditingActivity e = open("1391000000201", "editor1");
		Screens.click(e, "性别");
		// Choosing "女" is expected to be stored at the server as sex 2.
		Screens.click(e, "女");
		Screens.waitFor(() -> shown(R.id.sex).equals("女"));
		birthday(1992, 1, 9);
		Screens.waitFor(() -> shown(R.id.birthday).equals("1992年02月09日"));
		Screens.click(e, "英语水平");
		// This level text is expected to be stored as self level 3, and "CET6" as target 5.
		Screens.click(e, "能很流畅的用英语交流");
		Screens.waitFor(() -> shown(R.id.selfLev).equals("能很流畅的用英语交流"));
		Screens.click(e, "学习目标");
		Screens.click(e, "CET6");
		Screens.waitFor(() -> shown(R.id.target).equals("CET6"));

		UserInfo server = Screens.detail(me._id);
		assertEquals(2, server.getSex());
		assertEquals("1992年02月09日", server.getBirthdayString());
		assertEquals(3, server.getSelfLevel());
		assertEquals(5, server.getTarget());
	}

	@Test
	public void aBirthdayInTheFutureCannotBePicked() {
		EditingActivity e = open("1391000000202", "editor2");
		Calendar today = Calendar.getInstance();
		// Asks for 1 January of next year; the test expects the picker to keep today's year, and
		// the field and the server to get today's date.
		DatePickerDialog picker = birthday(today.get(Calendar.YEAR) + 1, 0, 1);
		assertEquals(today.get(Calendar.YEAR), picker.getDatePicker().getYear());
		// Calendar.MONTH is zero-based, hence the +1: 5 March becomes "年03月05日" after the year,
		// with the month and day padded to two digits.
		String date = String.format("%d年%02d月%02d日", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
				today.get(Calendar.DAY_OF_MONTH));
		Screens.waitFor(() -> shown(R.id.birthday).equals(date));
		assertEquals(date, Screens.detail(me._id).getBirthdayString());
	}

	@Test
	public void nicknameWeChatOccupationAndSchoolAreEditedOnTheirScreens() {
		EditingActivity e = open("1391000000203", "editor3");
		Screens.click(e, "昵称");
		EditActivity nick = Screens.next(EditActivity.class).get();
		EditText name = (EditText) nick.findViewById(R.id.edit);
		assertEquals("editor3", name.getText().toString());
		// A nickname with a space is refused with the achi_word5 toast and the screen stays open;
		// only then is a valid name saved.
		name.setText("有 空格");
		Screens.click(nick, "保存");
		assertEquals(nick.getString(R.string.achi_word5), ShadowToast.getTextOfLatestToast());
		name.setText("editor3b");
		Screens.click(nick, "保存");
		back(nick);
		assertEquals("editor3b", shown(R.id.nickname));

		Screens.click(e, "微信号");
		EditWeiChat weChat = Screens.next(EditWeiChat.class).get();
		((EditText) weChat.findViewById(R.id.edit_weixinchat)).setText("wx_editor3");
		Screens.click(weChat, "保存");
		back(weChat);
		assertEquals("wx_editor3", shown(R.id.weixinnumber));

		Screens.click(e, "职业");
		OccupationActivity job = Screens.next(OccupationActivity.class).get();
		// Choosing an occupation finishes its screen directly, with no save button.
		Screens.click(job, "教师");
		back(job);
		assertEquals("教师", shown(R.id.occupation));

		Screens.click(e, "学校");
		SchoolActivity school = Screens.next(SchoolActivity.class).get();
		((EditText) school.findViewById(R.id.textview)).setText("北京");
		ListView colleges = (ListView) school.findViewById(R.id.listview);
		Screens.waitFor(() -> colleges.getCount() == 2 && Screens.text(colleges, "北京外国语大学") != null);
		Screens.click(school, "北京外国语大学");
		back(school);
		assertEquals("北京外国语大学", shown(R.id.school));

		UserInfo server = Screens.detail(me._id);
		assertEquals("editor3b", server.getNickName());
		assertEquals("wx_editor3", server.getWeiXinNumber());
		assertEquals("教师", server.getJobName());
		assertEquals("北京外国语大学", server.getCollegeName());
	}

	@Test
	public void thePlaceIsANationOrAProvinceAndCityPickedOrLocated() {
		EditingActivity e = open("1391000000204", "editor4");
		Screens.click(e, "所在地");
		CountryActivity country = Screens.next(CountryActivity.class).get();
		// Picking a nation other than China ends the pick on the country screen: the place shows
		// the nation name alone, and the nation ID stored is 6.
		Screens.click(country, "日本");
		back(country);
		assertEquals("日本", shown(R.id.city));
		assertEquals(6, Screens.detail(me._id).getNationID());

		Screens.click(e, "所在地");
		// China leads on to the province and city screens; Zhejiang/Ningbo is expected to be
		// stored as 1, 6 and 10.
		Screens.click(Screens.next(CountryActivity.class).get(), "中国");
		Screens.click(Screens.next(ProvinceActivity.class).get(), "浙江省");
		CityActivity city = Screens.next(CityActivity.class).get();
		Screens.click(city, "宁波市");
		back(city);
		assertEquals("浙江省|宁波市", shown(R.id.city));
		UserInfo server = Screens.detail(me._id);
		assertEquals(1, server.getNationID());
		assertEquals(6, server.getProvinceID());
		assertEquals(10, server.getCityID());

		// Without the device's place the province list has nothing to confirm.
		Screens.click(e, "所在地");
		Screens.click(Screens.next(CountryActivity.class).get(), "中国");
		ProvinceActivity unlocated = Screens.next(ProvinceActivity.class).get();
		// The latest dialog is kept so the assertion can show that tapping the location row opened
		// no new dialog.
		Dialog before = ShadowDialog.getLatestDialog();
		// Ui.text reads whatever the location row shows at that moment.
		Screens.click(unlocated, Ui.text(unlocated, R.id.location)); // still locating, or failed
		assertSame(before, ShadowDialog.getLatestDialog()); // no wait while saving
		// Closed without a pick, so the next pick starts again from the country screen.
		unlocated.finish();

		// The province list offers the device's place.
		Screens.place(30.57, 104.07, "四川省", "成都市");
		Screens.click(e, "所在地");
		Screens.click(Screens.next(CountryActivity.class).get(), "中国");
		ProvinceActivity province = Screens.next(ProvinceActivity.class).get();
		TextView located = (TextView) province.findViewById(R.id.location);
		Screens.waitFor(() -> located.getText().toString().equals("四川|成都"));
		// Tapping the located row saves the place directly; Sichuan/Chengdu is expected as city
		// 11.
		Screens.click(province, "四川|成都");
		back(province);
		assertEquals("四川省|成都市", shown(R.id.city));
		assertEquals(11, Screens.detail(me._id).getCityID());
	}

	@Test
	public void tagsAreChosenAndShownOnTheCard() {
		EditingActivity e = open("1391000000205", "editor5");
		Screens.click(e, "我的标签");
		SeleRemark tags = Screens.next(SeleRemark.class).get();
		// Opened from the editor, the tag screen's title reads "我的标签"; it is confirmed with "完成"
		// here, but with "保存" during onboarding.
		assertEquals("我的标签", ((TextView) tags.findViewById(R.id.tvSelf)).getText().toString());
		Screens.click(tags, "音乐");
		Screens.click(tags, "电影");
		Screens.click(tags, "完成");
		back(tags);
		assertEquals("音乐,电影", shown(R.id.remark));
		assertEquals("音乐,电影", Screens.detail(me._id).getTag());

		Screens.click(e, "我的名片");
		// The card opens as a dialog whose remark_my layout holds one chip per tag, in the saved
		// order.
		LineBreakLayout chips = (LineBreakLayout) ShadowDialog.getLatestDialog().findViewById(R.id.remark_my);
		assertEquals(2, chips.getChildCount());
		assertEquals("电影", ((TextView) chips.getChildAt(1).findViewById(R.id.textview)).getText().toString());
	}

	@Test
	public void atMostEightTagsOfLettersDigitsOrChineseUpToEightLong() {
		open("1391000000206", "editor6");
		// SeleRemark is built directly here; open() is still needed to have a signed-in user.
		SeleRemark tags = Robolectric.buildActivity(SeleRemark.class).setup().get();
		LineBreakLayout mine = (LineBreakLayout) tags.findViewById(R.id.remark_my);
		EditText own = (EditText) tags.findViewById(R.id.edittext);
		// A comma, a space and a nine-character tag each bring the same toast, and none of them
		// adds a chip.
		for (String bad : new String[] { "a,b", "有 空格", "九个字的标签太长了" }) {
			own.setText(bad);
			Screens.click(tags, "添加");
			assertEquals(tags.getString(R.string.输入的文本应为中文英文或者数字), ShadowToast.getTextOfLatestToast());
		}
		assertEquals(0, mine.getChildCount());
		// Exactly eight characters is accepted, and it becomes the first chip.
		own.setText("八个字的标签正好");
		Screens.click(tags, "添加");
		// After the user's own tag, seven preset chips fit; the eighth click, on "电影", is refused
		// with the limit toast, so the count stays at 8.
		for (String chip : new String[] { "学生党", "上班族", "预备留学", "留学生", "老外", "在海外", "音乐", "电影" })
			Screens.click(tags, chip);
		assertEquals(8, mine.getChildCount());
		assertEquals(tags.getString(R.string.最多可设8个标签喔), ShadowToast.getTextOfLatestToast());
		assertEquals("八个字的标签正好", mine.getChildAt(0).getTag());
		// Taking one off makes room again.
		mine.getChildAt(0).performClick();
		Screens.click(tags, "电影");
		assertEquals(8, mine.getChildCount());
	}

	@Test
	public void aNewHeadPhotoIsUploadedAndShownFullSize() {
		EditingActivity e = open("1391000000207", "editor7");
		Screens.click(e, "头像");
		Screens.click(e, "拍照");
		// Screens.camera returns a 200×150 single-colour picture as the camera result.
		Screens.camera(e, Color.rgb(30, 160, 90), 200, 150);
		BindPhotoActivity bind = Screens.next(BindPhotoActivity.class).get();
		// The bind screen is told that it was opened from the editor.
		assertEquals("Editing", bind.getIntent().getStringExtra("class_type"));
		Screens.click(bind, "使用照片");
		back(bind);
		assertTrue(me.photo.startsWith("http://"));
		assertEquals(me.photo, Screens.detail(me._id).getPhoto());
		// The uploaded picture is downloaded again; a width of 200 shows it was stored at full
		// size.
		byte[] stored = SendPost.getPropelPicByte(me.photo);
		assertEquals(200, SendPost.getBitmap(stored).getWidth());

		// The viewer shows the photo full size, and keeps it.
		String id = ImageHelper.getMD5String(me.photo);
		PhotoActivity viewer = Robolectric.buildActivity(PhotoActivity.class,
				new Intent(app, PhotoActivity.class).putExtra("id", id).putExtra("photo", me.photo)).setup().get();
		// The progress bar going away marks the end of the load.
		Screens.waitFor(() -> viewer.findViewById(R.id.probar).getVisibility() != View.VISIBLE);
		assertEquals(stored.length, new File(Static.maxphotoPath + id).length());
		ImageView shown = (ImageView) viewer.findViewById(R.id.myImageView1);
		assertEquals(200, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
		// A tap on the image closes the viewer.
		viewer.findViewById(R.id.myImageView1).performClick();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void aVoiceIntroductionIsRecordedPlayedAndUploaded() {
		Media.microphone();
		EditingActivity e = open("1391000000208", "editor8");
		Screens.click(e, "语音介绍");
		SelfIntroduction intro = Screens.next(SelfIntroduction.class).get();
		// Holding the record button for 3500 ms records a clip; the record area then holds a
		// single bubble.
		Screens.hold(intro.findViewById(R.id.luyin_btn), 3500);
		ViewGroup bubble = (ViewGroup) intro.findViewById(R.id.yuyin_record);
		Screens.waitFor(() -> bubble.getChildCount() == 1);
		String time = ((TextView) bubble.findViewById(R.id.speakTime)).getText().toString();
		// A tap on the bubble plays the clip.
		bubble.findViewById(R.id.qipao).performClick();
		Screens.click(intro, "完成");
		back(intro);
		UserInfo server = Screens.detail(me._id);
		assertEquals(me.selfintroduction, server.getSelfIntroduction());
		assertTrue(server.getSoundSize() > 0);
		// The shown time is the sound size followed by two apostrophes; for example, a size of 3
		// shows as "3''".
		assertEquals(server.getSoundSize() + "''", time);
		byte[] kept = SendPost.getYuyinByte(me.selfintroduction, me._id);
		// The kept local file, named by the MD5 of the introduction reference under
		// Static.selfIntroPath, has the same length as the server's bytes.
		assertEquals(kept.length, new File(Static.selfIntroPath + ImageHelper.getMD5String(me.selfintroduction)).length());

		// Opened again, it shows the kept introduction; an unchanged one is not sent again.
		SelfIntroduction again = Robolectric.buildActivity(SelfIntroduction.class).setup().get();
		assertEquals(time, ((TextView) again.findViewById(R.id.speakTime)).getText().toString());
		Screens.click(again, "完成");
		assertEquals(again.getString(R.string.未做任何修改), ShadowToast.getTextOfLatestToast());
	}
}
