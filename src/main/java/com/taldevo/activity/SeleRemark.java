/*
 * Lets the user pick up to eight tags, from a fixed preset list or typed in, and saves them as one
 * comma-joined string on the stored Register. Preset tags appear as toggle chips in all_view and
 * chosen tags as chips in my_view. The two are kept in step by matching each chip's view tag to
 * its label text. Saved tags are loaded into my_view at start, and back and complete rebuild the
 * joined string from my_view's children and compare it with the stored one. A changed string is
 * posted to the server, and the Register is updated only after a zero result.
 */
package com.taldevo.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.model.Register;
import com.taldevo.model.Static;
import com.taldevo.mywidget.LineBreakLayout;
import com.taldevo.mywidget.Mydialog;
import com.taldevo.socket.tcp.HandlerEvent;

import java.util.HashMap;

public class SeleRemark extends ZuniActivity {

	LineBreakLayout all_view;

	LineBreakLayout my_view;

	/**
	 * Preset labels, filled from string resources in onCreate before any chip is built;
	 * addMyRemark also checks typed text against them.
	 */
	String[] biaoqian;

	EditText edittext;

	/**
	 * Comma-joined chosen labels, rebuilt by back and complete; the save callback writes this
	 * value into the Register when the post succeeds.
	 */
	String tag = "";

	/**
	 * Read from the isBu extra; when set, the back button is hidden, the system back press does
	 * nothing and complete finishes even with no change.
	 */
	boolean isFromEn = false;
	
	/**
	 * Chooses the forward animation instead of the back one when the screen finishes after
	 * completion.
	 */
	boolean isJoin=false;

