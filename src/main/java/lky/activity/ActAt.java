/*
 * Shows the registered user's At entries in a paged list backed by ats and drawn by ReplyAdapter.
 * On the first onResume it loads up to 20 cached rows from T_AT, then calls downAt(0L). A
 * successful refresh clears the list and the stored rows, then saves each returned At tagged with
 * myUserId and appends it. An idle scroll that reaches the footer calls downAt with the last
 * item's CreateTime, guarded by lastPageKey and isZhu. While the activity is resumed,
 * MessageHelper.aiTeListHandler triggers the same refresh, and onPause sets it back to null.
 */
package lky.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.activity.ZuniActivity;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.im.ImageHelper;
import com.taldevo.im.MessageHelper;
import com.taldevo.model.Static;
import com.taldevo.socket.tcp.HandlerEvent;
import com.taldevo.weibo.activity.WeiBoDetailListWebActivity;
import com.taldevo.weibo.common.WeiBoTool;

import java.util.ArrayList;
import java.util.HashMap;

import weibo.DBHelper;
import weibo.bean.At;

public class ActAt extends ZuniActivity {
	
	/**
	 * Shown in onCreate; dismissed by the first cached row in getNativeData or by any server
	 * response, whichever comes first.
	 */
	ProgressDialog dialog;
	ProgressBar pro,endPro2;
	TextView endTv2;
	View endView2;
	private ListView listView;
	private ReplyAdapter adapter;
	/**
	 * Backing list for the adapter. Paging reads the CreateTime of its last element, so server
	 * items are only appended, after a refresh has cleared it.
	 */
	ArrayList<At> ats = new ArrayList<At>();
	/**
	 * True after a response with fewer than 20 items; it blocks scroll paging until a later
	 * response returns 20.
	 */
	boolean isZhu = false;
	/**
	 * CreateTime key of the last paging request, or -1 when none was sent. If the last item has
	 * CreateTime 500, the first idle scroll sends 500; a second one sees 500 == 500 and does
	 * nothing.
	 */
	long lastPageKey=-1;

