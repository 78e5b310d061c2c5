/*
 * Collects a nickname, sex, birthday and optional head photo to complete an account, in one of two
 * modes chosen by the intent boolean "isRegister". In register mode the form is prefilled from a
 * serialized RegisterSelia, whose photo is downloaded into a local cache, and the submit posts to
 * REGISTER_AUTHORIZE; otherwise the submit posts the phone number and password extras to
 * PHONE_REGISTER_INFORMATION. A photo taken by camera or picked from the gallery is passed to
 * BindPhotoActivity through its static photo field, and any bytes found in Static.maxBytes are
 * shown on resume and sent as Photo. Static.maxBytes is cleared on create and on destroy. On
 * success both modes log in for push, store the registration with Static.setRegister, open
 * EnglishInfoActivity and finish.
 */
package com.taldevo.PhoneRegister;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.activity.BindPhotoActivity;
import com.taldevo.activity.EnglishInfoActivity;
import com.taldevo.activity.ZuniActivity;
import com.taldevo.common.CommonFunctions;
import com.taldevo.common.SendPost;
import com.taldevo.gallery.ActPhptoGallery;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.http.LoginResult;
import com.taldevo.im.FileHelper;
import com.taldevo.im.ImageHelper;
import com.taldevo.im.MessageHelper;
import com.taldevo.model.Auto_sina_new;
import com.taldevo.model.Static;
import com.taldevo.mywidget.MyDatePickerDialog;
import com.taldevo.socket.tcp.HandlerEvent;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

import lky.view.ChooseBox;

import weibo.ImageUtils;
import weibo.bean.RegisterSelia;

/**
 * 完善个人信息
 */

public class ActPhoneRegisterInformation extends ZuniActivity {

    /**
     * cbHead offers camera or gallery and cbSex offers the two sex labels; onBackPressed hides
     * both when either is visible.
     */
    private ChooseBox cbHead, cbSex;
    private Button btOk;

    /**
     * Placeholder labels; onCreate replaces them with localized resource strings before findView
     * hands them to the choice boxes.
     */
    String[] strhead = {"拍照", "从相册选取"};
    String[] strsex = {"男", "女"};

    /**
     * Last accepted birthday, with month stored 1-based (1..12), so the picker is opened with
     * month - 1. The defaults open the picker at 1 January 1970.
     */
    private int year = 1970, month = 1, day = 1;
    /**
     * Shown in tvBirthday and also the source of the submitted date: the picker writes it as
     * year年MM月DD日, and both requests turn it into year-MM-DD by replacing 年 and 月 with "-" and
     * dropping 日.
     */
    String strbirth = "点击选择生日";
    EditText etName;
    ImageView ivHead;
    TextView tvBirthday;
    TextView tvSex;
    /**
     * Set only in register mode from the "RegisterSelia" extra; findView(true) and
     * AuthorizeRegister both dereference it, so they must run only in that mode.
     */
    RegisterSelia registerSelia = null;
    /**
     * Bitmap downloaded from the third-party photo URL; onResume and onDestroy recycle it.
     */
    Bitmap _bitmap = null;

