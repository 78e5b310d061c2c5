/*
 * Settings screen that shows the user's Sina and QQ bindings, phone number, the translation and
 * Tingtong switches, update status and login state, reading them from the stored Register and from
 * Static preferences. findView binds the views and paints every section once in onCreate, and
 * newOnresume re-reads the Register and repaints them on each resume. Binding goes from toBounds
 * through Auto_sina_new or Auto_QQ_new, which are handed handlerbind, then to Authorizeind and the
 * server; unbinding goes through showNoBindDialog. Both write the changed Register back with
 * Static.setRegister. update asks the server for version data, and UpdateChuLi records the answer
 * in the update preferences that HaveNew reads.
 */
package lky.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.PhoneRegister.ActChangePhoneCode;
import com.taldevo.PhoneRegister.ActLoginRegister;
import com.taldevo.PhoneRegister.ActPhoneRegisterNum;
import com.taldevo.activity.FeedbackActivity;
import com.taldevo.activity.MessageSettingActivity;
import com.taldevo.activity.ModifyActivity;
import com.taldevo.activity.ZuniActivity;
import com.taldevo.common.CommonFunctions;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.http.VersionInforReult;
import com.taldevo.im.MessageHelper;
import com.taldevo.model.Auto_QQ_new;
import com.taldevo.model.Auto_sina_new;
import com.taldevo.model.Register;
import com.taldevo.model.Static;
import com.taldevo.mywidget.Mydialog;
import com.taldevo.service.AppService;
import com.taldevo.socket.tcp.HandlerEvent;
import com.taldevo.socket.tcp.SocketTcpClient;
import com.taldevo.table.ZActTabRoot;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;

import java.util.HashMap;

/***
 * 设置
 */
@SuppressLint({ "ValidFragment", "ResourceAsColor" })
public class ActSetting extends ZuniActivity implements OnClickListener {

	private ImageButton ibTranlate;
	private ImageButton ibTingtong;
	private TextView tvVrsionName;
	private TextView tvLoginOrOut;
	private TextView tvLoginName;
	// Filled by handlerbind from the login message and read later by Authorizeind and its server
	// callback, so these fields carry one bind attempt from the login step to the server answer.
	private String uid;
	private String accesstoken;
	private String openid;
	private String nickname;
	// Local copy of the stored Register, replaced on every findView and newOnresume, so edits made
	// here last only once Static.setRegister has saved them.
	private Register register = new Register();
	private int type;

