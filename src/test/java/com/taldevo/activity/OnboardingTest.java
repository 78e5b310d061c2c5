/*
 * Drives the profile screen a new user fills in after registering, then the tag picker, under
 * Robolectric, and reads the user back from the server to check what was sent. Each test signs a
 * new account in through SignIn and opens EnglishInfoActivity with the "Re" extra set to true. It
 * fills the screen by clicks and waits for the screen to finish before fetching the server's
 * UserInfo with Screens.detail. The first test uses the device's located place and a recorded
 * voice, then goes on to SeleRemark. The second picks the place through the country, province and
 * city list screens and records nothing.
 */
package com.taldevo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bt.liankouyu.R;
import com.taldevo.model.Register;
import com.taldevo.model.Static;
import com.taldevo.weibo.bean.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;


import standin.AppTestRunner;
import testsupport.Media;
import testsupport.Screens;
import testsupport.SignIn;

/** The English profile a new user fills in after registering, then the tags. */
@RunWith(AppTestRunner.class)
public class OnboardingTest {
	Application app;

	@Before
	public void setUp() {
		app = Screens.fresh();
		// Called before every test in this class; only the first test records, by holding the
		// voice button.
		Media.microphone();
	}

	@Test
	public void aNewUserGivesLocationLevelTargetVoiceAndTagsAndTheServerHoldsThem() {
		Register me = SignIn.as(app, "1391000000101", "onboard1");
		// The device's place is set before the screen is built, and the location field is then
		// expected to show the short forms "广东|深圳", without the province and city suffixes.
		Screens.place(22.54, 114.06, "广东省", "深圳市");
		EnglishInfoActivity info = Robolectric.buildActivity(EnglishInfoActivity.class,
				new Intent(app, EnglishInfoActivity.class).putExtra("Re", true)).setup().get();
		TextView location = (TextView) info.findViewById(R.id.location);
		Screens.waitFor(() -> location.getText().toString().equals("广东|深圳"));
		info.findViewById(R.id.ib_selflev).performClick();
		// The second level chip is stored at the server as level 3 (checked below), so chip index
		// and stored level differ by one; the third target chip is stored as 3 and labelled "托福".
		info.findViewById(R.id.tv_lev_2).performClick();
		info.findViewById(R.id.ib_target).performClick();
		info.findViewById(R.id.tv_target_3).performClick();
		assertEquals("托福", ((TextView) info.findViewById(R.id.ib_target)).getText().toString());
		// A 3500 ms hold on the record button makes a voice clip; ll_yuying turning visible is the
		// sign that the clip was kept.
		Screens.hold(info.findViewById(R.id.ib_luying), 3500);
		Screens.waitFor(() -> info.findViewById(R.id.ll_yuying).getVisibility() == View.VISIBLE);
		Screens.click(info, "下一步");
		// Waiting until the screen finishes makes sure the submit is complete before the server
		// copy is read.
		Screens.waitFor(info::isFinishing);

		UserInfo server = Screens.detail(me._id);
		// For the located Guangdong/Shenzhen place, the server is expected to hold nation 1,
		// province 4 and city 5.
		assertEquals(1, server.getNationID());
		assertEquals(4, server.getProvinceID());
		assertEquals(5, server.getCityID());
		assertEquals(3, server.getSelfLevel());
		assertEquals(3, server.getTarget());
		assertTrue(server.getSoundSize() > 0);
		// The local Register record is expected to carry the same sound size and introduction
		// reference as the server.
		assertEquals(me.soundsize, server.getSoundSize());
		assertEquals(me.selfintroduction, server.getSelfIntroduction());
		assertFalse(me.selfintroduction.isEmpty());

		// Then the tags: two of the chips and one of the user's own.
		SeleRemark tags = Screens.next(SeleRemark.class).get();
		// During onboarding, the tag screen hides its left button.
		assertEquals(View.GONE, tags.findViewById(R.id.leftbtn).getVisibility());
		Screens.click(tags, "学生党");
		Screens.click(tags, "旅游");
		((EditText) tags.findViewById(R.id.edittext)).setText("Java8");
		// addRemark is called directly with a null view, and takes the typed text from the edit
		// field.
		tags.addRemark(null);
		Screens.click(tags, "保存");
		Screens.waitFor(tags::isFinishing);
		// Tags are joined by commas in the order they were chosen, with the user's own tag last.
		assertEquals("学生党,旅游,Java8", Screens.detail(me._id).getTag());
		assertEquals(1, me.isguide);
	}

	@Test
	public void aPlacePickedFromTheShippedListsIsHandedBackAndSent() {
		Register me = SignIn.as(app, "1391000000102", "onboard2");
		ActivityController<EnglishInfoActivity> screen = Robolectric.buildActivity(EnglishInfoActivity.class,
				new Intent(app, EnglishInfoActivity.class).putExtra("Re", true)).setup();
		EnglishInfoActivity info = screen.get();
		info.findViewById(R.id.ll_city).performClick();
		CountryActivity country = Screens.next(CountryActivity.class).get();
		// The shipped lists are expected to hold 6 countries, 8 provinces for China and 2 cities
		// for the province.
		assertEquals(6, ((ListView) country.findViewById(R.id.listview)).getCount());
		Screens.click(country, "中国");
		ProvinceActivity province = Screens.next(ProvinceActivity.class).get();
		assertEquals(8, ((ListView) province.findViewById(R.id.listview)).getCount());
		Screens.click(province, "江苏省");
		CityActivity city = Screens.next(CityActivity.class).get();
		assertEquals(2, ((ListView) city.findViewById(R.id.listview)).getCount());
		Screens.click(city, "苏州市");
		// Picking a city finishes the city screen at once and stores {nation, province, city} =
		// {1, 5, 8}, which Static.getLocation returns.
		assertTrue(city.isFinishing());
		assertArrayEquals(new int[] { 1, 5, 8 }, Static.getLocation(app));

		// Pausing and resuming makes the profile screen read the stored place again; a picked
		// place shows its full names, "江苏省|苏州市", unlike the located one.
		screen.pause().resume();
		assertEquals("江苏省|苏州市", ((TextView) info.findViewById(R.id.location)).getText().toString());
		Screens.click(info, "下一步");
		Screens.waitFor(info::isFinishing);
		UserInfo server = Screens.detail(me._id);
		assertArrayEquals(new int[] { 1, 5, 8 },
				new int[] { server.getNationID(), server.getProvinceID(), server.getCityID() });
		assertEquals(8, me.cityid);
		// Nothing recorded: no voice is sent.
		assertEquals("", server.getSelfIntroduction());
	}
}