	AbsListView.OnScrollListener scrollListenerTopic = new AbsListView.OnScrollListener() {
		
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The footer counts in view.getCount(). With 20 items the count is 21, so paging
			// starts only when position 20, the footer, is the last visible row.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
					&& ats.size() > 0 && !isZhu && lastPageKey!=ats.get(ats.size() - 1).CreateTime) {
				
				endView2.setVisibility(android.view.View.VISIBLE);
				endPro2.setVisibility(android.view.View.VISIBLE);
				endTv2.setText(R.string.加载中);
				// Stored before the request goes out, so idle events that arrive before the
				// response cannot send the same key again.
				lastPageKey =ats.get(ats.size() - 1).CreateTime;
				downAt(lastPageKey);
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isCancelTranslation =true;
		this.setContentView(R.layout.activity_reply);
		// Must run before onResume, because getNativeData and the response handler both use the
		// database.
		DBHelper.init(this);
		listView = (ListView) findViewById(R.id.listView);
		((TextView)findViewById(R.id.tv_title)).setText(R.string.提到我的);
		endView2 = getLayoutInflater().inflate(R.layout.unit_list_end, null);
		endTv2 = (TextView) endView2.findViewById(R.id.tv_load);
		endPro2 = (ProgressBar) endView2.findViewById(R.id.pro_load);
		listView.addFooterView(endView2);
		// The footer stays attached but hidden. It becomes visible while a page loads or once
		// isZhu is set.
		endView2.setVisibility(android.view.View.GONE);
		listView.setOnScrollListener(scrollListenerTopic);
		dialog = ProgressDialog.show(ActAt.this, ActAt.this.getText(R.string.数据).toString(), ActAt.this.getText(R.string.加载中).toString(), true, true);
		adapter = new ReplyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer row has position ats.size(), so this check ignores taps on it.
				if (position < ats.size()) {
					Intent intent = new Intent(ActAt.this, WeiBoDetailListWebActivity.class);
					intent.putExtra("WeiBoID", ats.get(position).ID);
					intent.putExtra("ZhaDuiID", ats.get(position).ZhaDuiID);
					startActivity(intent);
					ActAt.this.overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
				}
			}
		});
		findViewById(R.id.leftbtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActAt.this.finish();
				ActAt.this.overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
			}
		});		
	}
	/**
	 * Appends cached rows to ats without clearing it. onResume calls this only once, before the
	 * first downAt, and the cursor indexes below follow the order of the select list.
	 */
	private void getNativeData() {
		Cursor cursor = DBHelper.getDatabase().rawQuery("select ID,UserID,UserName,ZhaDuiID,CreateTime,Photo,Sex,SoundSize,Images,Content,CreateTimeString from T_AT  where myUserId =? Order by CreateTime Desc limit 0,20", 
				new String[]{Static.getRegister(getApplicationContext())._id});
		while (cursor.moveToNext()) {
			// Dismissing on the first row lets cached data show at once; with an empty cache the
			// dialog stays until the server answers.
			if(dialog!=null){
				dialog.dismiss();
			}
			At at = new At();
			at.ID = cursor.getLong(0);
			at.UserID=cursor.getString(1);
			at.NickName=cursor.getString(2);
			at.ZhaDuiID=cursor.getLong(3);
			at.CreateTime=cursor.getLong(4);
			at.Photo=cursor.getString(5);
			at.Sex=cursor.getInt(6);
			at.SoundSize=cursor.getInt(7);
			at.Images=cursor.getString(8);
			at.Content=cursor.getString(9);
			at.CreateTimeString=cursor.getString(10);
			ats.add(at);
		}
		cursor.close();
		adapter.notifyDataSetChanged();
	}
	/**
	 * Posts time and takecount 20 to HttpAddress.WEIBO_AT. A time of 0 marks a refresh; any other
	 * value is a paging key taken from an item's CreateTime.
	 */
	void downAt(final Long _time) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("time", _time);
		map.put("takecount", 20);
		HandlerEvent<At[]> handlev = new HandlerEvent<At[]>() {
			@Override
			public void handleMessage(HttpResult<At[]> result) {
				super.handleMessage(result);
				if(dialog!=null){
					dialog.dismiss();
				}
				if (result.Result == 0) {
					
					// Resetting lastPageKey lets paging fire again after a refresh.
					if(_time == 0){
						ats.clear();
						// Runs before the loop's save calls, so the stored rows are replaced by
						// this refreshed page.
						At.delete();
						lastPageKey =-1;
					}
					if (result.Data.length > 0) {
						for (int i=0;i<result.Data.length;i++) {
							At at = result.Data[i];
							// Tags the row with the current user so the myUserId filter in
							// getNativeData finds it.
							at.myUserId=Static.getRegister(getApplicationContext())._id;							
							at.save();
							ats.add(at);
							try {
								// Exceptions are ignored so that one failing call does not stop
								// the remaining items from being added.
								MessageHelper.RemoveTop("1", (int)at.ID);
							} catch (Exception e) {
								
							}
						}
					} 

					// A short page means the end. With 7 items, isZhu turns true and the footer
					// shows end text without its progress bar. A full page of 20 leaves paging
					// open, and the next request may return 0 items.
					if (result.Data.length < 20) {
						isZhu = true;
						endView2.setVisibility(android.view.View.VISIBLE);
						endPro2.setVisibility(android.view.View.GONE);
						endTv2.setText(R.string.没有可以加载的了);
					} else {
						isZhu = false;
						endView2.setVisibility(android.view.View.GONE);
					}
					adapter.notifyDataSetChanged();
				} else {
					// lastPageKey keeps the sent key, so the same request is not repeated by scrolling.
					endView2.setVisibility(android.view.View.GONE);
					Toast.makeText(ActAt.this, result.Message, Toast.LENGTH_SHORT).show();
				}
			}
		};
		HttpClient.PostData(getApplicationContext(), HttpAddress.WEIBO_AT, map, handlev, At[].class);
	}

	@Override
	protected void onResume() {
		// Replaced on every resume. While it is set, each message reloads the list with time 0 and
		// calls deleteAiTeNum.
		MessageHelper.aiTeListHandler =new Handler(){
			@Override
			public void handleMessage(Message msg) {
				downAt(0L);
				MessageHelper.deleteAiTeNum(ActAt.this);
				super.handleMessage(msg);
			}
		};
		MessageHelper.RemoveTop(1);
		// Only the first resume loads the cache and the server; later resumes just clear the
		// counters.
		if(isFirst){
			isFirst =false;
			getNativeData();
			downAt(0L);
		}
		MessageHelper.deleteAiTeNum(ActAt.this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Cleared so that messages arriving while paused do not reload this list.
		MessageHelper.aiTeListHandler =null;
		super.onPause();
	}

	public class ReplyAdapter extends BaseAdapter {

		public int getCount() {
			return ats.size();
		}

		public Object getItem(int position) {
			return ats.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_atorreply, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.tv_nickName);
				holder.time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.image = (ImageView) convertView.findViewById(R.id.iv_photo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Text is picked in order: parsed Content when non-empty, else R.string.at_语音 when
			// SoundSize > 0 or Images is non-empty, else R.string.他发表的动态提到你了.
			At at = ats.get(position);
			holder.time.setText(at.CreateTimeString);
			holder.name.setText(at.NickName);
			if(at.Content!=null && !at.Content.equals("")){
				holder.content.setText(WeiBoTool.Analyze(at.Content, ActAt.this, null, null, null));
			}else if(at.SoundSize>0){
				holder.content.setText(R.string.at_语音);
			}else if (at.Images!=null && !at.Images.equals("")) {
				holder.content.setText(R.string.at_语音);
			}else {
				holder.content.setText(R.string.他发表的动态提到你了);
			}
			// Sex 1 selects default_head and any other value default_head_w. The same drawable is
			// the background and ImageHelper's placeholder while Photo loads.
			holder.image.setBackgroundResource(at.Sex ==1 ? R.drawable.default_head :R.drawable.default_head_w);
			ImageHelper.downImageFullView(holder.image, at.Photo, at.Sex==1 ? R.drawable.default_head:R.drawable.default_head_w, ImageTarget);
			return convertView;
		}

		class ViewHolder {
			TextView name;
			TextView time;
			TextView content;
			ImageView image;
		}
	}

	/**
	 * Cleared by the first onResume, so the cache load and the initial download happen once per
	 * instance.
	 */
	boolean isFirst =true;
	@Override
	public void onBackPressed() {
		// Same exit as the leftbtn handler, with the reverse slide animation.
		this.finish();
		this.overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
	}
}
