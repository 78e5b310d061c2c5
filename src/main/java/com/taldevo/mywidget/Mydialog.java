/*
 * Provides a general dialog built on a custom layout and shown at construction on the activity
 * held in ZuniActivity.activity_now. The constructor installs mydialogstyle and finds the title,
 * message, two buttons and a list. Each setter unhides its own part and attaches text or a
 * listener, so any part never set stays as the layout leaves it. setMyItem backs the list with an
 * inner adapter that reads the stored items array.
 */
package com.taldevo.mywidget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bt.liankouyu.R;
import com.taldevo.activity.ZuniActivity;
import com.taldevo.model.Static;

public class Mydialog extends AlertDialog {
	public Dialog dialog;
	public TextView title;
	public TextView message;
	public Button positiveBtn;
	public Button negativeBtn;
	public View title_par;
	public ListView listview;
	/**
	 * Comes from the static current activity, not from the constructor argument, which is used
	 * only for inflating.
	 */
	public Context context = ZuniActivity.activity_now;
	public CharSequence items[];
	public Mydialog(Context context) {
		super(ZuniActivity.activity_now);
		show();
		Window window = getWindow();
		View view = LayoutInflater.from(context).inflate(
				R.layout.mydialogstyle, null);
		window.setContentView(view);
		title = (TextView) window.findViewById(R.id.title);
		message = (TextView) window.findViewById(R.id.message);
		positiveBtn = (Button) window.findViewById(R.id.positiveBtn);
		negativeBtn = (Button) window.findViewById(R.id.negativeBtn);
		title_par = window.findViewById(R.id.title_par);
		listview = (ListView) window.findViewById(R.id.listview);
	}

	/**
	 * Items must be stored before the adapter is set, because the adapter reads the field on every
	 * call.
	 */
	public void setMyItem(CharSequence[] items,
			AdapterView.OnItemClickListener itemClickListener) {
		this.items = items;
		listview.setVisibility(View.VISIBLE);
		listview.setAdapter(new DialogAdapter());
		listview.setOnItemClickListener(itemClickListener);
	}

	public void setMyMessage(CharSequence message1) {
		message.setVisibility(View.VISIBLE);
		message.setText(message1);
	}

	/**
	 * A null title keeps the current text but still shows the title bar; the button setters follow
	 * the same rule for their labels.
	 */
	public void setMyTitle(CharSequence title1) {
		title_par.setVisibility(View.VISIBLE);
		if (title1 != null)
			title.setText(title1);
	}

	public void setPositiveButton(CharSequence message1,
			View.OnClickListener listener) {
		positiveBtn.setVisibility(View.VISIBLE);
		if (message1 != null)
			positiveBtn.setText(message1);
		positiveBtn.setOnClickListener(listener);
	}

	public void setNegativeButton(CharSequence message1,
			View.OnClickListener listener) {
		negativeBtn.setVisibility(View.VISIBLE);
		if (message1 != null)
			negativeBtn.setText(message1);
		negativeBtn.setOnClickListener(listener);
	}

	private class DialogAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new row is built on every call and convertView is not used. Row height is 50 times the
		 * stored density, e.g. 100 px at density 2; a missing density defaults to 0 and gives
		 * zero-height rows. Side margins are 15 raw pixels.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout rl = new RelativeLayout(context);
			float a = Static.MatchInfo.getFloat("density", 0);
			rl.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					(int) (50 * a)));
			TextView tv = new TextView(context);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, (int) (50 * a));
			layoutParams.setMargins(15, 0, 15, 0);
			tv.setTextColor(context.getResources().getColor(
					R.color.black));
			tv.setLayoutParams(layoutParams);
			tv.setTextSize(18);
			tv.setText(items[position]);
			rl.addView(tv);
			return rl;
		}

	}
}
