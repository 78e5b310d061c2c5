/*
 * Searches colleges in the local COLLEGE.db as the user types and posts the chosen college name,
 * or an empty one, to the server as a register update. Each text change builds a LIKE query in
 * afterTextChanged. setMes then swaps in a new cursor and signals handler, which rebuilds the list
 * adapter over that cursor. On a successful update the name is also written into the cached
 * register and the screen closes.
 */
package com.taldevo.activity;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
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

public class SchoolActivity extends ZuniActivity {
	Cursor cursor;
	private ListView listView;
	private SQLiteDatabase sqLiteDatabase;
	private ProgressDialog dialog;
	Register register;
	private EditText textview;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.isCancelTranslation = true;
		setContentView(R.layout.activity_school);
		register = Static.getRegister(getApplicationContext());
		textview = (EditText) findViewById(R.id.textview);
		findViewById(R.id.bt_del).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Sends an empty name without showing a progress dialog; the null check on dialog
				// in postMes covers this case.
				postMes("");
			}
		});
		textview.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Returning false leaves the event to the default editor handling after
						// the keyboard is hidden.
						if (actionId == EditorInfo.IME_ACTION_SEND) {
							KeyBoardCancle();
						}
						return false;
					}
				});
		sqLiteDatabase = openOrCreateDatabase("COLLEGE.db",
				MODE_PRIVATE, null);
		listView = (ListView) findViewById(R.id.listview);
		textview.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				String sql;
				if (!str.equals("")) {
					// Single quotes are doubled for the SQL literal, and LIKE wildcards get the
					// escape character '/' in front. Typing "a_b" therefore searches for "a/_b",
					// which matches a literal underscore.
					str = str.replace("'", "''").replace("/", "//")
							.replace("[", "/[").replace("]", "/]")
							.replace("%", "/%").replace("&", "/&")
							.replace("_", "/_").replace(")", "/)");
					sql = "select * from college where name like '%" + str
							+ "%' escape '/'";
					setMes(sql);
				} else {
					// Empty text queries for an empty name instead of listing every college.
					sql = "select * from college where name =''";
					setMes(sql);
				}
			}
		});
	}

	public void setMes(String sql) {
		// The field points at the new cursor before the old one is closed, and the adapter reads
		// the field on every call rather than keeping its own reference.
		Cursor old = cursor;
		cursor = sqLiteDatabase.rawQuery(sql, null);
		if (old != null)
			old.close();
		// The adapter is rebuilt in handler, not here.
		handler.sendEmptyMessage(0);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A fresh adapter on each message makes the list re-read the count of the current
			// cursor.
			listView.setAdapter(new ProviceAdapter());
			listView.setDividerHeight(0);
			listView.setCacheColorHint(0);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					TextView tv = (TextView) arg1.findViewById(R.id.name);
					KeyBoardCancle();
					dialog = ProgressDialog.show(SchoolActivity.this,
							getResources().getString(R.string.请稍候),
							getResources().getString(R.string.更改中), true,
							true);
					// The tag set in getView holds the college name, so the tapped row's name is
					// what gets posted.
					postMes(tv.getTag().toString());
				}
			});
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cursor stays null until the first text change, hence the check.
		if (cursor != null)
			cursor.close();
		sqLiteDatabase.close();
	}

	public void back(View view) {
		KeyBoardCancle();
		this.finish();
		this.overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
	}

	@Override
	public void onBackPressed() {
		finish();
		this.overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
	}

	private void postMes(final String collegename) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", "college");
		map.put("value", collegename);
		HandlerEvent<Object> handEv = new HandlerEvent<Object>() {
			@Override
			public void handleMessage(HttpResult<Object> result) {
				super.handleMessage(result);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// The cached register is updated only on Result 0; an empty name sent from bt_del
				// clears the stored college.
				if (result.Result == 0) {
					Toast.makeText(SchoolActivity.this, result.Message,
							Toast.LENGTH_SHORT).show();
					register.CollegeName = collegename;
					Static.setRegister(getApplicationContext(), register);
					finish();
					overridePendingTransition(R.anim.hor_back_in,
							R.anim.hor_back_out);
				} else {
					Toast.makeText(SchoolActivity.this, result.Message,
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		HttpClient.PostData(getApplicationContext(),
				HttpAddress.REGISTER_UPDATE, map, handEv, Object.class);
	}

	public void clearEdit(View view) {
		KeyBoardCancle();
		textview.setText("");
	}

	private class ProviceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cursor.getCount();
		}

		@Override
		public Object getItem(int position) {
			return cursor.getPosition();
		}

		@Override
		public long getItemId(int position) {
			// The cursor is moved first because it is shared with getView; the id column is then
			// read as text and parsed.
			cursor.moveToPosition(position);
			return Long.parseLong(cursor.getString(cursor.getColumnIndex("id")));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			cursor.moveToPosition(position);
			// A new row view is inflated on every call, and the name is also stored as the tag
			// that the click listener reads.
			View view = LayoutInflater.from(SchoolActivity.this).inflate(
					R.layout.province_city_item, null);
			TextView tv = (TextView) view.findViewById(R.id.name);
			tv.setText(cursor.getString(cursor.getColumnIndex("name")));
			tv.setTag(cursor.getString(cursor.getColumnIndex("name")));
			view.findViewById(R.id.imageView).setVisibility(View.GONE);
			return view;
		}

	}

}
