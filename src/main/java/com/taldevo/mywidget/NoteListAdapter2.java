/*
 * Backs a list of notes read from a Cursor, where each row's "notetype" column picks one of three
 * sections inside the same inflated item view: a text note (1), a word with an optional remark
 * (2), or a voice recording (3). Voice rows load their audio file into memory and pass it to a
 * shared SpeakPlay player. A position-to-flag map decides which voice row shows the animated icon.
 * Two Handlers change that map and call notifyDataSetChanged so getView redraws the icons. open()
 * sets the player that voice-row taps use, and close() stops it and clears it.
 */
package com.taldevo.mywidget;

import Speak.SpeakPlay;
import Speak.SpeakPlayEvent;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bt.liankouyu.R;
import com.taldevo.common.CommonFunctions;
import com.taldevo.im.ImageHelper;
import com.taldevo.model.Static;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

public class NoteListAdapter2 extends BaseAdapter {

	private Context context;

	/**
	 * Row positions map directly to cursor rows; getCount and getView both read this cursor.
	 */
	public Cursor cursor;
	/**
	 * Static, so each new adapter replaces both handlers for every instance; the most recently
	 * constructed adapter receives messages sent through them.
	 */
	public static Handler handler;
	/**
	 * The instance keeps its own handler references, so taps and player events on this adapter
	 * still reach its own map after another adapter overwrites the static fields.
	 */
	private Handler playHandler;
	public static Handler handler1;
	private Handler stopHandler;

	/**
	 * Position to "recording is playing" flag; getView treats a missing key the same as false.
	 */
	HashMap<Integer, Boolean> maps = new HashMap<Integer, Boolean>();
	/**
	 * Shared by every adapter instance, so close() on any one of them clears it for all.
	 */
	public static SpeakPlay speakPlay;
	/**
	 * Passed unchanged to ImageHelper.downImageFullView for each avatar.
	 */
	private String target;

	/**
	 * init creates Handlers with the no-argument constructor, which binds them to the constructing
	 * thread's Looper, so the adapter is built on a thread that has one.
	 */
	public NoteListAdapter2(Context context, Cursor cursor, int notetype,String t) {
		this.context = context;
		this.cursor = cursor;
		this.target = t;
		init(context);
	}