    /**
     * Created with the activity, so it runs on that thread and receives the bitmap posted by the
     * download thread in findView.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The download is shown only while Static.maxBytes is null, so a photo the user has
            // already chosen is not overwritten by a download that arrives later.
            if (Static.maxBytes == null && msg.obj != null) {
                _bitmap = (Bitmap) msg.obj;
                ivHead.setImageBitmap(_bitmap);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCancel = true;
        strhead = new String[]{getResources().getString(R.string.拍照), getResources().getString(R.string.从相册选取)};
        strsex = new String[]{getResources().getString(R.string.男), getResources().getString(R.string.女)};
        strbirth = getResources().getString(R.string.点击选择生日);
        setContentView(R.layout.activity_register_phone_information);

        // Cleared before any view uses it so bytes left by an earlier screen are neither shown in
        // onResume nor sent.
        Static.maxBytes = null;
        // Register mode shows the back button and reads RegisterSelia before findView, which
        // dereferences it when passed true.
        if (getIntent().getBooleanExtra("isRegister", false)) {
            findViewById(R.id.leftbtn).setVisibility(View.VISIBLE);
            registerSelia = (RegisterSelia) getIntent().getSerializableExtra("RegisterSelia");
        } else {
            findViewById(R.id.leftbtn).setVisibility(View.GONE);
        }

        findView(getIntent().getBooleanExtra("isRegister", false));

        findViewById(R.id.leftbtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The nickname must be non-empty and pass CommonFunctions.isName, and the birthday
                // label must differ from the prompt, meaning a date was picked. Each failure shows
                // its own toast and sends nothing.
                if (etName.getText().toString() != null && !etName.getText().toString().equals("")
                        && CommonFunctions.isName(etName.getText().toString())) {
                    if (tvBirthday.getText().toString() != null && !tvBirthday.getText().toString().equals(getResources().getString(R.string.点击选择生日))) {
                        // Disabled to block a second submit while a request runs; each response
                        // handler re-enables it whatever the result.
                        btOk.setEnabled(false);
                        if (getIntent().getBooleanExtra("isRegister", false)) {
                            AuthorizeRegister();
                        } else {
                            final ProgressDialog dialog = ProgressDialog.show(ActPhoneRegisterInformation.this, getText(R.string.绑定), getText(R.string.正在绑定), true, true);
                            dialog.show();
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            // Read as a long, with 0 when the extra is missing.
                            map.put("PhoneNumber", getIntent().getLongExtra("phone", 0));
                            map.put("Code", 86);
                            map.put("Nickname", etName.getText().toString());
                            // Example: a pick of 3 May 1990 gives strbirth "1990年05月03日", sent as
                            // "1990-05-03".
                            map.put("Birthday", strbirth.replace("年", "-").replace("月", "-").replace("日", ""));
                            // The password extra is hashed with CommonFunctions.getMD5String
                            // before it is sent.
                            map.put("Password", CommonFunctions.getMD5String((getIntent().getStringExtra("password") == null ? "123456" : getIntent().getStringExtra("password"))));
                            // 1 when the sex label reads "男", otherwise 2; AuthorizeRegister uses
                            // the same mapping.
                            map.put("Sex", (tvSex.getText().toString().equals("男") ? 1 : 2));
                            // The Photo field is included only when Static.maxBytes holds bytes.
                            if (Static.maxBytes != null)
                                map.put("Photo", Static.maxBytes);

                            HandlerEvent<LoginResult> handEv = new HandlerEvent<LoginResult>() {
                                @Override
                                public void handleMessage(HttpResult<LoginResult> result) {
                                    super.handleMessage(result);
                                    dialog.dismiss();
                                    btOk.setEnabled(true);
                                    // Result 0 registers push with LoginKey and PushKey, saves the
                                    // login name as both UserName and LastLogin, and stores the
                                    // registration; the toast and navigation run only if the
                                    // activity is not already finishing.
                                    if (result.Result == 0) {
                                        // 用户登录推送注册接口
                                        HttpClient.LoginIn(getApplicationContext(), result.Data.LoginKey, result.Data.PushKey);
                                        Static.getSpUser(getApplicationContext()).edit().putString("UserName", result.Data.LoginName).commit();
                                        Static.getSpUser(getApplicationContext()).edit().putString("LastLogin", result.Data.LoginName).commit();
                                        Static.setRegister(getApplicationContext(), LoginResult.get(result.Data));
                                        if (!isFinishing()) {
                                            Toast.makeText(ActPhoneRegisterInformation.this, result.Message, Toast.LENGTH_LONG).show();
                                            startActivity(new Intent(ActPhoneRegisterInformation.this, EnglishInfoActivity.class).putExtra("Re", true));
                                            finish();
                                            overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
                                            MessageHelper.getFriendList();
                                        }
                                    } else if (result.Result == 102) {//提示后返回
                                        Toast.makeText(ActPhoneRegisterInformation.this, result.Message, Toast.LENGTH_SHORT).show();
                                        finish();
                                        overridePendingTransition(R.anim.talk_back_in, R.anim.talk_back_out);
                                    } else {
                                        Toast.makeText(ActPhoneRegisterInformation.this, result.Message, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            };

                            HttpClient.PostData(getApplicationContext(), HttpAddress.PHONE_REGISTER_INFORMATION, map, handEv, LoginResult.class);
                        }
                    } else {
                        Toast.makeText(ActPhoneRegisterInformation.this, R.string.请点击选择生日_, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ActPhoneRegisterInformation.this, R.string.昵称不能为空且昵称中不能含有空格和at字符, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * 第三方授权注册
     */
    public void AuthorizeRegister() {
        // Called only from the submit button in register mode, after validation and with btOk
        // already disabled.
        final ProgressDialog dialog = ProgressDialog.show(ActPhoneRegisterInformation.this, getText(R.string.code_title),
                getText(R.string.code_content), true, true);
        dialog.show();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("openid", registerSelia.openid);
        map.put("uid", registerSelia.uid);
        map.put("accesstoken", registerSelia.accesstoken);
        map.put("nickname", etName.getText().toString());
        map.put("sex", (tvSex.getText().toString().equals("男") ? 1 : 2));
        map.put("type", registerSelia.type);
        // Photo preference: the user's bytes in Static.maxBytes first, else the copy that
        // findView's download thread saved under Static.photoPath plus the MD5 of the photo URL;
        // with neither, no Photo field is sent. The cache file is read once to test and again to
        // store.
        if (Static.maxBytes != null) {
            map.put("Photo", Static.maxBytes);
        } else if (FileHelper.getData(Static.photoPath
                + ImageHelper.getMD5String(registerSelia.photo)) != null) {
            map.put("Photo", FileHelper.getData(Static.photoPath
                    + ImageHelper.getMD5String(registerSelia.photo)));
        }
        // Same birthday conversion as the phone path, e.g. "1990年05月03日" becomes "1990-05-03".
        map.put("birthday", strbirth.replace("年", "-").replace("月", "-").replace("日", ""));
        map.put("authorizenickname", registerSelia.nickname);
        HandlerEvent<LoginResult> handEv = new HandlerEvent<LoginResult>() {
            @Override
            public void handleMessage(HttpResult<LoginResult> result) {
                super.handleMessage(result);
                dialog.dismiss();
                btOk.setEnabled(true);
                if (result.Result == 0) {
                    // For type 1 the access token is passed to Auto_sina_new.addGuanZ; any
                    // exception it throws is swallowed so it cannot stop the login.
                    if (registerSelia.type == 1) {
                        try {
                            Auto_sina_new.addGuanZ(registerSelia.accesstoken);
                        } catch (Exception e) {
                        }
                    }
                    // 用户登录推送注册接口
                    HttpClient.LoginIn(getApplicationContext(), result.Data.LoginKey, result.Data.PushKey);
                    Static.setRegister(getApplicationContext(), LoginResult.get(result.Data));
                    Toast.makeText(ActPhoneRegisterInformation.this, result.Message, Toast.LENGTH_LONG).show();
                    // Finishes a still-open ActLoginRegister and drops its static reference; the
                    // reference stays set if that activity is already finishing.
                    if (ActLoginRegister.activty != null) {
                        if (!ActLoginRegister.activty.isFinishing()) {
                            ActLoginRegister.activty.finish();
                            ActLoginRegister.activty = null;
                        }
                    }
                    // Unlike the phone path, navigation here has no isFinishing check.
                    startActivity(new Intent(ActPhoneRegisterInformation.this, EnglishInfoActivity.class).putExtra("Re", true));
                    finish();
                    overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
                    MessageHelper.getFriendList();
                } else {
                    Toast.makeText(ActPhoneRegisterInformation.this, result.Message, Toast.LENGTH_SHORT).show();
                }
            }
        };
        HttpClient.PostData(getApplicationContext(), HttpAddress.REGISTER_AUTHORIZE, map, handEv,
                LoginResult.class);
    }

