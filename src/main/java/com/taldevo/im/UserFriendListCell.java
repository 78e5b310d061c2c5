/*
 * Inflates a fixed layout into this LinearLayout, keeps references to its child views, and offers
 * setters that show, hide or fill them. Init returns the collapsible parts to a hidden baseline
 * and drops the listeners, so a reused instance needs Init before its setters. setType and
 * setSelect only ever turn views on and rely on Init to turn them off. Nick name, photo and the
 * sina and qq icons are not reset by Init.
 */
package com.taldevo.im;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bt.liankouyu.R;

public class UserFriendListCell extends LinearLayout {
	TextView nickName;
	ImageView photo;
	ImageView sina, qq;
	View layView;
	ImageView check;
	View main;
	TextView group;
	ImageView address;
	TextView location;
	TextView logintime;

	/**
	 * These hold the address icon's size as inflated. Init overwrites the layout params with 0, so
	 * these copies are all setLocation has to restore it.
	 */
	int addressWidth = 0;
	int addressHeight = 0;

	View daRenView;

	public UserFriendListCell(Context context) {
		this(context, null);
	}

	public UserFriendListCell(Context context, AttributeSet attr) {
		super(context, attr);

		LayoutInflater factory = LayoutInflater.from(context);
		factory.inflate(R.layout.user_friend_list_cell, this, true);

		nickName = (TextView) findViewById(R.id.tv_nickName);
		photo = (ImageView) findViewById(R.id.iv_photo);
		sina = (ImageView) findViewById(R.id.iv_sina);
		qq = (ImageView) findViewById(R.id.iv_qq);
		layView = findViewById(R.id.user_friend_list_cell_lay);
		check = (ImageView) findViewById(R.id.iv_check);
		main = findViewById(R.id.ll_main);
		group = (TextView) findViewById(R.id.tv_group);
		address = (ImageView) findViewById(R.id.iv_address);
		location = (TextView) findViewById(R.id.tv_location);
		logintime = (TextView) findViewById(R.id.tv_logintime);

		// This must run before any Init call, since Init zeroes these params.
		addressWidth = address.getLayoutParams().width;
		addressHeight = address.getLayoutParams().height;

		daRenView = findViewById(R.id.tv_daren);

	}

	public void Init() {
		main.setVisibility(VISIBLE);
		layView.setBackgroundColor(Color.argb(0, 0, 0, 0));
		group.setVisibility(GONE);
		check.setVisibility(GONE);
		// Address, location and login time are collapsed to zero width and height rather than set
		// GONE. setLocation and setLoginTime undo this by resizing them.
		address.getLayoutParams().width = 0;
		address.getLayoutParams().height = 0;

		location.getLayoutParams().width = 0;
		location.getLayoutParams().height = 0;

		logintime.getLayoutParams().width = 0;
		logintime.getLayoutParams().height = 0;
		daRenView.setVisibility(GONE);

		layView.setOnClickListener(null);
		layView.setOnLongClickListener(null);
	}

	public void setGroup(String key) {
		// Turns the cell into a header that shows only the group text. Init makes main visible
		// again.
		main.setVisibility(GONE);
		group.setVisibility(VISIBLE);
		group.setText(key);
	}

	public void setLocation(String text) {
		address.getLayoutParams().width = addressWidth;
		address.getLayoutParams().height = addressHeight;

		location.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		location.getLayoutParams().height = LayoutParams.WRAP_CONTENT;

		location.setText(text);
	}

	public void setLoginTime(String text) {
		logintime.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		logintime.getLayoutParams().height = LayoutParams.WRAP_CONTENT;

		logintime.setText(text);
	}

	public void setType(int Type) {
		// Any value other than 1 leaves the view as it was, which is hidden after Init.
		if (Type == 1) {
			daRenView.setVisibility(VISIBLE);
		}
	}

	public void setSelect(boolean type) {
		check.setVisibility(VISIBLE);
		if (type) {
			check.setImageResource(R.drawable.at_check);
		} else {
			check.setImageResource(R.drawable.at_uncheck);
		}
	}

	public void setNickName(String text) {
		nickName.setText(text);
	}

	public ImageView getPhotoImageView() {
		return photo;
	}

	public void setPhoto(Bitmap img) {
		photo.setImageBitmap(img);
	}

	public void setSina(boolean type) {
		if (type) {
			sina.setVisibility(VISIBLE);
		} else {
			sina.setVisibility(GONE);
		}
	}

	public void setQQ(boolean type) {
		if (type) {
			qq.setVisibility(VISIBLE);
		} else {
			qq.setVisibility(GONE);
		}
	}

	public void setLayViewClick(OnClickListener click) {
		layView.setOnClickListener(click);
	}

	public void setLayViewLongClick(OnLongClickListener longClick) {
		layView.setOnLongClickListener(longClick);
	}

	/**
	 * The tag goes on the same inner view the click listeners are attached to.
	 */
	public void setLayViewTag(Object obj) {
		layView.setTag(obj);
	}

}
