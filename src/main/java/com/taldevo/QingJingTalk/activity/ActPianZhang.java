/*
 * Shows the PianZhangModel entries for one qid in a grid, with a popup for each entry that
 * downloads its XueXiModel entries and their audio before opening the learning screen. onCreate
 * reads qid and name from the intent and fills the grid from the local database. downLoad then
 * refreshes that database from the server and redraws the grid. Tapping a cell calls showPopup,
 * whose learning button runs downLoadDuihua. That method saves the server entries and starts two
 * background phases in order, downloadAllYuying then downloadMeYuying, which share xModels, the
 * two position counters and the popup's progress bar. Dismissing the popup interrupts both
 * threads, and neither back nor a tap on the popup closes it while the progress row is visible.
 */
package com.taldevo.QingJingTalk.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.QingJingTalk.bean.MyQingJingModel;
import com.taldevo.QingJingTalk.bean.PianZhangModel;
import com.taldevo.QingJingTalk.bean.XueXiModel;
import com.taldevo.activity.ZuniActivity;
import com.taldevo.common.SendPost;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.im.FileHelper;
import com.taldevo.im.ImageHelper;
import com.taldevo.model.Static;
import com.taldevo.socket.tcp.HandlerEvent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import lky.activity.TalkStatic;

import weibo.DBHelper;
import weibo.Device;

public class ActPianZhang extends ZuniActivity implements OnClickListener {
	
	TextView tvTitle;
	/**
	 * Rows shown by the grid. This field is reassigned on each reload, and the adapter reads the
	 * field directly, so notifyDataSetChanged picks up the new list.
	 */
	ArrayList<PianZhangModel> pModels = new ArrayList<PianZhangModel>();
	/**
	 * Entries of the pianzhang whose popup is open. Both download threads read it by index.
	 */
	ArrayList<XueXiModel> xModels = new ArrayList<XueXiModel>();
	
	/**
	 * Read from the "id" extra and left at 0 when that extra is missing.
	 */
	int qid = 0;
	String qname = "";
	PianZhangAdapter adapter;

	/**
	 * Lets the first onResume, which runs right after onCreate has already loaded the grid, do
	 * nothing.
	 */
	boolean isFirst = true;
	/**
	 * True when the user was not logged in at the last load, so the next resume downloads from the
	 * server instead of only rereading the database.
	 */
	boolean isNeedDown = false;
	/**
	 * Number of entries the first phase has handled. allThread advances it and both phases'
	 * handlers read it to set the bar.
	 */
	int downloadPosition = 0;
	/**
	 * Number of entries the second phase has handled. The second phase's handler adds it to
	 * downloadPosition.
	 */
	int downloadPositionMe = 0;
	
	GridView gv;
	PopupWindow popup;
	
	LinearLayout llPro;
	ProgressBar pb;
	
	Button btPeidui;
	
