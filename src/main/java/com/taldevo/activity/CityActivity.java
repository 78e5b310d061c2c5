/*
 * Lists the cities of one province from PCC.db through a Cursor that stays open until onDestroy.
 * The adapter moves this shared cursor in each getItem and getItemId call, and getItemId returns
 * the _id column, which is the id onItemClick receives. A click either stores the location locally
 * and closes the screen, or shows a progress dialog and posts the choice with postMes; the saved
 * Register is updated only on Result 0. Back starts ProvinceActivity again with the same
 * isfromEnglishInfo flag.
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
 * City picker over the city table of the local PCC.db, for the province in the extra
 * province_id. From the English info screen the choice is stored with Static.setLocation,
 * otherwise posted as city "1,province,city".
 */
public class CityActivity extends ZuniActivity {

	Cursor cursor;
	ProgressDialog dialog;
	Register register;
	int province_id;
	private SQLiteDatabase sqLiteDatabase;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.isCancelTranslation = true;
		setContentView(R.layout.activity_city);
		register = Static.getRegister(getApplicationContext());
		// Without the extra, province_id is 0 and the query returns only cities whose ProvinceID
		// is 0.
		province_id = getIntent().getIntExtra("province_id", 0);
		sqLiteDatabase = openOrCreateDatabase("PCC.db", MODE_PRIVATE, null);
		cursor = sqLiteDatabase.rawQuery(
				"select _id,Name from city where ProvinceID=? order by _id",
				new String[] { String.valueOf(province_id) });
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(new CityAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg3 is the row id from getItemId, i.e. the city _id. For example, a row with
				// _id 12 under province 5 is posted as value "1,5,12".
				int cityid = (int) arg3;
				if (getIntent().getBooleanExtra("isfromEnglishInfo", false)) {
					Static.setLocation(CityActivity.this, 1, province_id, cityid);
					finish();
					overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
				} else {
					// The final true makes the dialog cancelable, so it may be dismissed before
					// the reply; this is why the callback checks isShowing.
					dialog = ProgressDialog.show(CityActivity.this,
							getResources().getString(R.string.wait),
							getResources().getString(R.string.ca_word), true, true);
					postMes(cityid);
				}
			}
		});
	}

	private void postMes(final int cityid) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", "city");
		// The nation is fixed at 1 here; only the province and city come from this screen.
		map.put("value", 1 + "," + province_id + "," + cityid);
		HandlerEvent<Object> handEv = new HandlerEvent<Object>() {
			@Override
			public void handleMessage(HttpResult<Object> result) {
				super.handleMessage(result);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(CityActivity.this, result.Message,
						Toast.LENGTH_SHORT).show();
				// On failure the screen stays open with the message shown, so another city can be
				// picked.
				if (result.Result == 0) {
					// Nation 1 is stored along with the province and city, matching the value just
					// posted.
					register.nationid = 1;
					register.provinceid = province_id;
					register.cityid = cityid;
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

	// Back returns to the province list, as ProvinceActivity returns to the nation list
	@Override
	public void onBackPressed() {
		// The flag is passed on so a new pick made from the province list is stored the same way.
		// No province is passed, so that list starts over.
		startActivity(new Intent(this, ProvinceActivity.class).putExtra(
				"isfromEnglishInfo",
				getIntent().getBooleanExtra("isfromEnglishInfo", false)));
		finish();
		overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cursor is closed before its database; the adapter reads cursor on each call, so it
		// must not be used after this.
		cursor.close();
		sqLiteDatabase.close();
	}

	private class CityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cursor.getCount();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId both reposition the one shared cursor, so each value is read
			// right after its own move. getView gets the Name column through getItem.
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
			View view = LayoutInflater.from(CityActivity.this).inflate(
					R.layout.province_city_item, null);
			((TextView) view.findViewById(R.id.name)).setText((String) getItem(position));
			// No further list follows a city, so the imageView is hidden on every row.
			view.findViewById(R.id.imageView).setVisibility(View.GONE);
			return view;
		}
	}
}
