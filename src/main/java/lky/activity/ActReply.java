/*
 * Shows the registered user's Reply entries in a paged list kept in replys and drawn by
 * ReplyAdapter. The first onResume rebuilds the list from up to 20 cached T_Replys rows, then
 * calls downReply(0L). A successful refresh clears the list and the stored rows, then saves each
 * returned Reply with myUserId and appends it. An idle scroll onto the footer requests the next
 * page keyed by the last item's CreateTime, limited by lastPageKey and isZhu.
 * MessageHelper.replyListHandler is set in onResume, cleared in onPause, and triggers the same
 * refresh.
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
import weibo.bean.Reply;

public class ActReply extends ZuniActivity {
	String type_ = "";
	/**
	 * Dismissed by the first cached row or by any server response, whichever comes first.
	 */
	ProgressDialog dialog;
	ProgressBar pro,endPro2;
	TextView endTv2;
	View endView2;
	private ListView listView;
	private ReplyAdapter adapter;
	/**
	 * Adapter backing list. The last element's CreateTime is the key for the next page.
	 */
	ArrayList<Reply> replys = new ArrayList<Reply>();
	/**
	 * Set when a response holds fewer than 20 replies; it stops scroll paging until a later full
	 * page clears it.
	 */
	boolean isZhu = false;
	/**
	 * Key of the last paging request, -1 when none. If the last reply has CreateTime 800, one
	 * request with 800 is sent, and repeated idle scrolls are ignored until the last item changes.
	 */
	long lastPageKey=-1;

	AbsListView.OnScrollListener scrollListenerTopic = new AbsListView.OnScrollListener() {
		
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// getCount includes the footer: with 20 replies it is 21, so the footer at position 20
			// must be the last visible row.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
					&& replys.size() > 0 && !isZhu && lastPageKey!=replys.get(replys.size() - 1).CreateTime) {
				endView2.setVisibility(android.view.View.VISIBLE);
				endPro2.setVisibility(android.view.View.VISIBLE);
				endTv2.setText(R.string.加载中);
				// Saved before sending, so another idle event before the response cannot send the
				// same key.
				lastPageKey =replys.get(replys.size() - 1).CreateTime;
				downReply(lastPageKey);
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
		// Initialised here because onResume reads the database through getNativeData.
		DBHelper.init(this);
		listView = (ListView) findViewById(R.id.listView);
		
		endView2 = getLayoutInflater().inflate(R.layout.unit_list_end, null);
		endTv2 = (TextView) endView2.findViewById(R.id.tv_load);
		endPro2 = (ProgressBar) endView2.findViewById(R.id.pro_load);
		listView.addFooterView(endView2);
		// Hidden until a page is loading or the end is reached.
		endView2.setVisibility(android.view.View.GONE);
		listView.setOnScrollListener(scrollListenerTopic);
		dialog = ProgressDialog.show(ActReply.this, ActReply.this.getText(R.string.数据), ActReply.this.getText(R.string.加载中), true, true);
		adapter = new ReplyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps on the footer, at position replys.size(), are ignored.
				if (position < replys.size()) {
					Intent intent = new Intent(ActReply.this, WeiBoDetailListWebActivity.class);
					intent.putExtra("WeiBoID", replys.get(position).WeiboID);
					startActivity(intent);
					ActReply.this.overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
				}
			}
		});
		findViewById(R.id.leftbtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActReply.this.finish();
				ActReply.this.overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
			}
		});		
	}

	/**
	 * Clears replys and rebuilds it from this user's newest 20 cached rows, without touching the
	 * stored rows. The cursor indexes follow the column order of the select.
	 */
	private void getNativeData() {
		Cursor cursor = DBHelper.getDatabase().rawQuery("select ID,UserID,UserName,Content,Sound,SoundKey,SoundSize,WeiboID,CreateTime,Sex,Photo,CreateTimeString from T_Replys where myUserId =? Order by CreateTime Desc limit 0,20", 
				new String[]{Static.getRegister(getApplicationContext())._id});
		replys.clear();
		while (cursor.moveToNext()) {
			// An empty cache leaves the dialog up until downReply's response dismisses it.
			if(dialog!=null){
				dialog.dismiss();
			}
			Reply reply = new Reply();
			reply.ID = cursor.getLong(0);
			reply.UserID=cursor.getString(1);
			reply.NickName=cursor.getString(2);
			reply.Content=cursor.getString(3);
			reply.Sound=cursor.getString(4);
			reply.SoundKey=cursor.getString(5);
			reply.SoundSize =cursor.getInt(6);
			reply.WeiboID =cursor.getLong(7);
			reply.CreateTime =cursor.getLong(8);
			reply.Sex =cursor.getInt(9);
			reply.Photo =cursor.getString(10);
			reply.CreateTimeString=cursor.getString(11);
			replys.add(reply);
		}
		cursor.close();
		adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Posts time and takecount 20 to HttpAddress.WEIBO_REPLY. A time of 0 is a full refresh; any
	 * other value pages from that CreateTime.
	 */
	void downReply(final Long _time) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("time", _time);
		map.put("takecount", 20);
		HandlerEvent<Reply[]> handlev = new HandlerEvent<Reply[]>() {
			@Override
			public void handleMessage(HttpResult<Reply[]> result) {
				super.handleMessage(result);
				if(dialog!=null){
					dialog.dismiss();
				}
				if (result.Result == 0) {
					// Resetting lastPageKey lets paging fire again after a refresh.
					if(_time == 0){
						replys.clear();
						lastPageKey=-1;
						// Called before the loop's save calls, so the refreshed page replaces the
						// stored rows.
						Reply.delete();
					}
					
					if (result.Data.length > 0) {
						for (int i=0;i<result.Data.length;i++) {
							Reply reply = result.Data[i];
							// Needed so the myUserId filter in getNativeData returns this row
							// later.
							reply.myUserId=Static.getRegister(getApplicationContext())._id;
							reply.save();
							replys.add(reply);						
							 try {
								 // Keyed by the commented post's WeiboID rather than the reply's
								 // ID; exceptions are ignored so the loop keeps adding items.
								 MessageHelper.RemoveTop("2", (int) reply.WeiboID);
							} catch (Exception e) {
							}
						}
					} 

					// With 12 replies, isZhu becomes true and the footer shows end text without a
					// spinner. Exactly 20 keeps paging open, so the next request may return 0
					// items.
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
					// lastPageKey keeps the sent key, so scrolling does not repeat this request.
					endView2.setVisibility(android.view.View.GONE);
					Toast.makeText(ActReply.this, result.Message, Toast.LENGTH_SHORT).show();
				}
			}
		};
		HttpClient.PostData(getApplicationContext(), HttpAddress.WEIBO_REPLY, map, handlev, Reply[].class);
	}
	
	@Override
	protected void onResume() {
		// Installed on each resume. A message reloads from time 0 and clears the reply count and
		// RemoveTop(2) entry.
		MessageHelper.replyListHandler =new Handler(){
			@Override
			public void handleMessage(Message msg) {
				downReply(0L);
				MessageHelper.deleteReplyNum(ActReply.this);
				MessageHelper.RemoveTop(2);
				super.handleMessage(msg);
			}
		};
		MessageHelper.RemoveTop(2);
		// The cache load and the first download happen only on the first resume.
		if(isFirst){
			isFirst =false;
			getNativeData();
			downReply(0L);
		}
		MessageHelper.deleteReplyNum(ActReply.this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Nulled so that a paused activity is not refreshed by incoming messages.
		MessageHelper.replyListHandler =null;
		super.onPause();
	}

	public class ReplyAdapter extends BaseAdapter {

		public int getCount() {
			return replys.size();
		}

		public Object getItem(int position) {
			return replys.get(position);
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
			// Non-empty Content is parsed by WeiBoTool.Analyze. Otherwise SoundSize > 0 shows
			// R.string._语音_, and anything else shows R.string.他评论了你的动态.
			Reply reply = replys.get(position);
			holder.time.setText(reply.CreateTimeString);
			holder.name.setText(reply.NickName);
			if(reply.Content!=null && !reply.Content.equals("")){
				holder.content.setText(WeiBoTool.Analyze(reply.Content, ActReply.this, null, null, null));
			}else if(reply.SoundSize>0){
				holder.content.setText(R.string._语音_);
			}else {
				holder.content.setText(R.string.他评论了你的动态);
			}
			// Sex 1 picks default_head and other values default_head_w, used as both background
			// and load placeholder.
			holder.image.setBackgroundResource(reply.Sex ==1 ? R.drawable.default_head :R.drawable.default_head_w);
			ImageHelper.downImageFullView(holder.image, reply.Photo, reply.Sex==1 ? R.drawable.default_head:R.drawable.default_head_w, ImageTarget);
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
	 * Turned false by the first onResume.
	 */
	boolean isFirst =true;
	@Override
	public void onBackPressed() {
		// Matches the leftbtn exit and its reverse animation.
		this.finish();
		this.overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
	}
}