	/**
	 * Kept so dismissing the popup can interrupt the running phase.
	 */
	Thread allThread;
	Thread meThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isCancelTranslation = true;
		// Initialised before the model classes below touch the database.
		DBHelper.init(this);
		setContentView(R.layout.z_act_pianzhang);
		qid = getIntent().getIntExtra("id", 0);
		qname = getIntent().getStringExtra("name") == null ? "" : getIntent().getStringExtra("name");
		// A logged-in user records this qid through saveState; a guest is marked so the next
		// resume triggers a fresh download.
		if (HttpClient.getIsLogin(getApplicationContext())) {
			isNeedDown = false;
			MyQingJingModel.saveState(qid, Static.getRegister(getApplicationContext())._id);
		} else {
			isNeedDown = true;
		}
		findView();
	}

	void findView() {
		tvTitle = (TextView) findViewById(R.id.tv_pianzhang_name);
		btPeidui = (Button) findViewById(R.id.bt_peidui);
		tvTitle.setText(qname);
		gv = (GridView) findViewById(R.id.gv_pianzhang);
		pModels = PianZhangModel.getModels(qid);
		for (int i = 0; i < pModels.size(); i++) {
			// Each row's finished count is read from the local store for the current user id.
			pModels.get(i).duihuafinishednum = PianZhangModel.getModelsFinishen(pModels.get(i).id, Static.getRegister(getApplicationContext())._id);
		}
		adapter = new PianZhangAdapter();
		gv.setAdapter(adapter);
		// The grid first shows cached rows, then downLoad replaces them with the server's data.
		downLoad();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftbtn:
			onBackPressed();
			break;
		}
	}

	/**
	 * Posts qid to the server; on success it rebuilds this qid's local rows and finished counts,
	 * then redraws the grid.
	 */
	void downLoad() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("qid", qid);
		HandlerEvent<PianZhangModel[]> handlev = new HandlerEvent<PianZhangModel[]>() {

			@Override
			public void handleMessage(HttpResult<PianZhangModel[]> result) {
				super.handleMessage(result);
				if (result.Result == 0) {
					pModels.clear();
					// Old rows for this qid are deleted before saving, so rows no longer sent by
					// the server do not stay in the grid.
					PianZhangModel.delete(qid);
					for (int i = 0; i < result.Data.length; i++) {
						result.Data[i].save();
						result.Data[i].saveFinish(Static.getRegister(getApplicationContext())._id);
					}
					// The list is reread from the database rather than taken from result.Data, so
					// rows come back in the store's order with stored fields.
					pModels = PianZhangModel.getModels(qid);
					for (int i = 0; i < pModels.size(); i++) {
						pModels.get(i).duihuafinishednum = PianZhangModel.getModelsFinishen(pModels.get(i).id, Static.getRegister(getApplicationContext())._id);
					}
					adapter.notifyDataSetChanged();
				} else {
					// On a server error the grid keeps the cached rows it already shows.
					Toast.makeText(ActPianZhang.this, result.Message, Toast.LENGTH_SHORT).show();
				}
			}
		};
		HttpClient.PostData(getApplicationContext(), HttpAddress.QINGJING_PIANZHANG, map, handlev, PianZhangModel[].class);
	}
	
	View popupView;

	/**
	 * Builds a new popup on every call and overwrites the popup, popupView, llPro and pb fields,
	 * so later handlers and threads that read these fields work on the latest popup.
	 */
	void showPopup(View view, final PianZhangModel pmodel, int position) {
		popupView = getLayoutInflater().inflate(R.layout.z_popup_pianzhang, null);
		popup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setOutsideTouchable(true);
		popup.setFocusable(false);
		popupView.findViewById(R.id.ll_popup).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (popup != null && popup.isShowing()) {
					// Taps close the popup only while the progress row is hidden.
					if (!llPro.isShown()) {
						popup.dismiss();
					}
				}
			}
		});
		popup.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// The download loops check the interrupt flag before each entry, so a phase stops
				// at its next entry and does not start the phase after it.
				if (allThread != null) {allThread.interrupt();}
				if (meThread != null) {meThread.interrupt();}
			}
		});
		ImageView iv = (ImageView) popupView.findViewById(R.id.iv_popup_pianzhang);
		TextView tv = (TextView) popupView.findViewById(R.id.tv_popup_pianzhang);
		Button btXuexi = (Button) popupView.findViewById(R.id.bt_popu_xuexi);
		Button btDuihua = (Button) popupView.findViewById(R.id.bt_popu_duihua);
		llPro = (LinearLayout) popupView.findViewById(R.id.ll_pro);
		pb = (ProgressBar) popupView.findViewById(R.id.pb_pro);
		// Resets the row and bar left from nothing, since each popup is freshly inflated.
		llPro.setVisibility(View.GONE);
		pb.setProgress(0);
		// The image is the screen width less 36dp, with height 0.6785714 of that width. For
		// example, 1000 px gives 1000 x 678 after int truncation.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(Device.getWidth() - Device.dip2px(36), (int) ((Device.getWidth() - Device.dip2px(36)) * 0.6785714F));
		param.setMargins(Device.dip2px(3), Device.dip2px(3), Device.dip2px(3), 0);
		iv.setLayoutParams(param);
		ImageHelper.downImageFullView(iv, pmodel.imageurl, R.drawable.qj_bg_pz, ImageTarget);
		// position here is the 1-based pos passed by the adapter, so the number matches the grid
		// cell.
		tv.setText(new StringBuilder().append(position).append(".").append(pmodel.title).toString());
		btXuexi.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getApplicationContext(),"lky_1");
				// Continues only when HttpClient.showLogin returns true, then shows the progress
				// row, which also blocks dismissal until the download ends or fails.
				if (HttpClient.showLogin(getApplicationContext())) {
					llPro.setVisibility(View.VISIBLE);
					downLoadDuihua(pmodel.id);
				}
			}
		});
		btDuihua.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (HttpClient.showLogin(getApplicationContext())) {
					// TalkStatic.isMatch only shows a message. TalkStatic.isTalk opens ActPVPModel
					// without closing the popup. Otherwise the popup closes and ActYouLingModel
					// opens with this pid.
					if (TalkStatic.isMatch) {
						Toast.makeText(ActPianZhang.this, R.string.已在情景, Toast.LENGTH_SHORT).show();
					} else {
						if (TalkStatic.isTalk) {
							startActivity(new Intent(ActPianZhang.this, ActPVPModel.class));
							ActPianZhang.this.overridePendingTransition(R.anim.talk_in, R.anim.talk_out);
						} else {
							popup.dismiss();
							Intent i = new Intent(ActPianZhang.this, ActYouLingModel.class);
							i.putExtra("pid", pmodel.id);
							startActivity(i);
							ActPianZhang.this.overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
						}
					}
				}
			}
		});
		popup.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/**
	 * Fetches the XueXiModel entries for pid and stores them for the current user. It then starts
	 * the audio phases, or closes the popup when no entries exist.
	 */
	void downLoadDuihua(final int pid) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pid", pid);
		HandlerEvent<XueXiModel[]> handlev = new HandlerEvent<XueXiModel[]>() {

			@Override
			public void handleMessage(HttpResult<XueXiModel[]> result) {
				super.handleMessage(result);
				if (result.Result == 0) {
					xModels.clear();
					for (int i = 0; i < result.Data.length; i++) {
						// The delete runs once, keyed on the first entry's pianzhangid, so an
						// empty result deletes nothing and leaves old local entries.
						if (i == 0) {
							XueXiModel.delete(result.Data[i].pianzhangid, Static.getRegister(getApplicationContext())._id);
						}
						result.Data[i].save(Static.getRegister(getApplicationContext())._id);
					}
					xModels = XueXiModel.getModels(pid, Static.getRegister(getApplicationContext())._id);
					if (xModels.size() == 0) {
						if (popup != null) {
							popup.dismiss();
						}
						Toast.makeText(ActPianZhang.this, "此篇章对话不存在...", Toast.LENGTH_SHORT).show();
						return;
					}
					// Stores the finished count before the downloads start, and only on a
					// successful fetch.
					update(pid);
					// Both download phases drive this bar, so its max is twice the entry count.
					pb.setMax(xModels.size() * 2);
					downloadAllYuying(pid);
				} else {
					// On a server error it falls back to locally stored entries and still runs
					// both phases when there are any.
					xModels.clear();
					xModels = XueXiModel.getModels(pid, Static.getRegister(getApplicationContext())._id);
					if (xModels.size() == 0) {
						if (popup != null) {
							popup.dismiss();
						}
						Toast.makeText(ActPianZhang.this, result.Message, Toast.LENGTH_SHORT).show();
					}else {
						pb.setMax(xModels.size() * 2);
						downloadAllYuying(pid);
						llPro.setVisibility(View.VISIBLE);
					}
				}
			}
		};
		HttpClient.PostData(getApplicationContext(), HttpAddress.QINGJING_XX, map, handlev, XueXiModel[].class);
	}

	/**
	 * Counts entries whose isfinish is exactly 1 and saves that as the finished count for pid. For
	 * example, 2 of 5 finished saves 2, which the grid later reads back as duihuafinishednum.
	 */
	void update(int pid) {
		int num = 0;
		for (int i = 0; i < xModels.size(); i++) {
			if (xModels.get(i).isfinish == 1) {
				num++;
			}
		}
		PianZhangModel.saveFinish(Static.getRegister(getApplicationContext())._id, pid, num);
	}
	
	/**
	 * First phase: makes sure every entry's sound file is in the cache, advancing downloadPosition
	 * per entry. Both counters are reset here so the second phase's sum starts from zero.
	 */
	void downloadAllYuying(final int pid) {
		downloadPosition = 0;
		downloadPositionMe = 0;
		// Captures the popup that started this download, so the hand-off below checks that popup
		// and not one opened later.
		final PopupWindow owner = popup;
		// The Handler binds to the looper of the thread calling this method. what 0 updates the
		// bar, and what 1 hides the progress row, which lets back or a tap close the popup again.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					pb.setProgress(downloadPosition);
				} else if (msg.what == 1) {
					llPro.setVisibility(View.GONE);
					Toast.makeText(ActPianZhang.this, "下载失败,请重试...", Toast.LENGTH_SHORT).show();
				}
			}
		};
		allThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					while (downloadPosition < xModels.size() && !Thread.currentThread().isInterrupted()) {
						// An entry without a sound URL ends the phase as a failure, so the second
						// phase never starts.
						if (xModels.get(downloadPosition).sound == null || xModels.get(downloadPosition).sound.equals("")) {
							handler.sendEmptyMessage(1);
							return;
						}
						// The cache file name is the MD5 of the sound URL with "1" appended, under
						// Static.soundPath.
						if (!FileHelper.existFile(Static.soundPath + ImageHelper.getMD5String(xModels.get(downloadPosition).sound + "1"))) {
							byte[] data = SendPost.getPropelPicByte(xModels.get(downloadPosition).sound);
							if (data != null) {
								FileHelper.saveData(Static.soundPath + ImageHelper.getMD5String(xModels.get(downloadPosition).sound + "1"), data);
								downloadPosition++;
								handler.sendEmptyMessage(0);
							} else {
								handler.sendEmptyMessage(1);
								return;
							}
						} else {
							// an already cached sound is skipped
							downloadPosition++;
							handler.sendEmptyMessage(0);
						}
					}
					// An interrupted phase returns without handing off to the second phase.
					if (Thread.currentThread().isInterrupted()) {
						return;
					}
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						
						@Override
						public void run() {
							// The second phase starts only if the popup that began the download is
							// still showing.
							if (owner != null && owner.isShowing()) {
								downloadMeYuying(pid);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		});
		allThread.start();
	}

	/**
	 * Second phase: for entries with isfinish other than 0 and a non-empty usersound, downloads
	 * the user's recording if it is not cached. Every other entry just advances
	 * downloadPositionMe.
	 */
	void downloadMeYuying(final int pid) {
		final PopupWindow owner = popup;
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					// The bar shows both counters added together against a max of twice xModels.size().
					pb.setProgress(downloadPosition + downloadPositionMe);
				} else if (msg.what == 1) {
					llPro.setVisibility(View.GONE);
					Toast.makeText(ActPianZhang.this, "下载失败,请重试...", Toast.LENGTH_SHORT).show();
				}
			}
		};
		meThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					while (downloadPositionMe < xModels.size() && !Thread.currentThread().isInterrupted()) {
						if (xModels.get(downloadPositionMe).isfinish != 0) {
							if (xModels.get(downloadPositionMe).usersound != null && !xModels.get(downloadPositionMe).usersound.equals("")) {
								// The folder is recordPath followed by the user id and pid joined
								// directly, so user 12 with pid 3 gives "123/", and the file name
								// is the MD5 of usersound.
								if (!FileHelper.existFile(Static.recordPath + Static.getRegister(getApplicationContext())._id + pid + "/" + ImageHelper.getMD5String(xModels.get(downloadPositionMe).usersound))) {
									byte[] data = SendPost.getPropelPicByte(xModels.get(downloadPositionMe).usersound);
									if (data != null) {
										FileHelper.saveData(Static.recordPath + Static.getRegister(getApplicationContext())._id + pid + "/" + ImageHelper.getMD5String(xModels.get(downloadPositionMe).usersound), data);
										downloadPositionMe++;
										handler.sendEmptyMessage(0);
									} else {
										handler.sendEmptyMessage(1);
										return;
									}
								} else {
									downloadPositionMe++;
									handler.sendEmptyMessage(0);
								}
							} else {
								downloadPositionMe++;
								handler.sendEmptyMessage(0);
							}
						} else {
							// an entry that needs no download is skipped
							downloadPositionMe++;
							handler.sendEmptyMessage(0);
						}
					}
					if (Thread.currentThread().isInterrupted()) {
						return;
					}
					// If the popup is still open when the second phase ends, it is closed and the
					// learning screen opens for the same pid.
					new Handler(Looper.getMainLooper()).post(new Runnable() {

						@Override
						public void run() {
							if (owner == null || !owner.isShowing()) {
								return;
							}
							owner.dismiss();
							Intent i = new Intent(ActPianZhang.this, ActXuexiModel.class);
							i.putExtra("pid", pid);
							startActivity(i);
							ActPianZhang.this.overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		});
		meThread.start();
	}

	/**
	 * Binds each pModels row to a grid cell, and a tap on a cell opens that row's popup.
	 */
	public class PianZhangAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pModels.size();
		}

		@Override
		public Object getItem(int position) {
			return pModels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView name;
			TextView pro;
			ImageView iv;
			ImageView ivNew;
			LinearLayout ll;
			ProgressBar pbZz;
			View v;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches child views only for new cells; recycled cells reuse the holder
			// stored as their tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.z_list_pianzhang, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.tv_gv_pianzhang);
				holder.pro = (TextView) convertView.findViewById(R.id.tv_list_pianzhang);
				holder.iv = (ImageView) convertView.findViewById(R.id.iv_gv_pianzhang);
				holder.ll = (LinearLayout) convertView.findViewById(R.id.ll_gv_pianzhang);
				holder.pbZz = (ProgressBar) convertView.findViewById(R.id.pb_gv_pianzhang);
				holder.v = convertView.findViewById(R.id.v_gv_pianzhang);
				holder.ivNew = (ImageView) convertView.findViewById(R.id.iv_pz_new);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final PianZhangModel model = pModels.get(position);
			// Both branches set visibility, so a recycled cell does not keep the flag of its
			// previous row.
			if (model.isnew == 1) {
				holder.ivNew.setVisibility(View.VISIBLE);
			}else {
				holder.ivNew.setVisibility(View.GONE);
			}
			final int pos = position + 1;
			holder.name.setText(new StringBuilder().append(pos).append(".").append(model.title).toString());
			// Each cell is half of the screen width less 30dp, with height 0.3392857 of the full
			// remainder. For example, 1000 px gives 500 x 339.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((Device.getWidth() - Device.dip2px(30)) / 2, (int) ((Device.getWidth() - Device.dip2px(30)) * 0.3392857F));
			holder.iv.setLayoutParams(param);
			holder.v.setLayoutParams(param);
			holder.pbZz.setMax(model.duihuanum);
			if (HttpClient.getIsLogin(getApplicationContext())) {
				if (model.duihuanum == 0) {
					holder.pro.setText("0%");
					holder.pbZz.setProgress(0);
				}else {
					// The percentage truncates, so 3 finished of 8 gives 37.5, shown as 37%. The
					// zero branch above keeps duihuanum of 0 from dividing by zero.
					holder.pro.setText((int)(((float)model.duihuafinishednum / model.duihuanum) * 100) + "%");
					holder.pbZz.setProgress(model.duihuafinishednum);
				}
			} else {
				holder.pro.setText("0%");
				holder.pbZz.setProgress(0);
			}
			ImageHelper.downImageFullView(holder.iv, model.imageurl, R.drawable.qj_bg_pz, ImageTarget);
			// The listener is replaced on every bind so a recycled cell opens its current model.
			holder.ll.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					showPopup(view, model, pos);
				}
			});
			return convertView;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Later resumes reread the database when the last load was made logged in. Otherwise they
		// recheck login and download again.
		if (isFirst == false) {
			if (isNeedDown == false) {
				pModels = PianZhangModel.getModels(qid);
				for (int i = 0; i < pModels.size(); i++) {
					pModels.get(i).duihuafinishednum = PianZhangModel.getModelsFinishen(pModels.get(i).id, Static.getRegister(getApplicationContext())._id);
				}
				adapter.notifyDataSetChanged();
			} else {
				if (HttpClient.getIsLogin(getApplicationContext())) {
					isNeedDown = false;
				} else {
					isNeedDown = true;
				}
				downLoad();
			}
		}
		isFirst = false;
	}

	@Override
	public void onBackPressed() {
		// Back only closes an open popup, and is ignored while its progress row is visible. With
		// no popup showing, it finishes the activity.
		if (popup != null && popup.isShowing()) {
			if (!llPro.isShown()) {
				popup.dismiss();
			}
		}else {
			finish();
			overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
		}
	}
}
