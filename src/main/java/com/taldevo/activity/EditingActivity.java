/*
 * Shows and edits the signed-in user's profile, using the Register object that Static keeps as the
 * single shared copy. onCreate builds the views and at once asks the server for fresh user
 * details; those are copied into the Register, saved back through Static, and drawn by calling
 * onResume, which re-reads the Register and runs updateRegisterInfo. The sex, level, target and
 * birthday choices each send one key/value pair through postMes, which changes the matching
 * Register field only after the server answers with Result 0. Text fields and the location are
 * edited in other activities, and the photo is picked by camera or gallery and handed on to
 * BindPhotoActivity.
 */
package com.taldevo.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.common.DataBase;
import com.taldevo.gallery.ActPhptoGallery;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.im.ImageHelper;
import com.taldevo.model.Register;
import com.taldevo.model.Static;
import com.taldevo.mywidget.CardDialog;
import com.taldevo.mywidget.MyDatePickerDialog;
import com.taldevo.socket.tcp.HandlerEvent;
import com.taldevo.weibo.bean.UserInfo;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

import lky.view.ChooseBox;

import weibo.ImageUtils;

public class EditingActivity extends ZuniActivity {
	/**
	 * Local reference to the Register from Static. It is read again in onResume and findView, so
	 * edits saved through Static.setRegister show up here after the next refresh.
	 */
	private Register register;
	String[] strhead;
	String[] strsex;
	String[] strlevel;
	private ChooseBox cbHead;
	private ChooseBox cbSex;
	private ImageView imageView;
	private TextView nickname;
	private TextView sex;
	private TextView city;
	private TextView birthday;
	private TextView remark;
	private TextView weixinnumber;
	private TextView selfLev;
	private ChooseBox cbLevel;
	private TextView target;
	private ChooseBox cbTarget;
	private TextView school;
	private TextView occupation;
	private Dialog dialog;
	/**
	 * Parsed parts of the current birthday. month is 1-based here and is turned into the 0-based
	 * form only when the date picker is built.
	 */
	private int year = 1992;
	private int month = 2;
	private int day = 29;
	/**
	 * Birthday text as last drawn. onDateSet compares the picked date against it so that an
	 * unchanged date sends nothing.
	 */
	String strbirth = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before setContentView and findView so the flag is in place before any view work or
		// request begins.
		this.isCancelTranslation = true;
		strhead = new String[] {
				getResources().getString(R.string.拍照),
				getResources().getString(R.string.从相册选取) };
		strsex = new String[] { getResources().getString(R.string.男),
				getResources().getString(R.string.女) };
		setContentView(R.layout.edit_info);
		// Must run after setContentView, since every findViewById lookup needs the edit_info
		// layout inflated.
		findView();
	}

	protected void onResume() {
		// Re-read on every resume, and on every direct call from the update callbacks, so that
		// changes saved by the other edit screens appear.
		register = Static.getRegister(getApplicationContext());
		// Before the download finishes, or if it fails, the placeholder head is chosen by sex:
		// default_head for 1 and default_head_w for any other value.
		ImageHelper.downImageFullView(imageView, register.photo,
				register.sex == 1 ? R.drawable.default_head
						: R.drawable.default_head_w, ImageTarget);
		updateRegisterInfo();
		super.onResume();
	}

	void findView() {
		// Loaded first because getUserInfo at the end of this method sends register._id.
		register = Static.getRegister(getApplicationContext());
		cbHead = (ChooseBox) findViewById(R.id.cb_head);
		imageView = (ImageView) findViewById(R.id.imageView);
		// The button order here fixes the ids seen in toSetPhoto: 0 is the camera and 1 is the
		// album.
		cbHead.addButton(strhead, true);

		nickname = (TextView) findViewById(R.id.nickname);

		cbSex = (ChooseBox) findViewById(R.id.cb_sex);
		sex = (TextView) findViewById(R.id.sex);
		cbSex.addButton(strsex, false);

		city = (TextView) findViewById(R.id.city);

		birthday = (TextView) findViewById(R.id.birthday);

		cbLevel = (ChooseBox) findViewById(R.id.cb_level);
		selfLev = (TextView) findViewById(R.id.selfLev);
		// These three labels line up with selflevel codes 1, 2 and 3 in toSetLev, and
		// updateRegisterInfo reads Static.self_lev_string at selflevel - 1.
		String[] strlevel = { getResources().getString(R.string.不太有自信去开口说),
				getResources().getString(R.string.基本能用英语交流),
				getResources().getString(R.string.能很流畅的用英语交流) };
		cbLevel.addButton(strlevel, true);
		cbTarget = (ChooseBox) findViewById(R.id.cb_target);
		target = (TextView) findViewById(R.id.target);
		String strtarget[] = { getResources().getString(R.string.中考英语),
				getResources().getString(R.string.高考英语),
				getResources().getString(R.string.CET4),
				getResources().getString(R.string.CET6),
				getResources().getString(R.string.雅思),
				getResources().getString(R.string.托福),
				getResources().getString(R.string.兴趣与自我提高) };
		cbTarget.addButton(strtarget, true);

		remark = (TextView) findViewById(R.id.remark);
		weixinnumber = (TextView) findViewById(R.id.weixinnumber);
		school = (TextView) findViewById(R.id.school);
		occupation = (TextView) findViewById(R.id.occupation);

		// Called last, because its callback ends in onResume and updateRegisterInfo, which use
		// every view found above.
		getUserInfo();
	}

	public void toSetPhoto(View view) {
		cbHead.VisibleRe();
		// The switch reads the clicked view's id as that button's position in the array passed to
		// addButton.
		cbHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case 0:
					// Each launch is posted 300 ms after the tap instead of starting at once.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent getImageByCamera = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							// The camera writes its image to Static.tempPhoto, and
							// onActivityResult reads that same path when request code 2 comes
							// back.
							getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(Static.tempPhoto)));
							startActivityForResult(getImageByCamera, 2);
						}
					}, 300);
					break;
				case 1:
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(EditingActivity.this,
									ActPhptoGallery.class);
							intent.putExtra("isFromSelectImage", true);
							// Request code 3; the gallery screen must send the chosen file path
							// back in the "imagePath" extra.
							startActivityForResult(intent, 3);
							overridePendingTransition(R.anim.hor_in,
									R.anim.hor_out);
						}
					}, 300);
					break;
				}
			}
		});
	}

	public void editNickName(View view) {
		Intent intent = new Intent();
		intent.setClass(EditingActivity.this, EditActivity.class);
		intent.putExtra("title", getResources().getString(R.string.昵称));
		intent.putExtra("nickname", Static.getRegister(getApplicationContext()).nickname);
		startActivity(intent);
		overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
	}

	public void toSetSex(View view) {
		cbSex.VisibleRe();
		cbSex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case 0:
					// Button 0 maps to sex code 1 and button 1 to code 2. Choosing the value
					// already stored does not send a request.
					if (register.sex != 1) {
						postMes("sex", 1, 0L);
					}
					break;
				case 1:
					if (register.sex != 2) {
						postMes("sex", 2, 0L);
					}
					break;
				}
			}
		});
	}

	public void setCity(View view) {
		Intent intent = new Intent();
		intent.setClass(EditingActivity.this, CountryActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
	}

	public void setBirthday(View v) {
		// With no stored birthday, the default birthday resource is parsed instead, so the picker
		// always has a date to open on.
		strbirth = register.birthdayString == null
				|| register.birthdayString.equals("") ? getResources()
				.getString(R.string.一九七零年01月01日) : register.birthdayString;
		year = getBirString(strbirth)[0];
		month = getBirString(strbirth)[1];
		day = getBirString(strbirth)[2];
		DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int years, int monthOfYear,
					int dayOfMonth) {
				Calendar date = Calendar.getInstance();
				// The Calendar keeps the current time of day with the picked date, and the month
				// passed in is 0-based.
				date.set(years, monthOfYear, dayOfMonth);
				year = years;
				month = monthOfYear + 1;
				day = dayOfMonth;
				// Builds the same text form that getBirString parses, with month and day padded to
				// two digits. For example, picking 1990, month index 4, day 3 gives 1990年05月03日.
				String strnewbirth = year
						+ getResources().getString(R.string.年)
						+ ((String.valueOf(month).length() == 1) ? "0" + month
								: month)
						+ getResources().getString(R.string.月)
						+ ((String.valueOf(day).length() == 1) ? "0" + day
								: day) + getResources().getString(R.string.日);
				if (!strbirth.equals(strnewbirth))
					postMes("birthday", strnewbirth, date.getTimeInMillis());
			}
		};
		DatePickerDialog datePickerDialog = new MyDatePickerDialog(this,
				callBack, year, month - 1, day);
		datePickerDialog.show();
	}

	public void toSetLev(View view) {
		cbLevel.VisibleRe();
		cbLevel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case 0:
					if (register.selflevel != 1) {
						postMes("selflevel", 1, 0L);
					}
					break;
				case 1:
					if (register.selflevel != 2) {
						postMes("selflevel", 2, 0L);
					}
					break;
				case 2:
					if (register.selflevel != 3) {
						postMes("selflevel", 3, 0L);
					}
					break;
				}
			}
		});
	}

	/**
	 * Button order and server codes differ. The buttons 0 to 6 send 6, 7, 1, 5, 2, 3, 4.
	 * updateRegisterInfo shows the label from Static.target at code - 1, so that array follows
	 * code order, not button order.
	 */
	public void toSetTarget(View view) {
		cbTarget.VisibleRe();
		cbTarget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case 0:
					if (register.target != 6) {
						postMes("target", 6, 0L); // zhong
					}
					break;
				case 1:
					if (register.target != 7) {
						postMes("target", 7, 0L); // 高
					}
					break;
				case 2:
					if (register.target != 1) {
						postMes("target", 1, 0L); // CET4
					}
					break;
				case 3:
					if (register.target != 5) {
						postMes("target", 5, 0L); // CET6
					}
					break;
				case 4:
					if (register.target != 2) {
						postMes("target", 2, 0L); // 雅思
					}
					break;
				case 5:
					if (register.target != 3) {
						postMes("target", 3, 0L); // 托福
					}
					break;
				case 6:
					if (register.target != 4) {
						postMes("target", 4, 0L); // 兴趣和自我提高
					}
					break;
				}
			}
		});
	}

	public void setSelfSpeakint(View view) {
		Intent intent = new Intent();
		intent.setClass(EditingActivity.this, SelfIntroduction.class);
		startActivity(intent);
		overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
	}

	public void setRemark(View view) {
		Intent intent = new Intent();
		intent.setClass(EditingActivity.this, SeleRemark.class);
		startActivity(intent);
		overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
	}

	public void setWeiChat(View view) {
		Intent intent = new Intent();
		intent.setClass(EditingActivity.this, EditWeiChat.class);
		startActivity(intent);
		overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
	}

	public void toSetSchool(View v) {
		Intent intent = new Intent();
		intent.setClass(EditingActivity.this, SchoolActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
	}

	public void toChooseOccupation(View view) {
		Intent intent = new Intent();
		intent.setClass(EditingActivity.this, OccupationActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
	}

	/**
	 * Draws every profile row from the current Register. A field that is unset either keeps its
	 * layout text or shows the 未选择 label in blue. A field that is set is drawn in editTextColor.
	 */
	public void updateRegisterInfo() {
		nickname.setText(register.nickname);
		if (register.sex == 1) {
			sex.setText(getResources().getString(R.string.男));
		} else {
			sex.setText(getResources().getString(R.string.女));
		}
		// tag is compared directly, with no null check, so the Register must hold an empty string
		// when no tag is set.
		if (!register.tag.equals("")) {
			remark.setText(register.tag);
			remark.setTextColor(getResources().getColor(R.color.editTextColor));
		} else {
			remark.setText(getResources().getString(R.string.未选择));
			remark.setTextColor(getResources().getColor(R.color.blue));
		}
		// With an empty WeChat number nothing is written, so the row keeps whatever its layout
		// text already is.
		if (!register.weixinnumber.equals("")) {
			weixinnumber.setText(register.weixinnumber);
			weixinnumber.setTextColor(getResources().getColor(
					R.color.editTextColor));
		}

		strbirth = register.birthdayString == null
				|| register.birthdayString.equals("") ? getResources()
				.getString(R.string.一九七零年01月01日) : register.birthdayString;
		year = getBirString(strbirth)[0];
		month = getBirString(strbirth)[1];
		day = getBirString(strbirth)[2];
		birthday.setText(strbirth);

		// 0 means no choice yet. Values from 1 up index the label arrays at value - 1.
		if (register.selflevel > 0) {
			selfLev.setText(Static.self_lev_string[register.selflevel - 1]);
			selfLev.setTextColor(getResources().getColor(
					R.color.editTextColor));
		}
		if (register.target > 0) {
			target.setText(Static.target[register.target - 1]);
			target.setTextColor(getResources().getColor(R.color.editTextColor));
		}

		// The lock is held for the whole open, query and close of PCC.db, so other code that locks
		// DataBase.lockDataBase cannot use the file at the same time.
		synchronized (DataBase.lockDataBase) {
			SQLiteDatabase sqLiteDatabase = openOrCreateDatabase("PCC.db",
					Context.MODE_PRIVATE, null);

			// A nationid other than 1 shows the nation name. With nationid 1, the "province|city"
			// text is shown only if both ids are nonzero and both rows are found. Otherwise the
			// city row keeps its current text.
			if ((register.nationid != 1)) {
				Cursor cursor0 = sqLiteDatabase
						.rawQuery("select name from nation where _id="
								+ String.valueOf(register.nationid), null);
				if (cursor0.moveToFirst()) {
					String nationname = cursor0.getString(0);
					city.setText(nationname);
					city.setTextColor(getResources().getColor(
							R.color.editTextColor));
				}
				cursor0.close();
			} else if ((register.cityid != 0) && (register.provinceid != 0)) {
				Cursor cursor1 = sqLiteDatabase
						.rawQuery("select Name from city where _id="
								+ String.valueOf(register.cityid), null);
				Cursor cursor2 = sqLiteDatabase
						.rawQuery("select Name from province where _id="
								+ String.valueOf(register.provinceid), null);
				if (cursor1.moveToFirst() && cursor2.moveToFirst()) {
					String city1 = cursor1.getString(0);
					String province0 = cursor2.getString(0);
					city.setText(province0 + "|" + city1);
					city.setTextColor(getResources().getColor(
							R.color.editTextColor));
				}
				cursor1.close();
				cursor2.close();
			}
			sqLiteDatabase.close();
		}

		if ((register.CollegeName != null)
				&& !(register.CollegeName.equals(""))) {
			school.setText(register.CollegeName);
			school.setTextColor(getResources().getColor(R.color.editTextColor));
		} else {
			school.setText(getResources().getString(R.string.未选择));
			school.setTextColor(getResources().getColor(R.color.blue));
		}

		if ((register.jobName != null) && !(register.jobName.equals(""))) {
			occupation.setTextColor(getResources().getColor(
					R.color.editTextColor));
			occupation.setText(register.jobName);
		} else {
			occupation.setText(getResources().getString(R.string.未选择));
			occupation.setTextColor(getResources().getColor(R.color.blue));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String path = null;
		// Only the two picker request codes with RESULT_OK go on. A cancelled pick, or any other
		// request, returns without changing anything.
		if (requestCode == 2
				&& resultCode == RESULT_OK)
			path = Static.tempPhoto;
		else if (requestCode == 3
				&& resultCode == RESULT_OK)
			path = data.getStringExtra("imagePath");
		else
			return;
		// Cached bitmaps are cleared before the new photo is decoded.
		ImageHelper.removeAllBitmap();
		try {
			// Handed to BindPhotoActivity through its static field instead of the Intent. A decode
			// exception is ignored here, and the null check below decides whether to continue or
			// show the format-error toast.
			BindPhotoActivity.photo = ImageUtils.getLimitedBitmap(path,
					640000);
		} catch (Exception e) {
		}
		if (BindPhotoActivity.photo != null) {
			Intent intent = new Intent(this, BindPhotoActivity.class);
			intent.putExtra("class_type", "Editing");
			startActivity(intent);
		} else
			Toast.makeText(this,
					getResources().getString(R.string.格式错误), Toast.LENGTH_SHORT)
					.show();
	}

	public void back(View view) {
		finish();
		overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
	}

	@Override
	public void onBackPressed() {
		// Back first closes any open choice box. All four are hidden together, and the screen
		// finishes only when none of them is visible.
		if (cbHead.isVis || cbSex.isVis || cbLevel.isVis || cbTarget.isVis) {
			cbHead.GoneRe();
			cbSex.GoneRe();
			cbLevel.GoneRe();
			cbTarget.GoneRe();
		} else {
			finish();
			overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
		}
	}

	/**
	 * Shows a progress dialog, sends key and value to REGISTER_UPDATE, and in the callback
	 * dismisses the dialog and shows the server message. The local Register is changed only when
	 * the result is 0.
	 */
	private void postMes(final String key, final Object value, long time) {
		dialog = ProgressDialog.show(this,
				getResources().getString(R.string.请稍候),
				getResources().getString(R.string.正在保存中));
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", key);
		// The server gets the birthday with dashes. For example, 1990年05月03日 becomes 1990-05-03,
		// while the Register keeps the marked form.
		if (key.equals("birthday"))
			map.put(
					"value",
					((String) value).replace("年", "-").replace("月", "-")
							.replace("日", ""));
		else
			map.put("value", value);
		HandlerEvent<Object> handEv = new HandlerEvent<Object>() {
			@Override
			public void handleMessage(HttpResult<Object> result) {
				super.handleMessage(result);
				if ((dialog != null) && (dialog.isShowing())) {
					dialog.dismiss();
				}
				switch (result.Result) {
				case 0:
					Toast.makeText(EditingActivity.this, result.Message,
							Toast.LENGTH_SHORT).show();
					if (key.equals("sex"))
						register.sex = (Integer) value;
					else if (key.equals("birthday")) {
						try {
							// register.birthday holds an age (it is filled from getAge). The age
							// is lowered by the difference in birth years. Going from 1990 to 1995
							// gives _age 5, so an age of 30 becomes 25, with a floor of 0. If
							// either string cannot be parsed, the age is left as it was.
							int _age =
							Integer.valueOf(((String) value).substring(0,
									((String) value).indexOf("年")))
									- Integer
											.valueOf(register.birthdayString
													.substring(
															0,
															register.birthdayString
																	.indexOf("年")));
							register.birthday -= _age;
							if (register.birthday < 0)
								register.birthday = 0;
						} catch (Exception e) {
						}
						register.birthdayString = (String) value;
					} else if (key.equals("selflevel"))
						register.selflevel = (Integer) value;
					else if (key.equals("target"))
						register.target = (Integer) value;
					// Saved to the shared copy and redrawn at once, so this screen and the others
					// see the new value.
					Static.setRegister(getApplicationContext(), register);
					onResume();
					break;
				default:
					Toast.makeText(EditingActivity.this, result.Message,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};

		HttpClient
				.PostData(getApplicationContext(), HttpAddress.REGISTER_UPDATE,
						map, handEv, Object.class);
	}

	CardDialog cardDialog;

	public void showMycard(View v) {
		// The mid and max photo fields of the shared Register are cleared before the card is built
		// from it. Any exception while building or showing the card is ignored.
		Static.getRegister(getApplicationContext()).midphoto = "";
		Static.getRegister(getApplicationContext()).maxphoto = "";
		try {
			if (cardDialog != null && cardDialog.isShowing())
				cardDialog.dismiss();
			cardDialog = new CardDialog(this);
			cardDialog.setMessage(Static.getRegister(getApplicationContext()));
		} catch (Exception e) {
		}
	}

	/**
	 * Splits text such as 2001年3月9日 at the 年, 月 and 日 markers into {2001, 3, 9}. A null or badly
	 * formed string gives {0, 0, 0} and does not throw.
	 */
	int[] getBirString(String strB) {
		int[] ints = new int[3];
		try {
			ints[0] = Integer.valueOf(strB.substring(0, strB.indexOf("年")));
			ints[1] = Integer.valueOf(strB.substring(strB.indexOf("年") + 1,
					strB.indexOf("月")));
			ints[2] = Integer.valueOf(strB.substring(strB.indexOf("月") + 1,
					strB.indexOf("日")));
		} catch (Exception e) {
			ints = new int[3];
		}
		return ints;
	}

	private void getUserInfo() {

		HandlerEvent<UserInfo> userInfo_handler = new HandlerEvent<UserInfo>() {
			@Override
			public void handleMessage(HttpResult<UserInfo> result) {
				// Any result other than 0 is ignored, and the screen keeps showing the cached
				// Register.
				switch (result.Result) {
				case 0:
					chuli(result.Data);
					break;
				default:
					break;
				}
			}

			// Overwrites the listed Register fields with the server's values, saves the Register
			// through Static, and redraws. Fields not listed here keep their cached values.
			private void chuli(UserInfo data) {
				register.birthday = data.getAge();
				register.nationid = data.getNationID();
				register.cityid = data.getCityID();
				register.jobName = data.getJobName();
				register.nickname = data.getNickName();
				register.photo = data.getPhoto();
				register.weixinnumber = data.getWeiXinNumber();
				register.tag = data.getTag();
				register.provinceid = data.getProvinceID();
				register.selflevel = data.getSelfLevel();
				register.sex = data.getSex();
				register.selfintroduction = data.getSelfIntroduction();
				register.CollegeName = data
						.getCollegeName();
				register.target = data.getTarget();
				register.soundsize = data.getSoundSize();
				register.birthdayString = data.getBirthdayString();
				register.achievementnumber = data
						.getAchievementNum();
				Static.setRegister(getApplicationContext(), register);
				onResume();
			}
		};
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("UserID", register._id);
		// The detail endpoint is built from SERVER_ADDRESS plus a fixed path, unlike the update
		// call, which uses a named HttpAddress constant.
		HttpClient.PostData(this, HttpAddress.SERVER_ADDRESS+"Api/User/Detail", params, userInfo_handler,
				UserInfo.class);
	}
}
