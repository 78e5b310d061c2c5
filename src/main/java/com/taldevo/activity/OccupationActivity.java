/*
 * Lets the user pick an occupation from the fixed Static.occupation_names array and saves it to
 * the server. The adapter shows one row per name with the row image hidden. Tapping a row opens a
 * progress dialog and calls postMes with that name. postMes posts the key jobname and the chosen
 * name to HttpAddress.REGISTER_UPDATE. On success, the locally stored Register gets the new
 * jobName through Static.setRegister before the screen closes.
 */
package com.taldevo.activity;

import android.app.ProgressDialog;
import android.content.Context;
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

public class OccupationActivity extends ZuniActivity {

	private ListView listView;
	private ProgressDialog dialog;
	private Register register;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isCancelTranslation = true;
		setContentView(R.layout.activity_occupation);

		// Loaded once here; postMes changes and saves this same object on success.
		register = Static.getRegister(getApplicationContext());
		listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(new ProviceAdapter());
		// Zero divider height and a transparent cache colour hint make the rows draw with no
		// separators.
		listView.setDividerHeight(0);
		listView.setCacheColorHint(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialog = ProgressDialog.show(OccupationActivity.this,
						getResources().getString(R.string.wait), getResources()
								.getString(R.string.ca_word), true, true);// 显示提示框
				// List positions map straight onto array indexes, because getItem and getItemId
				// use the position as given.
				postMes(Static.occupation_names[position]);
			}
		});
	}

	private class ProviceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return Static.occupation_names.length;
		}

		@Override
		public Object getItem(int position) {
			return Static.occupation_names[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call, using the province/city row layout with
			// its image hidden.
			LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflate
					.inflate(R.layout.province_city_item, null);
			TextView tv = (TextView) view.findViewById(R.id.name);
			tv.setText((String) getItem(position));
			view.findViewById(R.id.imageView).setVisibility(View.GONE);
			return view;
		}

	}

	public void back(View view) {
		finish();
		overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
	}

	private void postMes(final String _jobname) {
		// 提交选中的职业
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", "jobname");
		map.put("value", _jobname);
		HandlerEvent<Object> handEv = new HandlerEvent<Object>() {
			@Override
			public void handleMessage(HttpResult<Object> result) {
				super.handleMessage(result);
				// 关闭提示框
				if (dialog != null && dialog.isShowing() && !isFinishing()) {
					// Skipped while the activity is finishing, so the dialog is not touched after
					// the screen goes away.
					dialog.dismiss();
				}
				if (result.Result == 0) {
					Toast.makeText(OccupationActivity.this, result.Message,
							Toast.LENGTH_SHORT).show();
					// The local copy changes only after the server accepts the change; on failure
					// the old job name stays.
					register.jobName = _jobname;
					Static.setRegister(getApplicationContext(), register);
					finish();
					overridePendingTransition(R.anim.hor_back_in,
							R.anim.hor_back_out);
				} else {
					Toast.makeText(OccupationActivity.this, result.Message,
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		HttpClient.PostData(getApplicationContext(),
				HttpAddress.REGISTER_UPDATE, map, handEv, Object.class);
	}
}