	Dialog dialog;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		biaoqian = new String[] { (String) getText(R.string.学生党),
				(String) getText(R.string.上班族),
				(String) getText(R.string.预备留学),
				(String) getText(R.string.留学生),
				(String) getText(R.string.老外),
				(String) getText(R.string.在海外),
				(String) getText(R.string.音乐),
				(String) getText(R.string.电影),
				(String) getText(R.string.旅游),
				(String) getText(R.string.美剧),
				(String) getText(R.string.英语),
				(String) getText(R.string.阅读),
				(String) getText(R.string.运动),
				(String) getText(R.string.游戏),
				(String) getText(R.string.美食),
				(String) getText(R.string.科技),
				(String) getText(R.string.摄影),
				(String) getText(R.string.交友) };
		setContentView(R.layout.selfremark);
		isFromEn = getIntent().getBooleanExtra("isBu", false);
		isJoin=getIntent().getBooleanExtra("isJoin", false);
		if (isFromEn) {
			findViewById(R.id.leftbtn).setVisibility(View.GONE);
			((TextView) findViewById(R.id.tvSelf)).setText(R.string.补全资料_2_2);
			((TextView) findViewById(R.id.complete)).setText(R.string.保存);
		} else {
			findViewById(R.id.leftbtn).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tvSelf)).setText(getResources()
					.getString(R.string.我的标签));
			((TextView) findViewById(R.id.complete)).setText(getResources()
					.getString(R.string.完成));
		}

		all_view = (LineBreakLayout) findViewById(R.id.remark_all);
		my_view = (LineBreakLayout) findViewById(R.id.remark_my);

		for (String s : biaoqian) {
			View v = getViewAll(false, s);
			all_view.addView(v);
		}

		edittext = (EditText) findViewById(R.id.edittext);

		// A stored empty tag splits into one empty string, which addMyRemark skips, so nothing is
		// added and the placeholder stays visible. Each saved label that matches a preset also
		// marks that preset chip as chosen.
		String[] my_bq = Static.getRegister(getApplicationContext()).tag.split(",");
		if(!Static.getRegister(getApplicationContext()).tag.trim().equals(""))
			findViewById(R.id.xuxiankuang).setVisibility(View.GONE);
		for (String s : my_bq) {
			addMyRemark(s);
		}
	}


	/**
	 * Builds a chip for my_view that is always in chosen state; clicking it removes it through
	 * clickListener_my.
	 */
	View getViewMy(String s) {
		View v = LayoutInflater.from(this).inflate(R.layout.remark_get, null);
		v.setTag(s);
		v.findViewById(R.id.getLinearLayout).setVisibility(View.VISIBLE);
		TextView textview1 = (TextView) v.findViewById(R.id.textview1);
		TextView textview2 = (TextView) v.findViewById(R.id.textview2);
		textview1.setText(s);
		textview2.setText(s);
		v.setOnClickListener(clickListener_my);

		return v;
	}

	/**
	 * The get flag picks which of the two inner layouts shows; only false is passed here, so
	 * preset chips start unchosen and addMyRemark flips them.
	 */
	View getViewAll(boolean get, String s) {
		View v = LayoutInflater.from(this).inflate(R.layout.remark_get, null);
		v.setTag(s);

		if (get)
			v.findViewById(R.id.getLinearLayout).setVisibility(View.VISIBLE);
		else
			v.findViewById(R.id.notgetLinearLayout).setVisibility(View.VISIBLE);
		TextView textview1 = (TextView) v.findViewById(R.id.textview1);
		TextView textview2 = (TextView) v.findViewById(R.id.textview2);
		textview1.setText(s);
		textview2.setText(s);
		v.setOnClickListener(clickListener_all);
		return v;
	}

	public void back(View v) {

		tag = "";
		// Joins children in display order, e.g. chips a then b give a,b, so the same set in a
		// different order still counts as a change.
		for (int i = 0; i < my_view.getChildCount(); i++) {
			if (i == 0)
				tag = my_view.getChildAt(i).getTag().toString();
			else
				tag += ("," + my_view.getChildAt(i).getTag().toString());
		}
		
		// Any difference from the stored string builds a Mydialog whose confirm action leaves
		// without saving and whose cancel action only dismisses it.
		if (!tag.equals(Static.getRegister(getApplicationContext()).tag)) {
			final Mydialog mydialog = new Mydialog(this);
			mydialog.setMyTitle(getText(R.string.提示));
			mydialog.setMyMessage(getText(R.string.还未保存是否放弃));
			mydialog.setPositiveButton(getText(R.string.确定),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							SeleRemark.this.finish();
							SeleRemark.this.overridePendingTransition(
									R.anim.hor_back_in, R.anim.hor_back_out);
						}
					});
			mydialog.setNegativeButton(getText(R.string.取消),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mydialog.dismiss();
						}
					});

			return;
		}
		

		SeleRemark.this.finish();
		SeleRemark.this.overridePendingTransition(R.anim.hor_back_in,
				R.anim.hor_back_out);

	}

	public void complete(View v) {
		tag = "";
		for (int i = 0; i < my_view.getChildCount(); i++) {
			if (i == 0)
				tag = my_view.getChildAt(i).getTag().toString();
			else
				tag += ("," + my_view.getChildAt(i).getTag().toString());
		}
		// With no change, an isFromEn screen finishes anyway and picks its animation by isJoin;
		// any other screen stays and shows a toast.
		if (tag.equals(Static.getRegister(this.getApplicationContext()).tag)) {
			if (isFromEn) {
				if(isJoin){
					finish();
					overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
				}
				else{
					finish();
					overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
				}
			} else
				Toast.makeText(this, getText(R.string.你没有做任何修改),
						Toast.LENGTH_SHORT).show();

			return;
		}
		// Indeterminate, cancelable progress dialog kept in the field so the callback can dismiss
		// it.
		dialog = ProgressDialog.show(this, getText(R.string.请稍候),
				getText(R.string.正在保存中), true, true);
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The body names the Register field to change and its new value.
		map.put("key", "tag");
		map.put("value", tag);
		HandlerEvent<Object> handEv = new HandlerEvent<Object>() {

			@Override
			public void handleMessage(HttpResult<Object> result) {
				super.handleMessage(result);

				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

				// Only a zero Result updates the local Register, setting tag and isguide to 1
				// before persisting it; any other result leaves the Register and the screen as
				// they were and shows the server message.
				if (result.Result == 0) {
					Toast.makeText(SeleRemark.this, result.Message,
							Toast.LENGTH_SHORT).show();
					Register register = Static
							.getRegister(getApplicationContext());
					register.tag = tag;
					register.isguide=1;
					Static.setRegister(getApplicationContext(), register);
					if(isJoin){
						finish();
						overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
					}
					else{
						finish();
						overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
					}
				} else {
					Toast.makeText(SeleRemark.this, result.Message,
							Toast.LENGTH_SHORT).show();
				}
			}

		};
		HttpClient.PostData(this.getApplicationContext(),
				HttpAddress.REGISTER_UPDATE, map, handEv,
				Object.class);

	}

	@Override
	public void onBackPressed() {
		// When isFromEn, the press is consumed with no action, since super is not called.
		if (!isFromEn)
			back(new View(this));
	}

	private View.OnClickListener clickListener_all = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			View view = v.findViewById(R.id.getLinearLayout);
			View view1 = v.findViewById(R.id.notgetLinearLayout);
			// Deselecting always works, but selecting is refused at eight chips, e.g. with eight
			// chosen a ninth tap only shows a toast. Chips are matched by label because
			// findViewWithTag compares tags with equals.
			if (view.getVisibility() == View.VISIBLE) {
				view.setVisibility(View.GONE);
				view1.setVisibility(View.VISIBLE);
				View view_m = my_view.findViewWithTag(v.getTag());
				if (view_m != null) {
					my_view.removeView(view_m);
				}
				if(my_view.getChildCount()==0)
					findViewById(R.id.xuxiankuang).setVisibility(View.VISIBLE);
			} else {
				if (my_view.getChildCount() >= 8) {
					Toast.makeText(SeleRemark.this,
							getText(R.string.最多可设8个标签喔), Toast.LENGTH_SHORT)
							.show();
					return;
				}
				view.setVisibility(View.VISIBLE);
				view1.setVisibility(View.GONE);
				my_view.addView(getViewMy(v.getTag().toString()));
				if(my_view.getChildCount()>0)
					findViewById(R.id.xuxiankuang).setVisibility(View.GONE);
			}
		}
	};

	private View.OnClickListener clickListener_my = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Removing a chosen chip also resets its preset chip, if any, to unchosen; typed
			// labels have no preset chip, so the lookup returns null.
			my_view.removeView(v);
			if(my_view.getChildCount()==0)
				findViewById(R.id.xuxiankuang).setVisibility(View.VISIBLE);
			View view = all_view.findViewWithTag(v.getTag());
			if (view != null) {
				view.findViewById(R.id.notgetLinearLayout).setVisibility(
						View.VISIBLE);
				view.findViewById(R.id.getLinearLayout).setVisibility(View.GONE);
			}
		}
	};


	public void addRemark(View v) {
		// The field is cleared before validation, so rejected text is lost as well.
		String s = edittext.getText().toString();
		edittext.setText("");

		if (!checkString(s)) {
			Toast.makeText(this,
					getText(R.string.输入的文本应为中文英文或者数字),
					Toast.LENGTH_SHORT).show();
			return;
		}
		addMyRemark(s);
	}

	/**
	 * Checks run in order: blank, already in my_view, then the cap, so a duplicate gets its own
	 * toast even when eight are chosen.
	 */
	private void addMyRemark(String s) {
		// 判断标签是否为空
		if (s.trim().equals(""))
			return;

		if (my_view.findViewWithTag(s) != null) {
			Toast.makeText(this,
					getText(R.string.你已经添加了该标签),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (my_view.getChildCount() >= 8) {
			Toast.makeText(SeleRemark.this, getText(R.string.最多可设8个标签喔),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// A preset label is marked as selected on its all_view chip once the cap check above
		// passes.
		for (String temp : biaoqian) {
			if (temp.equals(s)) {
				View view1 = all_view.findViewWithTag(s);
				if (view1.findViewById(R.id.notgetLinearLayout).getVisibility() == View.VISIBLE) {
					view1.findViewById(R.id.notgetLinearLayout).setVisibility(
							View.GONE);
					view1.findViewById(R.id.getLinearLayout).setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(this,
							getText(R.string.你已经添加了该标签),
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}

		my_view.addView(getViewMy(s));
		if(my_view.getChildCount()>0)
			findViewById(R.id.xuxiankuang).setVisibility(View.GONE);
	}

	private boolean checkString(String string) {
		// Accepts one to eight characters from the CJK range, underscore, ASCII letters and
		// digits; abc_12 passes, while a space, a comma or a ninth character fails, so typed
		// labels can never break the comma-joined string.
		String regex = "^[\u4e00-\u9fa5_a-zA-Z0-9]{1,8}+$";
		return string.matches(regex);
	}
}
