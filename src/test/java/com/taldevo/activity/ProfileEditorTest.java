package com.taldevo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import java.io.FileOutputStream;
import java.util.Calendar;

import standin.AppTestRunner;
import testsupport.Screens;
import testsupport.SignIn;

/** Issue 10: the profile editor (from the personal space) and the screens it opens. */
@RunWith(AppTestRunner.class)
public class ProfileEditorTest {
	Application app;
	Register me;
	ActivityController<EditingActivity> editor;

	@Before
	public void setUp() {
		app = Screens.fresh();
	}

	/** The signed-in user's editor, once it has the server's profile. */
	EditingActivity open(String phone, String nick) {
		me = SignIn.as(app, phone, nick);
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
		editor.pause().resume();
	}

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
		Screens.click(e, "女");
		Screens.waitFor(() -> shown(R.id.sex).equals("女"));
		birthday(1992, 1, 9);
		Screens.waitFor(() -> shown(R.id.birthday).equals("1992年02月09日"));
		Screens.click(e, "英语水平");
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
		DatePickerDialog picker = birthday(today.get(Calendar.YEAR) + 1, 0, 1);
		assertEquals(today.get(Calendar.YEAR), picker.getDatePicker().getYear());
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
		Screens.click(job, "教师");
		back(job);
		assertEquals("教师", shown(R.id.occupation));

		Screens.click(e, "学校");
		SchoolActivity school = Screens.next(SchoolActivity.class).get();
		((EditText) school.findViewById(R.id.textview)).setText("北京");
		ListView colleges = (ListView) school.findViewById(R.id.listview);
		Screens.waitFor(() -> colleges.getCount() == 2);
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
		Screens.click(country, "日本");
		back(country);
		assertEquals("日本", shown(R.id.city));
		assertEquals(6, Screens.detail(me._id).getNationID());

		Screens.click(e, "所在地");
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

		// The province list offers the device's place.
		Screens.place(30.57, 104.07, "四川省", "成都市");
		Screens.click(e, "所在地");
		Screens.click(Screens.next(CountryActivity.class).get(), "中国");
		ProvinceActivity province = Screens.next(ProvinceActivity.class).get();
		TextView located = (TextView) province.findViewById(R.id.location);
		Screens.waitFor(() -> located.getText().toString().equals("四川|成都"));
		Screens.click(province, "四川|成都");
		back(province);
		assertEquals("四川省|成都市", shown(R.id.city));
		assertEquals(11, Screens.detail(me._id).getCityID());
	}
}