    void findView(boolean isRegister) {
        // nextInt(2) yields 0 or 1, so the default sex is 1 or 2 at random; register mode replaces
        // it with registerSelia.sex.
        int sexnumber = new Random().nextInt(2) + 1;
        ivHead = (ImageView) findViewById(R.id.iv_head);
        etName = (EditText) findViewById(R.id.et_name);
        if (isRegister) {
            sexnumber = registerSelia.sex;
            // Appending "" turns a null nickname into the text "null" instead of throwing; the
            // cursor is then placed at the end.
            etName.setText(registerSelia.nickname + "");
            etName.setSelection(etName.getText().length());
            // The download thread deletes any old cache file for this URL, fetches the image,
            // saves it under the same path for AuthorizeRegister to reuse, then hands it to
            // handler. Any exception ends the thread silently and the default head stays.
            if (registerSelia.photo != null && !registerSelia.photo.equals("")) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            FileHelper
                                    .deleteFile(Static.photoPath
                                            + ImageHelper
                                            .getMD5String(registerSelia.photo));
                            Bitmap bmp = SendPost.getPropelPic(registerSelia.photo);
                            if (bmp != null) {
                                FileHelper
                                        .saveBitmap(
                                                Static.photoPath
                                                        + ImageHelper
                                                        .getMD5String(registerSelia.photo),
                                                bmp);
                                handler.obtainMessage(0, bmp).sendToTarget();
                            }
                        } catch (Exception e) {

                        }
                    }
                }).start();
            }
        }
        tvBirthday = (TextView) findViewById(R.id.et_birthday);
        tvSex = (TextView) findViewById(R.id.et_sex);
        btOk = (Button) findViewById(R.id.bt_ok);
        tvBirthday.setText(strbirth);
        // Any sexnumber other than 1, including an unexpected value from registerSelia.sex,
        // selects the female label and head.
        if (sexnumber == 1) {
            ivHead.setBackgroundResource(R.drawable.default_head);
            tvSex.setText(R.string.男);
        } else {
            ivHead.setBackgroundResource(R.drawable.default_head_w);
            tvSex.setText(R.string.女);
        }
        cbHead = (ChooseBox) findViewById(R.id.cb_head);
        cbSex = (ChooseBox) findViewById(R.id.cb_sex);
        cbHead.addButton(strhead, true);
        cbSex.addButton(strsex, false);

        ivHead.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is hidden before either choice box is shown.
                KeyBoardCancle();
                cbHead.VisibleRe();

            }
        });
        tvSex.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KeyBoardCancle();
                cbSex.VisibleRe();
            }
        });

        cbHead.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The clicked view's id selects the option: case 0 starts the camera and case 1
                // the gallery, the same order as strhead. Each launch runs 300 ms after the click.
                switch (v.getId()) {
                    case 0:
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                Intent getImageByCamera = new Intent(
                                        "android.media.action.IMAGE_CAPTURE");
                                // The camera writes its photo to Static.tempPhoto, which
                                // onActivityResult reads for request code 2.
                                getImageByCamera.putExtra(
                                        android.provider.MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(new File(Static.tempPhoto)));
                                startActivityForResult(getImageByCamera, 2);
                            }
                        }, 300);
                        break;

                    case 1:
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                Intent intent = new Intent(
                                        ActPhoneRegisterInformation.this,
                                        ActPhptoGallery.class);
                                // Request code 3; onActivityResult reads the chosen file from the
                                // "imagePath" extra.
                                intent.putExtra("isFromSelectImage", true);
                                startActivityForResult(intent, 3);
                                overridePendingTransition(R.anim.hor_in,
                                        R.anim.hor_out);
                            }
                        }, 300);

                        break;
                }
            }
        });

        cbSex.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Id 0 sets the male label and head, id 1 the female, matching the order of
                // strsex.
                switch (v.getId()) {
                    case 0:
                        ivHead.setBackgroundResource(R.drawable.default_head);
                        tvSex.setText(R.string.男);
                        break;

                    case 1:
                        ivHead.setBackgroundResource(R.drawable.default_head_w);
                        tvSex.setText(R.string.女);
                        break;
                }
            }
        });
        tvBirthday.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int years,
                                          int monthOfYear, int dayOfMonth) {
                        Calendar date = Calendar.getInstance();
                        // Only the date fields are set on the current Calendar; a date after today
                        // fails the check below, shows add6_word3 and keeps the previous birthday.
                        date.set(years, monthOfYear, dayOfMonth);
                        long _time = date.getTimeInMillis();

                        if (_time < System.currentTimeMillis()) {

                            year = years;
                            // monthOfYear is 0-based and stored 1-based. Example: a pick of 1990,
                            // monthOfYear 4, day 3 stores month 5 and formats "1990年05月03日".
                            month = monthOfYear + 1;
                            day = dayOfMonth;
                            // One-digit months and days get a leading zero so the text always has
                            // two digits for each.
                            strbirth = year
                                    + "年"
                                    + (String.valueOf(month).length() == 1 ? "0"
                                    + month : month
                            )
                                    + "月"
                                    + (String.valueOf(day).length() == 1 ? "0"
                                    + day : day
                            ) + "日";
                            tvBirthday.setText(strbirth);
                        } else {
                            Toast.makeText(ActPhoneRegisterInformation.this, getString(R.string.add6_word3), Toast.LENGTH_LONG).show();
                        }
                    }
                };
                // Opens at the last accepted date, converting month back to 0-based.
                DatePickerDialog datePickerDialog = new MyDatePickerDialog(ActPhoneRegisterInformation.this, callBack, year, month - 1, day);
                datePickerDialog.show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume while Static.maxBytes is set. Both older bitmaps are recycled
        // before decoding so only bima remains in use; a decode exception is ignored.
        if (Static.maxBytes != null) {
            try {
                if (_bitmap != null) {
                    _bitmap.recycle();
                    _bitmap = null;
                }
                if (bima != null) {
                    bima.recycle();
                    bima = null;
                }
                bima = SendPost.getBitmap(Static.maxBytes);
                ivHead.setImageBitmap(bima);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles both bitmaps and clears Static.maxBytes so the next instance starts without
        // this photo.
        if (bima != null) {
            bima.recycle();
            bima = null;
        }
        if (_bitmap != null) {
            _bitmap.recycle();
            _bitmap = null;
        }
        Static.maxBytes = null;

    }

    /**
     * Decoded from Static.maxBytes in onResume; recycled when replaced there and in onDestroy.
     */
    Bitmap bima = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        String path = "";
        // Only camera (2) and gallery (3) results with RESULT_OK continue; any other code or a
        // cancel returns with no change.
        if (requestCode == 2) {// 相机
            if (resultCode == RESULT_OK) {
                path = Static.tempPhoto;
            } else {
                return;
            }
        } else if (requestCode == 3) {
            if (resultCode != RESULT_OK)
                return;
            path = data.getStringExtra("imagePath");
        } else {
            return;
        }
        // Cached bitmaps are released before the new image is decoded.
        ImageHelper.removeAllBitmap();
        try {
            // Decoded with getLimitedBitmap and a limit of 64 * 100 * 100 = 640000; an exception
            // is ignored and the null check below decides what happens.
            BindPhotoActivity.photo = ImageUtils.getLimitedBitmap(path, 64 * 100 * 100);
        } catch (Exception e) {

        }
        // The bitmap reaches BindPhotoActivity through its static photo field; a null result shows
        // the format-error toast instead.
        if (BindPhotoActivity.photo != null) {
            Intent intent = new Intent(this, BindPhotoActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
        } else {
            Toast.makeText(this, getResources().getString(R.string.格式错误), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void KeyBoardCancle() {
        InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard using the nickname field's window token.
        inputmanger.hideSoftInputFromWindow(etName.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        // Back first closes any open choice box. Otherwise only register mode leaves the screen;
        // in bind mode, where leftbtn is hidden, back does nothing.
        if (cbHead.isVis || cbSex.isVis) {
            cbHead.GoneRe();
            cbSex.GoneRe();
        } else {
            if (getIntent().getBooleanExtra("isRegister", false)) {
                finish();
                overridePendingTransition(R.anim.hor_back_in,
                        R.anim.hor_back_out);
            }
        }
    }
}
