/*
 * A choice sheet that inflates its own layout, shows a panel and a cover with VisibleRe and hides
 * both with GoneRe, each with a slide animation. addButton builds one option button per string
 * into llContent. Every option shares the listener field, which hands the click to whatever was
 * stored through setOnClickListener and then hides the sheet. The cancel button and the cover only
 * hide it. init calls Device.init first so that Device.dip2px has a density when buttons are
 * sized.
 */
package lky.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bt.liankouyu.R;

import weibo.Device;

public class ChooseBox extends RelativeLayout
{
	private Button btCancle;
	private RelativeLayout reCover;
	private LinearLayout llMain;
	private LinearLayout llContent;
	private Context context;
	int ischoice = 0;
	/**
	 * Set true by VisibleRe and false by GoneRe, so it reflects whichever of the two ran last, not
	 * the real view state.
	 */
	public boolean isVis = false;

	public ChooseBox(Context context)
	{
		super(context);
		init(context);
	}

	public ChooseBox(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public ChooseBox(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Only stores the listener and never calls the superclass, so taps on the box itself reach
	 * nothing; only option buttons added by addButton forward to it.
	 */
	@Override
	public void setOnClickListener(OnClickListener listener)
	{
		this.clickListener = listener;
	}

	public void VisibleRe()
	{
		isVis = true;
		llMain.setVisibility(View.VISIBLE);
		reCover.setVisibility(View.VISIBLE);
		// A fresh animation is loaded on every call and attached to llMain only, so the cover
		// appears without animating.
		Animation visanimation = AnimationUtils.loadAnimation(context,
				R.anim.select_pic_in);
		llMain.setAnimation(visanimation);
	}

	public void GoneRe()
	{
		isVis = false;
		llMain.setVisibility(View.GONE);
		reCover.setVisibility(View.GONE);
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.select_pic_out);
		llMain.setAnimation(animation);
	}

	LayoutInflater inflater;

	void init(Context context)
	{
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this as root the inflated children are attached to the ChooseBox and the returned
		// view is the ChooseBox itself, so the lookups below search its new children.
		View view = inflater.inflate(R.layout.style_choose_box, this);
		this.context = context;
		// Needed before addButton: with density still 0, dip2px(40) gives (int)(0 * 40 + 0.5) = 0
		// and the buttons would have no height.
		Device.init(context);
		reCover = (RelativeLayout) view.findViewById(R.id.re_cover);
		llContent = (LinearLayout) view.findViewById(R.id.ll_content);
		llMain = (LinearLayout) view.findViewById(R.id.ll_main);
		btCancle = (Button) view.findViewById(R.id.bt_cancle);
		// Cancelling does not notify clickListener; only the option buttons do.
		btCancle.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				GoneRe();
			}
		});
		reCover.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				GoneRe();
			}
		});
	}

	private OnClickListener clickListener;

	private android.view.View.OnClickListener listener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (clickListener != null)
			{
				// v is the tapped option, whose id addButton set to its index in strs, so
				// v.getId() tells which string was chosen; ids start again at 0 on each addButton
				// call, so buttons from separate calls can share an id.
				clickListener.onClick(v);
			}
			GoneRe();
		}
	};

	/**
	 * Buttons are appended and never cleared, so each call adds to the ones already there.
	 * showCancel true shows the cancel button and false hides it. An empty array adds nothing.
	 */
	public void addButton(String[] strs, boolean showCancel)
	{
		if (showCancel)
		{
			btCancle.setVisibility(View.VISIBLE);
		}
		else
		{
			btCancle.setVisibility(View.GONE);
		}
		for (int i = 0; i < strs.length; i++)
		{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, Device.dip2px(40));
			params.bottomMargin = Device.dip2px(12);
			Button button = new Button(context);
			button.setBackgroundResource(R.drawable.selectpic_btn1);
			button.setTextColor(Color.parseColor("#016193"));
			button.setTextSize(16);
			button.setText(strs[i]);
			button.setId(i);
			// The listener field hides the sheet and passes the click on to the listener
			// given to setOnClickListener, whenever that was set.
			button.setOnClickListener(listener);
			button.setLayoutParams(params);
			llContent.addView(button);
		}
	}
}
