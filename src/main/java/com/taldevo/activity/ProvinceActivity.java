/*
 * Lets the user pick a province from the local PCC.db database, or accept the location reported by
 * the location helper, and saves the choice. Tapping a province opens CityActivity for the next
 * step. chooseOk stores the located province and city either locally or through a register-update
 * request to the server. The cursor opened in onCreate backs ProviceAdapter for the life of the
 * screen, while the id lookups open their own short-lived connections under DataBase.lockDataBase.
 * The isfromEnglishInfo extra is passed along on each navigation and decides which save path
 * chooseOk takes.
 */
package com.taldevo.activity;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.taldevo.common.BaiDuLocationModel;
import com.taldevo.common.BaiduLocation;
import com.taldevo.common.DataBase;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.model.Register;
import com.taldevo.model.Static;
import com.taldevo.socket.tcp.HandlerEvent;

import java.util.HashMap;

public class ProvinceActivity extends ZuniActivity {

	Cursor cursor;
	ProgressDialog dialog;
	Register register;
	BaiDuLocationModel model = new BaiDuLocationModel();
	private ListView listView;
	private SQLiteDatabase sqLiteDatabase;
	TextView tvLocation;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.isCancelTranslation = true;
		setContentView(R.layout.activity_province);
		// Empty names make chooseOk's lookups return 0, so nothing is saved until a location
		// arrives.
		model.City = "";
		model.Province = "";
		tvLocation = (TextView) findViewById(R.id.location);
		// The result arrives later in handler_location, which fills model and the location text.
		BaiduLocation.getLocation(getApplicationContext(), handler_location);

		register = Static.getRegister(getApplicationContext());
		sqLiteDatabase = openOrCreateDatabase("PCC.db",
				MODE_PRIVATE, null);
		cursor = sqLiteDatabase.rawQuery("select * from province", null);
		listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(new ProviceAdapter());
		listView.setDividerHeight(0);
		listView.setCacheColorHint(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// List positions are 0-based and the id is sent as position + 1, so tapping the
				// third row sends province_id 3.
				startActivity(new Intent(ProvinceActivity.this,
						CityActivity.class).putExtra("province_id", arg2 + 1)
						.putExtra(
								"isfromEnglishInfo",
								getIntent().getBooleanExtra(
										"isfromEnglishInfo", false)));
				finish();
				overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the cursor and connection opened in onCreate, which the adapter has read from
		// until now.
		cursor.close();
		sqLiteDatabase.close();
	}

	public void back(View view) {
		this.startActivity(new Intent(this, CountryActivity.class).putExtra(
				"isfromEnglishInfo",
				getIntent().getBooleanExtra("isfromEnglishInfo", false)));
		this.finish();
		this.overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
	}

	@Override
	public void onBackPressed() {
		this.startActivity(new Intent(this, CountryActivity.class).putExtra(
				"isfromEnglishInfo",
				getIntent().getBooleanExtra("isfromEnglishInfo", false)));
		this.finish();
		this.overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
	}

	/**
	 * Returns the _id of the first city whose name contains the given text, or 0 for an empty name
	 * or no match; callers treat 0 as not found. The bound parameter keeps the text out of the SQL
	 * string.
	 */
	public int getCityid(String city) {
		int id = 0;
		if (!city.equals("")) {
			// Each call opens and closes its own connection while holding the shared database
			// lock.
			synchronized (DataBase.lockDataBase) {
				SQLiteDatabase sqLiteDatabase = openOrCreateDatabase(
						"PCC.db", MODE_PRIVATE, null);
				Cursor cursor = sqLiteDatabase
						.rawQuery("select _id from city where Name like ?",
								new String[] { "%" + city + "%" });
				if (cursor.moveToFirst())
					id = cursor.getInt(0);
				cursor.close();
				sqLiteDatabase.close();
			}
		}
		return id;
	}

	/**
	 * Works like getCityid against the province table; 0 again means empty input or no match.
	 */
	public int getProvinceid(String province) {
		int id = 0;
		if (!province.equals("")) {
			synchronized (DataBase.lockDataBase) {
				SQLiteDatabase sqLiteDatabase = openOrCreateDatabase(
						"PCC.db", MODE_PRIVATE, null);
				Cursor cursor = sqLiteDatabase
						.rawQuery(
								"select _id from province where Name like ?",
								new String[] { "%" + province + "%" });
				if (cursor.moveToFirst())
					id = cursor.getInt(0);
				cursor.close();
				sqLiteDatabase.close();
			}
		}
		return id;
	}