	ImageView ivSina;
	TextView tvSinaBind, tvSinaName;
	ImageView ivQQ;
	TextView tvQQBind, tvQQName;
	ImageView ivMobilePhone;
	TextView tvMobilePhoneBind, tvMobilePhoneName;
	Tencent tencent;
	UMSocialService mController;
	ProgressDialog dialog;
	// Once true, onResume repaints the phone row again after newOnresume; it is set whenever the
	// user is sent to register or change a phone number.
	boolean isNeedMobilePhone = false;
	ImageView ivVersion;
	ProgressDialog update_dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isCancelTranslation = true;
		setContentView(R.layout.activity_setting_act);
		// Reports the settings-page open event to Umeng analytics.
		MobclickAgent.onEvent(getApplicationContext(), "sz_1");
		findView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		newOnresume();
		// Runs after newOnresume, so on return from the phone screens the row is redrawn from the
		// Register that newOnresume has just reloaded.
		if (isNeedMobilePhone) {
			MobilePhone();
		}
	}

	// Must run before any of the paint methods, because each of them dereferences the view fields
	// assigned here; the Sina SSO handler is set on the controller so onActivityResult can later
	// look it up by request code.
	void findView() {
		register = Static.getRegister(getApplicationContext());
		mController = UMServiceFactory.getUMSocialService(
				"com.umeng.login", RequestType.SOCIAL);
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		ivSina = (ImageView) findViewById(R.id.bang_sina);
		tvSinaBind = (TextView) findViewById(R.id.isbbind_sina);
		tvSinaName = (TextView) findViewById(R.id.bindname_sina);
		// Each paint call comes right after its own views are found; moving it above those
		// findViewById calls would dereference null fields.
		Sina();
		ivQQ = (ImageView) findViewById(R.id.bang_qq);
		tvQQBind = (TextView) findViewById(R.id.isbbind_qq);
		tvQQName = (TextView) findViewById(R.id.bindname_qq);
		QQ();
		ivMobilePhone = (ImageView) findViewById(R.id.bang_phone);
		tvMobilePhoneBind = (TextView) findViewById(R.id.isbbind_phone);
		tvMobilePhoneName = (TextView) findViewById(R.id.phone_num);
		MobilePhone();

		ibTranlate = (ImageButton) findViewById(R.id.ib_tanslate);
		Fanyi();
		ibTranlate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the stored translation flag and swaps the drawable to match; only
				// switching it on shows the hint toast.
				if (Static.getTranslationShow(ActSetting.this)) {
					Static.setTranslationShow(ActSetting.this, false);
					ibTranlate.setBackgroundResource(R.drawable.btnclose);

				} else {
					Static.setTranslationShow(ActSetting.this, true);
					ibTranlate.setBackgroundResource(R.drawable.btnopen);
					Toast.makeText(
							ActSetting.this,
							ActSetting.this.getText(
									R.string.在聊天等相关界面上会出现翻译小浮标)
									.toString(), Toast.LENGTH_SHORT).show();
				}

			}
		});

		ibTingtong = (ImageButton) findViewById(R.id.ib_tingtong);
		Tingtong();
		ibTingtong.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same flip for the Tingtong flag, without any toast.
				if (Static.getTingTong(ActSetting.this)) {
					Static.setTingTong(ActSetting.this, false);
					ibTingtong.setBackgroundResource(R.drawable.btnclose);

				} else {
					Static.setTingTong(ActSetting.this, true);
					ibTingtong.setBackgroundResource(R.drawable.btnopen);
				}

			}
		});
		tvVrsionName = (TextView) findViewById(R.id.version_1);
		ivVersion = (ImageView) findViewById(R.id.version);
		HaveNew();
		tvLoginOrOut = (TextView) findViewById(R.id.tvloginorout);
		tvLoginName = (TextView) findViewById(R.id.tv_loginout_name);
		LoginOrLoginOut();

	}

	// Reloads the Register first so that bindings or a phone number changed on other screens are
	// picked up before every section is repainted.
	void newOnresume() {
		register = Static.getRegister(getApplicationContext());
		Sina();
		QQ();
		MobilePhone();
		Fanyi();
		Tingtong();
		HaveNew();
		LoginOrLoginOut();
	}

	void Sina() {
		// An account counts as unbound when the id is null, empty or "-1"; "-1" is the value
		// showNoBindDialog writes after a successful unbind.
		if (register.sina == null || register.sina.equals("")
				|| register.sina.equals("-1")) {
			ivSina.setImageResource(R.drawable.weibo);
			tvSinaName.setText("");
			tvSinaBind.setText(getResources().getString(R.string.未绑定));
			tvSinaBind.setTextColor(getResources().getColor(R.color.blue));
		} else {
			ivSina.setImageResource(R.drawable.login_xl);
			tvSinaName.setText(register.sinanickname);
			tvSinaBind.setText(getResources().getString(R.string.解绑));
			tvSinaBind.setTextColor(getResources().getColor(R.color.editTextColor));
		}
	}

	void QQ() {
		if (register.qq == null || register.qq.equals("")
				|| register.qq.equals("-1")) {
			ivQQ.setImageResource(R.drawable.qq);
			tvQQName.setText("");
			tvQQBind.setText(getResources().getString(R.string.未绑定));
			tvQQBind.setTextColor(getResources().getColor(R.color.blue));
		} else {
			ivQQ.setImageResource(R.drawable.login_qq);
			tvQQName.setText(register.qqnickname);
			tvQQBind.setText(getResources().getString(R.string.解绑));
			tvQQBind.setTextColor(getResources().getColor(R.color.editTextColor));
		}
	}

	void MobilePhone() {
		// The phone row has no "-1" case: only null or empty means unbound, and a bound number
		// switches the label to the change text.
		if (register.moblenumber == null || register.moblenumber.equals("")) {
			ivMobilePhone.setImageResource(R.drawable.mobile);
			tvMobilePhoneName.setText("");
			tvMobilePhoneBind.setText(getResources().getString(R.string.未绑定));
			tvMobilePhoneBind.setTextColor(getResources().getColor(R.color.blue));
		} else {
			ivMobilePhone.setImageResource(R.drawable.mobile_bind);
			tvMobilePhoneName.setText(register.moblenumber);
			tvMobilePhoneBind.setText("更换");
			tvMobilePhoneBind.setTextColor(getResources().getColor(R.color.editTextColor));
		}
	}

	void Fanyi() {
		if (Static.getTranslationShow(this)) {
			ibTranlate.setBackgroundResource(R.drawable.btnopen);
		} else {
			ibTranlate.setBackgroundResource(R.drawable.btnclose);

		}
	}

	void Tingtong() {
		if (Static.getTingTong(this)) {
			ibTingtong.setBackgroundResource(R.drawable.btnopen);

		} else {
			ibTingtong.setBackgroundResource(R.drawable.btnclose);
		}
	}

	void HaveNew() {
		tvVrsionName.setText(getVersionName(this));
		// The version marker is visible only while the update preferences hold isUpdate true,
		// which UpdateChuLi writes.
		if (Static.getUpdateSetting(this).getBoolean("isUpdate", false)) {
			ivVersion.setVisibility(View.VISIBLE);
		} else
			ivVersion.setVisibility(View.INVISIBLE);

	}

	void LoginOrLoginOut() {
		// Logged out shows the login label with no name; logged in shows the quit label and the
		// stored username.
		if (!HttpClient.getIsLogin(getApplicationContext())) {
			tvLoginOrOut.setText(R.string.登录账号);
			tvLoginName.setText("");
		} else {
			tvLoginOrOut.setText(R.string.退出);
			tvLoginName.setText(register.username);
		}
	}

	// Posts an empty map to the version endpoint behind a progress dialog, and the callback closes
	// the dialog before acting on the result.
	public void update() {
		MobclickAgent.onEvent(getApplicationContext(), "sz_6");
		update_dialog = ProgressDialog.show(this, getResources().getString(
				R.string.prompt), getResources().getString(R.string.正在检查更新));
		HashMap<String, Object> map = new HashMap<String, Object>();
		HandlerEvent<VersionInforReult> handEv = new HandlerEvent<VersionInforReult>() {

			public void handleMessage(HttpResult<VersionInforReult> result) {
				super.handleMessage(result);

				if (update_dialog != null && update_dialog.isShowing())
					update_dialog.dismiss();

				// Codes 302, 303 and 304 go to UpdateChuLi with no toast; 301 goes to UpdateChuLi
				// and then shows the server message; any other code only shows the message.
				if (result.Result == 302 || result.Result == 303
						|| result.Result == 304)// 更新
					UpdateChuLi(result.Result, result.Data);
				else {
					if (result.Result == 301) {
						// 最新版
						UpdateChuLi(result.Result, result.Data);
					}
					Toast.makeText(ActSetting.this, result.Message,
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		HttpClient.PostData(getApplicationContext(),
				HttpAddress.VERSION_UPDATE, map, handEv,
				VersionInforReult.class);
	}

	// Codes 302 to 304 mark an update as pending, while any other code clears all update flags and
	// deletes the download folder. Both paths end by storing the server's description, URL,
	// version name and version code, except for the early return taken when a download has already
	// finished.
	private void UpdateChuLi(int resultCode, VersionInforReult versionresult) {
		if (resultCode == 302 || resultCode == 303 || resultCode == 304) {
			// isMore is true only for 304; 302 and 303 store false.
			if (resultCode == 304)
				//非小版更新
				Static.getUpdateSetting(ActSetting.this).edit()
						.putBoolean("isMore", true).commit();
			else
				Static.getUpdateSetting(ActSetting.this).edit()
						.putBoolean("isMore", false).commit();

			// 是否之前下载过
			int last_verCode = Static.getUpdateSetting(ActSetting.this).getInt(
					"VerCode", 0);
			// A newer version than the one last stored means any earlier download is stale. For
			// example, stored 0 (no earlier check) against server 12 takes this branch, resets the
			// download progress to 0 and deletes the download folder.
			if (last_verCode < versionresult.VerCode) {
				// 有新版本要下载 删除之前的下载
				if (resultCode == 302)// 小更新
					Static.getUpdateSetting(ActSetting.this).edit()
							.putBoolean("isOpenUpdateDialog", false).commit();
				else
					Static.getUpdateSetting(ActSetting.this).edit()
							.putBoolean("isOpenUpdateDialog", true).commit();

				Static.getUpdateSetting(ActSetting.this).edit()
						.putLong("overedLoad", 0).commit();
				CommonFunctions.delFolder(Static.US_SD卡存储路径);
			} else {
				// A stored overedLoad of -1 marks a download of this version as complete, so the
				// install dialog is shown instead of downloading again.
				if (Static.getUpdateSetting(ActSetting.this).getLong(
						"overedLoad", 0) == -1) {
					// 已经下载好 不重复下载 弹出安装界面
					CommonFunctions.showDialogNotifi(this, versionresult);
					// Returning here skips setting isUpdate and skips storing the Description,
					// URL, VerName and VerCode at the end.
					return;
				} else {
					// 要下载 已下载部分 在更新页面来
				}
			}
			Static.getUpdateSetting(ActSetting.this).edit()
					.putBoolean("isUpdate", true).commit();
			// The finally block makes sure the update dialog still appears even if touching the
			// marker view throws; it is skipped while another such dialog is showing.
			try {
				ivVersion.setVisibility(View.VISIBLE);
			} catch (Exception e) {

			} finally {
				if (!CommonFunctions.isShowing())
					CommonFunctions.showDialogNotifi(this, versionresult);
			}
		} else {
			// Reached from update only with code 301, so the newest version is installed: every
			// pending-update flag is reset and partial downloads are removed.
			Static.getUpdateSetting(ActSetting.this).edit()
					.putBoolean("isMore", false).commit();
			Static.getUpdateSetting(ActSetting.this).edit()
					.putBoolean("isUpdate", false).commit();
			Static.getUpdateSetting(ActSetting.this).edit()
					.putLong("overedLoad", 0).commit();
			Static.getUpdateSetting(ActSetting.this).edit()
					.putBoolean("isOpenUpdateDialog", false).commit();
			CommonFunctions.delFolder(Static.US_SD卡存储路径);
			try {
				ivVersion.setVisibility(View.INVISIBLE);
				tvVrsionName.setText(getVersionName(this));
			} catch (Exception e) {

			}
		}
		// Each value gets its own editor and commit, so a failure part way leaves the earlier keys
		// already written.
		Static.getUpdateSetting(ActSetting.this).edit()
				.putString("Description", versionresult.Description).commit();
		Static.getUpdateSetting(ActSetting.this).edit()
				.putString("Updateurl", versionresult.Url).commit();
		Static.getUpdateSetting(ActSetting.this).edit()
				.putString("VerName", versionresult.VerName).commit();
		Static.getUpdateSetting(ActSetting.this).edit()
				.putInt("VerCode", versionresult.VerCode).commit();
	}

	// True while a QQ login is in progress, so that onActivityResult does not pass the result to
	// the Umeng SSO handler; that result is consumed once and the flag is cleared.
	boolean isQQ = false;

	// Argument 1 means Sina and 2 means QQ. An unbound account starts that provider's login, and a
	// bound one opens the unbind confirmation; any other value does nothing.
	public void toBounds(final int qqorsina) {
		switch (qqorsina) {
		case 1:

			// Reads the stored Register again rather than the field, using the same unbound test
			// as Sina().
			if (Static.getRegister(getApplicationContext()).sina == null
					|| Static.getRegister(getApplicationContext()).sina
							.equals("")
					|| Static.getRegister(getApplicationContext()).sina
							.equals("-1")) {
				// Cleared before the Sina login so that the next onActivityResult is routed to the
				// Sina SSO handler.
				isQQ = false;
				new Auto_sina_new(ActSetting.this, handlerbind, mController,
						true, true, new Handler());
			} else {
				showNoBindDialog(qqorsina);
			}

			break;
		case 2:
			if (Static.getRegister(getApplicationContext()).qq == null
					|| Static.getRegister(getApplicationContext()).qq
							.equals("")
					|| Static.getRegister(getApplicationContext()).qq
							.equals("-1")) {
				tencent = Tencent.createInstance("100546673", ActSetting.this);
				new Auto_QQ_new(ActSetting.this, handlerbind, tencent);
				isQQ = true;
			} else {
				showNoBindDialog(qqorsina);
			}
			break;
		}
	}

	// Receives the provider login result, copies its bundle values into the shared fields, then
	// sends them to the server; the type in the bundle decides later which row is updated.
	Handler handlerbind = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle bun = msg.getData();
			openid = bun.getString("openid");
			uid = bun.getString("uid");
			accesstoken = bun.getString("accesstoken");
			nickname = bun.getString("nickname");
			type = bun.getInt("type");
			Authorizeind();
		};
	};

	// Sends the credentials to the bind endpoint. On Result 0 the Register records the Sina uid or
	// the QQ openid together with the nickname, repaints that row and saves it; any other result
	// only shows the server message.
	public void Authorizeind() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("openid", openid);
		map.put("uid", uid);
		map.put("accesstoken", accesstoken);
		map.put("nickname", nickname);
		map.put("type", type);
		HandlerEvent<Object> handEv = new HandlerEvent<Object>() {

			public void handleMessage(HttpResult<Object> result) {
				super.handleMessage(result);

				if (result.Result == 0) {
					switch (type) {
					case 1:
						// A failure in addGuanZ is swallowed, so the binding is still recorded.
						try {
							Auto_sina_new.addGuanZ(accesstoken);
						} catch (Exception e) {

						}
						// Sina bindings store uid while QQ bindings store openid, which matches
						// what each row is tested on.
						register.sina = uid;
						register.sinanickname = nickname;
						Sina();
						break;
					case 2:
						register.qq = openid;
						register.qqnickname = nickname;
						QQ();
						break;
					}
					Static.setRegister(getApplicationContext(), register);
					// The toast is skipped when the activity is already finishing, since the reply
					// can arrive after the screen has closed.
					if (!ActSetting.this.isFinishing())
						Toast.makeText(ActSetting.this, result.Message,
								Toast.LENGTH_LONG).show();
				} else {
					if (!ActSetting.this.isFinishing())
						Toast.makeText(ActSetting.this, result.Message,
								Toast.LENGTH_SHORT).show();
				}

			}

		};

		HttpClient.PostData(getApplicationContext(),
				HttpAddress.BIND_AUTHORIZE, map, handEv, Object.class);
	}

	// On confirm, posts the provider type to the unbind endpoint; on success it writes "-1" and an
	// empty nickname, which Sina() and QQ() render as unbound, and saves the Register.
	private void showNoBindDialog(final int sinaorqq) {
		final Mydialog mydialog = new Mydialog(this);
		mydialog.setMyTitle(null);
		mydialog.setMyMessage(getResources().getString(R.string.mma_bind2));
		mydialog.setPositiveButton(null, new OnClickListener() {

			@Override
			public void onClick(View v) {
				mydialog.dismiss();
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("type", sinaorqq);
				HandlerEvent<Object> handEv = new HandlerEvent<Object>() {

					public void handleMessage(HttpResult<Object> result) {
						super.handleMessage(result);
						if (result.Result == 0) {
							switch (sinaorqq) {
							case 1:
								register.sina = "-1";
								register.sinanickname = "";
								Sina();
								break;
							case 2:
								register.qq = "-1";
								register.qqnickname = "";
								QQ();
								break;
							}
							Static.setRegister(getApplicationContext(),
									register);
							if (!ActSetting.this.isFinishing())
								Toast.makeText(ActSetting.this, result.Message,
										Toast.LENGTH_LONG).show();
						} else {
							if (!ActSetting.this.isFinishing())
								Toast.makeText(ActSetting.this, result.Message,
										Toast.LENGTH_SHORT).show();
						}

					}
				};
				HttpClient.PostData(getApplicationContext(),
						HttpAddress.UNBIND_AUTHORIZE, map, handEv,
						Object.class);

			}
		});
		mydialog.setNegativeButton(null, new OnClickListener() {

			@Override
			public void onClick(View v) {
				mydialog.dismiss();

			}
		});
	}

	// With no number stored, it flags the phone row for repaint and opens phone registration with
	// isfrom set. Otherwise it asks for confirmation before starting a number change.
	public void toPhone() {
		if (register.moblenumber == null || register.moblenumber.equals("")) {
			isNeedMobilePhone = true;
			startActivity(new Intent(this, ActPhoneRegisterNum.class).putExtra(
					"isfrom", true));
			overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
			return;
		} else {
			final Mydialog mydialog = new Mydialog(this);
			mydialog.setMyTitle(null);
			mydialog.setMyMessage(getText(R.string.是否确认更换手机号).toString());
			mydialog.setPositiveButton(null, new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The request body is empty; the dialog stays open until the server replies
					// and is then dismissed whatever the result.
					HashMap<String, Object> map = new HashMap<String, Object>();
					HandlerEvent<Object> handEv = new HandlerEvent<Object>() {

						public void handleMessage(HttpResult<Object> result) {
							super.handleMessage(result);
							mydialog.dismiss();
							if (result.Result == 0) {

								// Only a successful reply opens the code-entry screen, and the
								// repaint flag is set so the new number appears on return.
								if (!isFinishing()) {
									isNeedMobilePhone = true;
									Toast.makeText(ActSetting.this,
											result.Message, Toast.LENGTH_LONG)
											.show();
									startActivity(new Intent(ActSetting.this,
											ActChangePhoneCode.class));
									overridePendingTransition(R.anim.hor_in,
											R.anim.hor_out);
								}

							} else {
								if (!isFinishing())
									Toast.makeText(ActSetting.this,
											result.Message, Toast.LENGTH_SHORT)
											.show();
							}

						}

					};

					HttpClient.PostData(getApplicationContext(),
							HttpAddress.CHANGE_MOBILEPHONE1, map, handEv,
							Object.class);
				}
			});
			mydialog.setNegativeButton(null, new OnClickListener() {

				@Override
				public void onClick(View v) {
					mydialog.dismiss();

				}
			});
		}

	}

	// Binding, phone, password and message settings run only when HttpClient.showLogin returns
	// true; back, version check and about run unconditionally.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_back:
			finish();
			overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
			break;
		case R.id.tobound_sina:
			if (HttpClient.showLogin(getApplicationContext()))
				toBounds(1);
			break;
		case R.id.tobound_qq:
			if (HttpClient.showLogin(getApplicationContext()))
				toBounds(2);
			break;
		case R.id.bind_phone:
			if (HttpClient.showLogin(getApplicationContext())) {
				isNeedMobilePhone = true;
				toPhone();
			}
			break;
		case R.id.password_setting:
			if (HttpClient.showLogin(getApplicationContext())) {
				// Setting a password requires a bound phone number; otherwise a toast is shown and
				// nothing opens.
				if (register.moblenumber == null
						|| register.moblenumber.equals("")) {
					Toast.makeText(this,
							getText(R.string.绑定手机号才可以设置密码呦), Toast.LENGTH_SHORT)
							.show();
					return;
				}
				Intent intent = new Intent(this, ModifyActivity.class);
				Bundle bundle = new Bundle();
				// Opens the modify screen in mode 2.
				bundle.putInt("Mode_type", 2);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
			}
			break;

		case R.id.message_voice_setting:
			if (HttpClient.showLogin(getApplicationContext())) {
				startActivity(new Intent(this, MessageSettingActivity.class));
				overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
			}
			break;
		case R.id.version_down:
			update();
			break;
		case R.id.set_about:
			startActivity(new Intent(this, FeedbackActivity.class));
			overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
			break;
		default:
			break;
		}

	}

	// Logged-in users get a two-item menu: item 0 logs out, item 1 exits the app; a logged-out
	// user goes straight to the login screen.
	public void backtoLogin(View v) {// 切换账号
		if (HttpClient.getIsLogin(getApplicationContext())) {
			MobclickAgent.onEvent(getApplicationContext(), "sz_5");
			final Mydialog mydialog = new Mydialog(this);
			mydialog.setMyTitle(getText(R.string.退出).toString());
			mydialog.setMyItem(new String[] {
					getText(R.string.注销账号).toString(),
					getText(R.string.关闭).toString(),

			}, new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (position == 0) {
						MobclickAgent.onEvent(ActSetting.this, "sz_8");
						HttpClient.LoginOut(getApplicationContext());
						MessageHelper.removeUserID();
						MessageHelper.RemoveAllTop();

						// Logging out keeps the current UserName as LastLogin, clears key and
						// type, replaces the stored Register with an empty one and resets the
						// TalkStatic flags before showLogin is called.
						String Username = Static.getSpUser(
								getApplicationContext()).getString("UserName",
								"");
						Static.getSpUser(getApplicationContext()).edit()
								.putString("LastLogin", Username).commit();
						Static.getSpUser(getApplicationContext()).edit()
								.putString("UserName", Username).commit();
						Static.getSpUser(getApplicationContext()).edit()
								.putString("key", "").commit();
						Static.getSpUser(getApplicationContext()).edit()
								.putString("type", "").commit();
						Static.setRegister(getApplicationContext(),
								new Register());
						TalkStatic.isMatch = false;
						TalkStatic.isTalk = false;
						TalkStatic.isEnd = true;
						HttpClient
								.showLogin(ActSetting.this
										.getApplicationContext());
						mydialog.dismiss();
					} else {
						MobclickAgent.onEvent(ActSetting.this, "sz_7");
						mydialog.dismiss();
						MessageHelper.RemoveAllTop();
						// Exiting sets the exit flag, closes the TCP socket, stops AppService,
						// finishes this screen and brings ZActTabRoot to the top with the Exit
						// extra.
						Static.setExit(getApplicationContext(), true);
						SocketTcpClient.Close(false);
						stopService(new Intent(ActSetting.this,
								AppService.class));
						finish();
						startActivity(new Intent(ActSetting.this,
								ZActTabRoot.class).setFlags(
								Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra(
								"Exit", true));
					}

				}

			});
			mydialog.show();
		} else
			startActivity(new Intent(this, ActLoginRegister.class).putExtra(
					"anim", true));

	}

	/** 使用SSO授权必须添加如下代码 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a QQ login the flag is only cleared; otherwise the result goes to the SSO handler
		// registered for that request code, if there is one.
		super.onActivityResult(requestCode, resultCode, data);

		if (isQQ) {
			isQQ = false;
		} else {
			UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
					requestCode);
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}

	}

	/**
	 * 获取版本名称
	 * 
	 * @param context
	 * @return 当前应用的版本名称
	 */
	private String getVersionName(Context context) {
		// Reads versionName from this app's own package info; if the package is not found the
		// label shows an empty string.
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(
					context.getApplicationInfo().packageName, 0);
			return packInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return "";

		}

	}

	@Override
	public void onBackPressed() {
		// Uses the same back animation as the back tab and the swipe gesture.
		finish();
		overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
	}

	// 滑动关闭界面
	float x = 0, y = 0;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// ACTION_DOWN records the start point; on ACTION_UP a move of more than 100 px to the
		// right with less than 100 px vertical drift closes the screen and consumes the event. For
		// example, from (50,300) to (200,350) gives dx 150 and dy 50, so the screen closes.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			x = ev.getX();
			y = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			float y1 = ev.getY();
			float x1 = ev.getX();
			if (Math.abs(y1-y)<100&&x1 - x > 100) {
				// 控制灵敏度
				finish();
				overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
				return true;
			}
			break;
		}
		// Every other event, including the recorded down press, passes on normally, so taps on
		// child views still work.
		return super.dispatchTouchEvent(ev);
	}
}