	private void init(final Context context) {
		// msg.what is a list position; with 5 rows and what = 3, only key 3 ends up true. A what
		// outside 0..count-1 leaves every flag false.
		handler = playHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				for (int i = 0; i < cursor.getCount(); i++) {
					maps.put(i, false);
					if (i == msg.what) {
						maps.put(i, true);
					}

				}

				notifyDataSetChanged();

			}
		};
		// The message content is ignored; every flag is reset.
		handler1 = stopHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				for (int i = 0; i < cursor.getCount(); i++) {
					maps.put(i, false);

				}

				notifyDataSetChanged();

			}
		};
	}

	/**
	 * Any Event callback from the player, whatever its arguments, is treated as the end of
	 * playback and routed through stopHandler, so the map changes on the handler's thread.
	 */
	public void open() {
		speakPlay = Static.getSpeakPlay(context);
		speakPlay.setEvent(new SpeakPlayEvent() {

			public void Event(int arg0, byte[] arg1) {
				stopHandler.sendEmptyMessage(0);
			}

			public void RecordTime(int arg0, int arg1) {
			}

			public void VolumeEvent(int arg0) {
			}
		});
	}

	public int getCount() {
		return cursor.getCount();
	}

	public Object getItem(int position) {
		// Returns whether the move succeeded, not row data, and moves the cursor as a side effect.
		return cursor.moveToPosition(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only affects word rows (type 2); a change shows up on the next getView, for example after
	 * notifyDataSetChanged.
	 */
	public boolean showWordRemark = true;

	@SuppressWarnings("deprecation")
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.note_list_a, null);
			holder = new Holder();
			holder.timeLu = (TextView) convertView.findViewById(R.id.create_time);
			holder.titleLu = (TextView) convertView.findViewById(R.id.nickname);
			holder.speakTime = (TextView) convertView.findViewById(R.id.speakTime);

			holder.ivLu = (ImageView) convertView.findViewById(R.id.touxiang);
			holder.ivRecord = (ImageView) convertView.findViewById(R.id.animation);
			holder.ReLu = (RelativeLayout) convertView.findViewById(R.id.re_luying);

			holder.Llcord = (LinearLayout) convertView.findViewById(R.id.text_information);
			holder.contentLu = (TextView) convertView.findViewById(R.id.text_information_remark);

			holder.timeWord = (TextView) convertView.findViewById(R.id.create_time2);
			holder.titleWord = (TextView) convertView.findViewById(R.id.word_text);
			holder.contentWord = (TextView) convertView.findViewById(R.id.word_fanyi);
			holder.ReWord = (RelativeLayout) convertView.findViewById(R.id.re_word);

			holder.timeText = (TextView) convertView.findViewById(R.id.create_time3);
			holder.contentText = (TextView) convertView.findViewById(R.id.text_information3);
			holder.titleText = (TextView) convertView.findViewById(R.id.nickname3);
			holder.ivText = (ImageView) convertView.findViewById(R.id.touxiang3);
			holder.ReText = (RelativeLayout) convertView.findViewById(R.id.re_text);

			// One animation per inflated view, kept with the holder: three frames at 500 ms each,
			// looping every 1.5 s.
			holder.animationDrawablereceiver = new AnimationDrawable();
			holder.animationDrawablereceiver.addFrame(context.getResources().getDrawable(R.drawable.voice1_right_white), 500);
			holder.animationDrawablereceiver.addFrame(context.getResources().getDrawable(R.drawable.voice2_right_white), 500);
			holder.animationDrawablereceiver.addFrame(context.getResources().getDrawable(R.drawable.voice3_left_whhite), 500);
			holder.animationDrawablereceiver.setOneShot(false);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// If the move fails, the recycled view is returned as it was, still showing its earlier
		// content.
		if (cursor.moveToPosition(position)) {
			int notetype = cursor.getInt(cursor.getColumnIndex("notetype"));
			// Each case sets the visibility of all three sections because a recycled view may have
			// shown another type. Any other notetype keeps the recycled view's previous
			// visibility.
			switch (notetype) {
			case 1:	
				// Non-voice rows clear their flag so they are never treated as playing.
				maps.put(position, false);
				holder.ReLu.setVisibility(View.GONE);
				holder.ReText.setVisibility(View.VISIBLE);
				holder.ReWord.setVisibility(View.GONE);
				String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
				long createTime = cursor.getLong(cursor.getColumnIndex("createtime"));
				String remark = cursor.getString(cursor.getColumnIndex("remark"));
				cursor.getString(cursor.getColumnIndex("fromuserid"));
				cursor.getInt(cursor.getColumnIndex("sex"));
				holder.titleText.setText(nickname);
				holder.timeText.setText(CommonFunctions.getTimetext(createTime));
				holder.contentText.setText(remark);	
				// The avatar comes from the registered user's photo, not from the row; the
				// fallback image depends on whether that user's sex is 1.
				ImageHelper.downImageFullView(holder.ivText, Static.getRegister(context).photo, Static.getRegister(context).sex == 1 ? R.drawable.default_head : R.drawable.default_head_w,target);
				break;
			case 2:
				maps.put(position, false);
				holder.ReLu.setVisibility(View.GONE);
				holder.ReText.setVisibility(View.GONE);
				holder.ReWord.setVisibility(View.VISIBLE);
				long createTime2 = cursor.getLong(cursor.getColumnIndex("createtime"));
				String remark2 = cursor.getString(cursor.getColumnIndex("remark"));
				String word2 = cursor.getString(cursor.getColumnIndex("word"));
				holder.titleWord.setText(word2);
				holder.timeWord.setText(CommonFunctions.getTimetext(createTime2));

				if (!showWordRemark) {
					holder.contentWord.setVisibility(View.GONE);
				} else {
					holder.contentWord.setVisibility(View.VISIBLE);
					// A null remark is shown as empty text.
					holder.contentWord.setText(remark2 != null ? remark2 : "");
				}

				break;
			case 3:
				holder.ReLu.setVisibility(View.VISIBLE);
				holder.ReText.setVisibility(View.GONE);
				holder.ReWord.setVisibility(View.GONE);
				String nickname3= cursor.getString(cursor.getColumnIndex("nickname"));
				long createTime3 = cursor.getLong(cursor.getColumnIndex("createtime"));
				String remark3 = cursor.getString(cursor.getColumnIndex("remark"));
				cursor.getString(cursor.getColumnIndex("fromuserid"));
				int playtime3 = cursor.getInt(cursor.getColumnIndex("longtime"));
				final String file = cursor.getString(cursor.getColumnIndex("path"));
				cursor.getInt(cursor.getColumnIndex("sex"));
				holder.titleLu.setText(nickname3);
				// Duration is shown with two apostrophes appended, e.g. longtime 12 becomes
				// "12''".
				holder.speakTime.setText(String.valueOf(playtime3) + "''");
				holder.timeLu.setText(CommonFunctions.getTimetext(createTime3));
				ImageHelper.downImageFullView(holder.ivLu, Static.getRegister(context).photo, Static.getRegister(context).sex == 1 ? R.drawable.default_head : R.drawable.default_head_w,target);
				if (remark3 != null && !remark3.equals("")) {
					holder.contentLu.setVisibility(View.VISIBLE);
					holder.contentLu.setText(remark3);
				} else {
					holder.contentLu.setVisibility(View.GONE);
				}

				// Stopping here matters on recycled views, whose animation may still be running
				// from a row that was playing.
				if (maps.get(position) == null || maps.get(position) == false) {
					holder.animationDrawablereceiver.stop();
					holder.ivRecord.setImageResource(R.drawable.voice3_left_whhite);
				} else {
					holder.ivRecord.setImageDrawable(holder.animationDrawablereceiver);
					holder.animationDrawablereceiver.start();
				}				
				// The listener is replaced on each bind, so it captures this row's position and
				// file path.
				holder.Llcord.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// Tapping the row that is playing only ends playback. Its flag stays set
						// until something posts to stopHandler.
						if (maps.get(position) != null && maps.get(position) == true) {
							speakPlay.EndPlay();
						} else {					
							// Any current playback is ended first. The file is then read one byte
							// at a time into memory and the whole array is handed to Play.
							speakPlay.EndPlay();
							FileInputStream iss = null;
							try {
								iss = new FileInputStream(new File(file));
								ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
								while (true) {
									int ch = iss.read();
									if (ch != -1) {
										bytestream.write(ch);

									} else {
										break;
									}
								}
								speakPlay.Play(bytestream.toByteArray());
								// The row is marked playing only after Play returns. If the file
								// cannot be read, the exception is logged and no flag changes.
								playHandler.sendEmptyMessage(position);

							} catch (Exception e) {

								e.printStackTrace();
							} finally {
								if (iss != null) {
									try {
										iss.close();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}

						}
					}
				});

				break;
			default:
				break;
			}
		}
		return convertView;
	}

	private class Holder {
		public TextView timeLu;
		public TextView titleLu;
		public TextView speakTime;
		public ImageView ivLu;
		public ImageView ivRecord;
		public LinearLayout Llcord;
		public RelativeLayout ReLu;
		public TextView contentLu;

		public TextView timeWord;
		public TextView titleWord;
		public TextView contentWord;
		public RelativeLayout ReWord;
		public AnimationDrawable animationDrawablereceiver;

		public TextView timeText;
		public TextView contentText;
		public TextView titleText;
		public ImageView ivText;
		public RelativeLayout ReText;
	}

	/**
	 * Clears all flags before ending recording and playback and detaching the event. speakPlay is
	 * set to null even if it already was, so open() must run again before voice rows are tapped.
	 */
	public void close() {
		if (speakPlay != null) {
			stopHandler.sendEmptyMessage(0);
			speakPlay.EndRecord();
			speakPlay.EndPlay();
			speakPlay.removeEvent();
		}
		speakPlay = null;
	}
}