	private HandlerEvent<BaiDuLocationModel> handler_location = new HandlerEvent<BaiDuLocationModel>() {
		@Override
		public void handleMessage(BaiDuLocationModel msg) {
			super.handleMessage(msg);
			if (msg == null)
				tvLocation.setText(getResources().getString(R.string.定位失败));
			else {
				// model and msg are the same object from here on, so the trimming below also
				// changes what chooseOk looks up later.
				model = msg;
				// If the name contains either suffix character anywhere, its last character is
				// dropped, and the shorter name is what the LIKE lookups below use.
				if (!msg.Province.equals("")
						&& (msg.Province.lastIndexOf("省") != -1 || msg.Province
								.lastIndexOf("市") != -1)) {
					msg.Province = (String) msg.Province.subSequence(0,
							msg.Province.length() - 1);
				}
				if (!msg.City.equals("")
						&& (msg.City.lastIndexOf("市") != -1 || msg.City
								.lastIndexOf("区") != -1))
					msg.City = (String) msg.City.subSequence(0,
							msg.City.length() - 1);
				// If either lookup fails, the fallback string is shown instead of the location,
				// and chooseOk treats that text as no valid choice.
				if (getProvinceid(msg.Province) == 0
						|| getCityid(msg.City) == 0)
					tvLocation.setText(getResources()
							.getString(R.string.bsa_word1));
				else
					tvLocation.setText(msg.Province + "|" + msg.City);
			}
		}
	};

	public void chooseOk(View v) {
		// Checks the shown text and the looked-up ids, so a failed or incomplete lookup blocks saving.
		if (tvLocation.getText().equals(
				getResources().getString(R.string.bsa_word1))
				|| getProvinceid(model.Province) == 0
				|| getCityid(model.City) == 0)
			return;
		// From the English-info flow the choice is stored only locally, with nation 1; otherwise
		// it is sent to the server first.
		if (getIntent().getBooleanExtra("isfromEnglishInfo", false)) {
			Static.setLocation(this, 1, getProvinceid(model.Province),
					getCityid(model.City));
			finish();
			this.overridePendingTransition(R.anim.hor_back_in,
					R.anim.hor_back_out);
		} else {
			dialog = ProgressDialog.show(
					this,
					getResources().getString(R.string.wait),
					getResources().getString(R.string.ca_word),
					true, true);
			postMes();
		}
	}

	private void postMes() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", "city");
		// The value joins the nation, province and city ids with commas, e.g. "1,5,12" for
		// province 5 and city 12.
		map.put("value", 1 + "," + getProvinceid(model.Province) + ","
				+ getCityid(model.City));
		HandlerEvent<Object> handEv = new HandlerEvent<Object>() {
			@Override
			public void handleMessage(HttpResult<Object> result) {
				super.handleMessage(result);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Result 0 means success; only then are the ids copied into the cached register
				// and saved, so a failed request leaves the register unchanged.
				if (result.Result == 0) {
					Toast.makeText(ProvinceActivity.this, result.Message,
							Toast.LENGTH_SHORT).show();
					register.nationid = 1;
					register.cityid = getCityid(model.City);
					register.provinceid = getProvinceid(model.Province);
					Static.setRegister(getApplicationContext(), register);
					finish();
					overridePendingTransition(R.anim.hor_back_in,
							R.anim.hor_back_out);
				} else {
					Toast.makeText(ProvinceActivity.this, result.Message,
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		HttpClient.PostData(getApplicationContext(), HttpAddress.REGISTER_UPDATE,
				map, handEv, Object.class);
	}

	private class ProviceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cursor.getCount();
		}

		@Override
		public Object getItem(int position) {
			// Returns the cursor's current position, not the row at the given position.
			return cursor.getPosition();
		}

		@Override
		public long getItemId(int position) {
			// Moves the shared cursor first, then reads the _id column as text and parses it.
			cursor.moveToPosition(position);
			return Long
					.parseLong(cursor.getString(cursor.getColumnIndex("_id")));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// If the position is out of range nothing is inflated, and the recycled view, possibly
			// null, is returned as is; column 2 holds the displayed name.
			if (cursor.moveToPosition(position)) {
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.province_city_item, null);
				TextView tv = (TextView) convertView.findViewById(R.id.name);
				tv.setText(cursor.getString(2));
			}
			return convertView;
		}

	}
}
