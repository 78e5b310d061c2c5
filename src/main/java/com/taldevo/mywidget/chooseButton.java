/*
 * Builds rows of single-choice buttons from a two-dimensional array of labels, one horizontal row
 * per outer entry, with equal-width buttons. addButton marks each row's chosen column from items
 * with the chosen background, white text and id 1234. On a click, the listener finds the row's
 * button with that id and restores its plain style. It then selects the clicked button and writes
 * its column into chooseValue. Each button's tag holds its position word (left, center or right)
 * followed by its row and column, and both style methods read that tag.
 */
package com.taldevo.mywidget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bt.liankouyu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 按行排列的选择按钮组
 */
public class chooseButton extends LinearLayout {
	public static List<String> ischoose=new ArrayList<String>();
	public int[] chooseValue;
	private Context context;
	private LinearLayout linearlayout;

	public chooseButton(Context context) {
		this(context, null);
	}

	public chooseButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 将布局资源绑定到该控件
		layoutInflater.inflate(R.layout.chose_button, this);
		this.context = context;
		linearlayout = (LinearLayout) findViewById(R.id.linearlayout);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The search for id 1234 is limited to the clicked button's row, so each row keeps its
			// own selection.
			Button b = (Button) v;
			Button fouse = (Button) ((View) b.getParent())
					.findViewById(1234);
			noChoose(fouse);// 去除焦点
			isChoose(b);
		}
	};

	/**
	 * Reads the row and column from the last two characters of the tag, so each index is taken as
	 * one digit; for example, tag "center12" stores 2 in chooseValue[1]. The tag's position word
	 * picks the matching chosen background, and id 1234 marks the button as the row's selection.
	 */
	private void isChoose(Button b) {
		String s = b.getTag().toString();
		b.setTextColor(Color.rgb(255, 255, 255));
		// 标签末尾两位是行号和列号
		String[] sArray = s.split("");
		int i=Integer.parseInt(sArray[sArray.length-2]);
		int j=Integer.parseInt(sArray[sArray.length-1]);
		chooseValue[i] = j;
		if (s.contains("left")) {
			b.setBackgroundResource(R.drawable.select_btn_left_choose);
		} else if (s.contains("center")) {
			b.setBackgroundResource(R.drawable.select_btn_center_choose);
		} else if (s.contains("right")) {
			b.setBackgroundResource(R.drawable.select_btn_right_choose);
		}
		b.setId(1234);
	}

	/**
	 * Reverts to the plain blue text and the background for the tag's position, and clears the
	 * 1234 marker id.
	 */
	private void noChoose(Button b) {
		b.setTextColor(Color.rgb(36, 147, 205));
		String s = b.getTag().toString();
		if (s.contains("left")) {
			b.setBackgroundResource(R.drawable.select_btn_left);
		} else if (s.contains("center")) {
			b.setBackgroundResource(R.drawable.select_btn_center);
		} else if (s.contains("right")) {
			b.setBackgroundResource(R.drawable.select_btn_right);
		}
		b.setId(0);
	}

	public void clearButton() {
		linearlayout.removeAllViews();
	}

	/**
	 * Replaces all rows. items[i] gives the chosen column of row i and must have an entry for
	 * every row. chooseValue ends up as this same array, so clicks write into the caller's array.
	 */
	public void addButton(String[][] a, int btn_height, int[] items) {
		clearButton();
		chooseValue= new int[a.length];
		chooseValue=items;
		int length = a.length;
		for (int i = 0; i < length; i++) {
			LinearLayout linear = new LinearLayout(context);
			linear.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams linearparams = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			linear.setLayoutParams(linearparams);
			for (int j = 0; j < a[i].length; j++) {
				Button button = new Button(context);
				button.setOnClickListener(listener);
				// Width 0 with weight 1 shares the row width equally. A 5 px right gap separates
				// buttons, with none after the last, and each button has a 9 px bottom margin.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
						btn_height, 1);
				if (j != a[i].length - 1) {
					lp.setMargins(0, 0, 5, 9);
				} else {
					lp.setMargins(0, 0, 0, 9);
				}
				button.setLayoutParams(lp);
				button.setTextColor(Color.rgb(36, 147, 205));
				button.setTextSize(14);
				button.setGravity(Gravity.CENTER);
				button.setPadding(0, 0, 0, 0);
				String value = a[i][j];
				button.setText(value);

				// The first column is styled left, the last right and the others center; with a
				// single column, j 0 counts as left. Example: row 1 with three labels builds tags
				// "left10", "center11" and "right12".
				if (j == items[i]) {
					button.setBackgroundResource(j == 0 ? R.drawable.select_btn_left_choose
							: (j == a[i].length - 1 ? R.drawable.select_btn_right_choose
									: R.drawable.select_btn_center_choose));
					button.setId(1234);
					button.setTextColor(Color.rgb(255, 255, 255));
					button.setTag((j == 0 ? "left" : (j == a[i].length - 1 ? "right" : "center")) + i + j);
					linear.addView(button);
				} else if (j == 0) {
					button.setBackgroundResource(R.drawable.select_btn_left);
					button.setTag("left" + i + j);
					linear.addView(button);
				} else if (j == a[i].length - 1) {
					button.setBackgroundResource(R.drawable.select_btn_right);
					button.setTag("right" + i + j);
					linear.addView(button);
				} else {
					button.setBackgroundResource(R.drawable.select_btn_center);
					button.setTag("center" + i + j);
					linear.addView(button);
				}
			}

			linearlayout.addView(linear);
		}
	}
	
	public void setChooseBtn(int[] items) {
		
	}
}
