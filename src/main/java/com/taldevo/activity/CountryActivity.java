/*
 * Lists nations from PCC.db through a Cursor kept open until onDestroy, using the _id column as
 * each row's item id. A click on nation 1 moves on to ProvinceActivity and closes this screen. Any
 * other nation is either stored locally or posted with postMes; on Result 0 the saved Register
 * gets the nation, with province and city reset to 0. The adapter shows the imageView only on the
 * row whose id is 1, the one row that leads to another list.
 */
package com.taldevo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.model.Register;
import com.taldevo.model.Static;
import com.taldevo.socket.tcp.HandlerEvent;

import java.util.HashMap;

/**
 * Nation picker over the nation table of the local PCC.db. Nation 1 goes on to ProvinceActivity;
 * any other nation is the whole location: from the English info screen it is stored with
 * Static.setLocation, otherwise posted as city "nation,0,0".
 */
public class CountryActivity extends ZuniActivity {

	Cursor cursor;
	ProgressDialog dialog;
	Register register;
	private SQLiteDatabase sqLiteDatabase;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.isCancelTranslation = true;
		setContentView(R.layout.activity_country);
		register = Static.getRegister(getApplicationContext());
		sqLiteDatabase = openOrCreateDatabase("PCC.db", MODE_PRIVATE, null);
		cursor = sqLiteDatabase.rawQuery("select _id,name from nation order by _id", null);
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(new NationAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg3 comes from getItemId, so it is the nation _id, not the list position; for
				// example, position 0 holding _id 1 gives nationid 1.
				int nationid = (int) arg3;
				boolean isfromEnglishInfo = getIntent().getBooleanExtra(
						"isfromEnglishInfo", false);
				if (nationid == 1) {
					startActivity(new Intent(CountryActivity.this,
							ProvinceActivity.class).putExtra("isfromEnglishInfo",
							isfromEnglishInfo));
					// This screen finishes itself, so it is not left on the back stack behind
					// ProvinceActivity; the flag goes along so the final pick is stored the same
					// way.
					finish();
					overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
				} else if (isfromEnglishInfo) {
					Static.setLocation(CountryActivity.this, nationid, 0, 0);
					finish();
					overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
				} else {
					// The dialog is cancelable and may be dismissed before the reply, which is why
					// the callback checks isShowing.
					dialog = ProgressDialog.show(CountryActivity.this,
							getResources().getString(R.string.wait),
							getResources().getString(R.string.ca_word), true, true);
					postMes(nationid);
				}
			}
		});
	}

	private void postMes(final int nationid) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", "city");
		// For example, nationid 3 is posted as "3,0,0", with no province or city.
		map.put("value", nationid + ",0,0");
		HandlerEvent<Object> handEv = new HandlerEvent<Object>() {
			@Override
			public void handleMessage(HttpResult<Object> result) {
				super.handleMessage(result);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(CountryActivity.this, result.Message,
						Toast.LENGTH_SHORT).show();
				if (result.Result == 0) {
					// Province and city are reset to 0 so an earlier choice under nation 1 is not
					// kept alongside the new nation.
					register.nationid = nationid;
					register.provinceid = 0;
					register.cityid = 0;
					Static.setRegister(getApplicationContext(), register);
					finish();
					overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
				}
			}
		};
		HttpClient.PostData(getApplicationContext(), HttpAddress.REGISTER_UPDATE,
				map, handEv, Object.class);
	}

	public void back(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Back only closes this first level, unlike CityActivity, which reopens ProvinceActivity.
		finish();
		overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cursor is closed before its database; the adapter must not read cursor after this.
		cursor.close();
		sqLiteDatabase.close();
	}

	private class NationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cursor.getCount();
		}

		@Override
		public Object getItem(int position) {
			// Moves the shared cursor and reads column 1, the name; getItemId moves the cursor
			// again for column 0, so each value is read right after its own move.
			cursor.moveToPosition(position);
			return cursor.getString(1);
		}

		@Override
		public long getItemId(int position) {
			cursor.moveToPosition(position);
			return cursor.getLong(0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(CountryActivity.this).inflate(
					R.layout.province_city_item, null);
			((TextView) view.findViewById(R.id.name)).setText((String) getItem(position));
			// Only nation 1 has provinces to go on to
			view.findViewById(R.id.imageView).setVisibility(
					getItemId(position) == 1 ? View.VISIBLE : View.GONE);
			return view;
		}
	}
}
