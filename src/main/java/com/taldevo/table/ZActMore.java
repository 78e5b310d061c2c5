/*
 * Runs the "more" screen inside a parent tab activity. onCreate inflates the layout and caches the
 * photo view and two badge views. onClick opens other screens, some only after
 * HttpClient.showLogin agrees, and applies the slide transition on the parent. onResume sets the
 * badges from the stored "isUpdate" flag and MessageHelper.getFengSiNum, and shares the static
 * ZActTabRoot.tvMoreNum tab badge with ZActTabRoot. onResume also installs a handler in
 * MessageHelper.fengSiHandler that re-checks the badges when a message arrives, and onPause clears
 * it, so the handler exists only while the screen is resumed.
 */
package com.taldevo.table;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bt.liankouyu.R;
import com.taldevo.activity.InstructionActivity;
import com.taldevo.activity.ZuniActivity;
import com.taldevo.callboard.activity.YaoQingActivity;
import com.taldevo.http.HttpClient;
import com.taldevo.im.ImageHelper;
import com.taldevo.im.MessageHelper;
import com.taldevo.model.Static;
import com.taldevo.weibo.activity.GeRenKongJianActivity;
import com.taldevo.weibo.activity.WeiBoListActivity;
import com.umeng.analytics.MobclickAgent;

import lky.activity.ActSetting;

public class ZActMore extends ZuniActivity implements View.OnClickListener
{
    ImageView iv_photo;
    TextView tv_setnum, tv_meNum;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        isCancel = true;
        setContentView(R.layout.activity_find);
        // These views must be bound here, because onResume dereferences tv_setnum and tv_meNum
        // without null checks.
        iv_photo = (ImageView) findViewById(R.id.iv_me);
        tv_setnum = (TextView) findViewById(R.id.tv_set_num);
        tv_meNum = (TextView) findViewById(R.id.tv_me_num);
    }

    String path;
    long _cTime;
    String web_url;

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.bt_set:
                startActivity(new Intent(this, ActSetting.class));
                // getParent() must be non-null, so this activity is expected to run embedded in a
                // parent; the transition is set on that parent rather than on this child.
                this.getParent().overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
                break;
            case R.id.re_find_me:
                // The profile screen opens only when showLogin returns true; otherwise nothing is
                // started.
                if (HttpClient.showLogin(getApplicationContext()))
                {
                    // The stored register is read four times to pass the user's id, photo,
                    // nickname and sex under these exact extra keys.
                    startActivity(new Intent(ZActMore.this, GeRenKongJianActivity.class).putExtra("USER",
                            Static.getRegister(getApplicationContext())._id)
                            .putExtra("PHOTOPHOTO", Static.getRegister(getApplicationContext()).photo)
                            .putExtra("NAMENAME", Static.getRegister(getApplicationContext()).nickname)
                            .putExtra("SEXSEXSE", Static.getRegister(getApplicationContext()).sex));
                    this.getParent().overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
                }
                break;
            case R.id.re_yonghu:
                Intent intent = new Intent(ZActMore.this, WeiBoListActivity.class);
                // The extra is a long 0, so the receiver must read it with getLongExtra.
                intent.putExtra("zhaduiid", 0l);
                startActivity(intent);
                this.getParent().overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
                break;
            case R.id.re_xunzhao:
                MobclickAgent.onEvent(this, "zzzz_1");
                startActivity(new Intent(this, InstructionActivity.class));
                this.getParent().overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
                break;
            case R.id.re_yaoqing:
                if (HttpClient.showLogin(getApplicationContext()))
                {
                    startActivity(new Intent(this, YaoQingActivity.class));
                    this.getParent().overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
                }
                break;
            default:
                break;
        }
    }

    SpannableString setRed(long text)
    {
        // The span runs from index 2 to the digit count plus 4, which assumes a two-character
        // label: for text 150 it covers indices 2 to 7, exactly "(150)".
        SpannableString sp = new SpannableString(this.getResources().getString(R.string.积分) + "(" + text + ")");
        // colour the "(value)" part that follows the label
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#fc5a34")), 2, String.valueOf(text).length() + 2 + 2,
                34);
        return sp;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The tab badge shows when either an update is pending or the count is positive; the two
        // inner checks then decide which local badge shows.
        if (Static.getUpdateSetting(this).getBoolean("isUpdate", false) || MessageHelper.getFengSiNum(this) > 0)
        {
            // The tab badge is a static view owned by ZActTabRoot and may be null, so every use is
            // guarded.
            if (ZActTabRoot.tvMoreNum != null)
                ZActTabRoot.tvMoreNum.setVisibility(View.VISIBLE);
            if (Static.getUpdateSetting(ZActMore.this).getBoolean("isUpdate", false))
            {
                tv_setnum.setVisibility(View.VISIBLE);
            }
            else
            {
                tv_setnum.setVisibility(View.GONE);
            }
            if (MessageHelper.getFengSiNum(ZActMore.this) > 0)
                tv_meNum.setVisibility(View.VISIBLE);
            else
                tv_meNum.setVisibility(View.GONE);
        }
        else
        {
            if (ZActTabRoot.tvMoreNum != null)
                ZActTabRoot.tvMoreNum.setVisibility(View.GONE);
            tv_setnum.setVisibility(View.GONE);
            tv_meNum.setVisibility(View.GONE);
        }
        // The handler is created in onResume on the main thread, so handleMessage also runs there
        // and may touch the views. When the count is zero, the tab badge falls back to the update
        // flag alone.
        MessageHelper.fengSiHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                int fensiNum = MessageHelper.getFengSiNum(ZActMore.this);
                if (fensiNum > 0)
                {
                    tv_meNum.setVisibility(View.VISIBLE);
                }
                else
                {
                    tv_meNum.setVisibility(View.GONE);
                    if (Static.getUpdateSetting(ZActMore.this).getBoolean("isUpdate", false))
                    {
                        if (ZActTabRoot.tvMoreNum != null)
                            ZActTabRoot.tvMoreNum.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        if (ZActTabRoot.tvMoreNum != null)
                            ZActTabRoot.tvMoreNum.setVisibility(View.GONE);
                    }
                }
                super.handleMessage(msg);
            }
        };
        // The fallback head image is chosen by sex: 1 gives default_head, and any other value
        // gives default_head_w.
        ImageHelper.downImageFullView(iv_photo, Static.getRegister(getApplicationContext()).photo, Static
                .getRegister(getApplicationContext()).sex == 1 ? R.drawable.default_head : R.drawable.default_head_w,
                ImageTarget);
        // ll_find is made visible again on every resume.
        findViewById(R.id.ll_find).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Clearing the shared field stops the handler from being reached after pause; the next
        // onResume installs a fresh one.
        MessageHelper.fengSiHandler = null;
    }
}
