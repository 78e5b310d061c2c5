/*
 * Lays out one row of the conversation list by inflating the cell layout into itself and keeping
 * references to its child views, which the setters fill in. Callers run init first to hide the row
 * and its optional sections. They then call setNickName, which shows the row again, plus any other
 * setters they need. setError, setPB and setOK switch between three send states, and the three
 * count setters each reveal an optional section with a capped count.
 */
package com.taldevo.im;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bt.liankouyu.R;
import com.taldevo.face.FaceConversionUtil;

public class UserIMUserListCell extends LinearLayout{
	Context context_c;
	
	public UserIMUserListCell(Context context){
		this(context,null);
	}
	
	public UserIMUserListCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		context_c = context;
		
		// Inflating with attachToRoot true makes the layout's views children of this LinearLayout,
		// so the findViewById calls below search inside this cell.
		LayoutInflater.from(context).inflate(R.layout.user_im_user_list_cell, this, true);
		
		nickName = (TextView)findViewById(R.id.tv_nickName);
		photo = (ImageView)findViewById(R.id.iv_photo);
		daRenView = findViewById(R.id.tv_daren);
		text = (TextView)findViewById(R.id.tv_lastmessage);
		date = (TextView)findViewById(R.id.tv_date);
		num = (TextView)findViewById(R.id.tv_num);
		error = (ImageView) findViewById(R.id.error_text);
		pb_text = (ProgressBar) findViewById(R.id.pb_text);
		layView = findViewById(R.id.user_friend_list_cell_lay);
		aiTe = findViewById(R.id.rl_aite);
		aiTeText = (TextView) findViewById(R.id.aite_num);
		reply = findViewById(R.id.rl_reply);
		replyText = (TextView) findViewById(R.id.reply_num);
		moShengRen = findViewById(R.id.rl_moshengren);
		moShengRenText = (TextView) findViewById(R.id.moshengren_num);

	}
	TextView nickName;
	ImageView photo;
	View daRenView;
	TextView text;
	TextView date;
	TextView num;
	ImageView error;
	ProgressBar pb_text;
	View layView;
	
	View aiTe;
	TextView aiTeText;
	
	View reply;
	TextView replyText;
	
	View moShengRen;
	TextView moShengRenText;
	
	/**
	 * Resets a recycled cell: the row body, the badge view and all three optional sections start
	 * hidden, and only the setters make them visible again.
	 */
	public void init(){
		layView.setVisibility(GONE);
		
		aiTe.setVisibility(GONE);
		reply.setVisibility(GONE);
		daRenView.setVisibility(GONE);
		moShengRen.setVisibility(GONE);
	}
	
	public void setNickName(String text){
		layView.setVisibility(VISIBLE);
		nickName.setText(text);
	}
	
	public ImageView getPhotoImageView(){
		return photo;
	}
	
	/**
	 * Only a value of 1 shows the view and no value hides it, so a reused cell depends on init
	 * having run first.
	 */
	public void setType(int Type){
		if(Type==1){
			daRenView.setVisibility(View.VISIBLE);
		}
	}
	
	public void setPhoto(Bitmap bitmap){
		photo.setImageBitmap(bitmap);
	}
	public void setPhotoClick(OnClickListener click){
		photo.setOnClickListener(click);
	}
	/**
	 * Converts the text into a SpannableString through FaceConversionUtil and falls back to the
	 * plain string when that returns null.
	 */
	public void setText(String s){
		
		SpannableString spannableString = FaceConversionUtil.getInstace(context_c)
				.getExpressionString(context_c, s);
		text.setText(spannableString != null ? spannableString : s);
	}
	public void setDate(String text){
		date.setText(text);
	}
	/**
	 * A null argument hides the count view; any other string is shown exactly as given.
	 */
	public void setNum(String text){
		if(text == null){
			num.setVisibility(View.GONE);
		}
		else{
			num.setVisibility(View.VISIBLE);
			num.setText(text);
		}
	}
	/**
	 * The error icon and the progress bar are never both visible, because each of these three
	 * methods sets both views.
	 */
	public void setError(){
		error.setVisibility(View.VISIBLE);
		pb_text.setVisibility(View.GONE);
	}
	public void setPB(){
		error.setVisibility(View.GONE);
		pb_text.setVisibility(View.VISIBLE);
	}
	public void setOK(){
		error.setVisibility(View.GONE);
		pb_text.setVisibility(View.GONE);
	}
	public void setLayViewClick(OnClickListener click){
		layView.setOnClickListener(click);
	}
	public void setLayViewLongClick(OnLongClickListener longClick){
		layView.setOnLongClickListener(longClick);
	}
	
	public void setLayViewTag(Object obj){
		layView.setTag(obj);
	}

	/**
	 * The section and its listener are always shown. The count label shows num, or ".." above 99
	 * (for example 120), and is hidden when num is 0.
	 */
	public void setAiTe(int num,OnClickListener click){
		aiTe.setVisibility(View.VISIBLE);
		aiTe.setOnClickListener(click);
		aiTeText.setVisibility(View.VISIBLE);
		if(num > 99){
			aiTeText.setText("..");
		}else if(num==0){
			aiTeText.setVisibility(View.GONE);
		}else{
			aiTeText.setText(num+"");
		}
	}
	/**
	 * Follows the same visibility and count rules as setAiTe, applied to the reply section.
	 */
	public void setReply(int num,OnClickListener click){
		reply.setVisibility(View.VISIBLE);
		reply.setOnClickListener(click);
		replyText.setVisibility(View.VISIBLE);
		if(num > 99){
			replyText.setText("..");
		}else if(num==0){
			replyText.setVisibility(View.GONE);
		}else{
			replyText.setText(num+"");
		}
	}
	/**
	 * Follows the same visibility and count rules as setAiTe, applied to the moShengRen section.
	 */
	public void setMoShengRen(int num,OnClickListener click){
		moShengRen.setVisibility(View.VISIBLE);
		moShengRen.setOnClickListener(click);
		moShengRenText.setVisibility(View.VISIBLE);
		if(num > 99){
			moShengRenText.setText("..");
		}else if(num==0){
			moShengRenText.setVisibility(View.GONE);
		}else{
			moShengRenText.setText(num+"");
		}
	}
	
}
