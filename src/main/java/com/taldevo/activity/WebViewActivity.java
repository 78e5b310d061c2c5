/*
 * Shows a web page in a WebView with JavaScript, zoom and DOM storage on; its address comes from
 * the launching Intent's "URL" extra. The page title is copied into a title line. webviewclick
 * enables or greys the back and forward buttons from the WebView history, rerunning after each
 * page finish, link tap and button press. Other controls reload, open the start address in an
 * outside viewer or close the screen with a slide animation. The WebView is paused, resumed and
 * destroyed along with the activity.
 */
package com.taldevo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bt.liankouyu.R;

public class WebViewActivity extends ZuniActivity
{
	/**
	 * Intent extra key for the start address.
	 */
	public static final String URL = "URL";
	public static final String ISE = "title";
	private WebView home_web_view;
	private TextView textView1;
	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		isCancelTranslation = true;
		setContentView(R.layout.activity_webview1);
		textView1 = (TextView) findViewById(R.id.textView1);
		// The launching Intent must carry extras; url is also reused by OpenNewBr.
		url = getIntent().getExtras().getString(URL);
		initHomeWebView();

	
	}

	@SuppressLint({ "SetJavaScriptEnabled", "ClickableViewAccessibility" })
	@SuppressWarnings({ "deprecation" })
	/* 初始化显示全部WEBVIEW */
	private void initHomeWebView()
	{

		home_web_view = (WebView) findViewById(R.id.home_web_view);
		home_web_view.getSettings().setJavaScriptEnabled(true);
		home_web_view.getSettings().setBuiltInZoomControls(true);
		home_web_view.getSettings().setLoadWithOverviewMode(true);
		// 开启 DOM storage API 功能
		home_web_view.getSettings().setDomStorageEnabled(true);
		//提交用户代理
		home_web_view.getSettings().setUserAgentString(home_web_view.getSettings().getUserAgentString()+" MicroMessenger/5.0.3.354");
		// 取得焦点
		home_web_view.requestFocus();

		home_web_view.loadUrl(url);


		home_web_view.setWebChromeClient(new WebChromeClient()
		{

			@Override
			public void onProgressChanged(WebView view, int progress)
			{
				// Window progress runs from 0 to 10000, so the 0–100 page progress is multiplied
				// by 100.
				WebViewActivity.this.setTitle(getResources().getString(R.string.mma_loading) + progress + "%");
				WebViewActivity.this.setProgress(progress * 100);
				if (progress == 100)
				{
					WebViewActivity.this.setTitle(R.string.app_name);
				}
			}

			//标题获取
			@Override
			public void onReceivedTitle(WebView view, String title) {
				textView1.setText(title);
				super.onReceivedTitle(view, title);
			}
		});
		home_web_view.setWebViewClient(new WebViewClient()
		{
			// Keeps every link inside this WebView; returning true after loadUrl stops the default
			// handling.
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				webviewclick();
				view.loadUrl(url);
				return true;
			}

			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				webviewclick();
			}

			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
			{
				super.onReceivedSslError(view, handler, error);

			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{

			}
		});
	}

	/**
	 * Looks up both buttons on each call and sets clickability and background from canGoBack and
	 * canGoForward.
	 */
	private void webviewclick()
	{
		LinearLayout btnback = (LinearLayout) findViewById(R.id.home_leftbtn);// 回退按钮

		LinearLayout btnforward = (LinearLayout) findViewById(R.id.home_rightbtn);// 前进按钮

		if (home_web_view.canGoBack())
		{
			btnback.setClickable(true);		
			btnback.setBackgroundResource(R.drawable.left_btn_style);
		} else
		{
			btnback.setClickable(false);
			btnback.setBackgroundResource(R.drawable.left_nclick);
		}
		if (home_web_view.canGoForward())
		{
			btnforward.setClickable(true);
			
			btnforward.setBackgroundResource(R.drawable.right_btn_style);
		} else
		{
			btnforward.setClickable(false);
			
			btnforward.setBackgroundResource(R.drawable.right_nclick);
		}
	}

	/* 对网页各个动作地点击 */
	public void home_webViewEvent(View v) {
		// Tag "back" goes back, "go" goes forward, any other tag reloads; the view must have a
		// tag.
		String tag = v.getTag().toString();

		webviewclick();
		if (tag.equals("back"))
		{
			home_web_view.goBack();
		} else if (tag.equals("go"))
		{
			home_web_view.goForward();
		} else
		{// 刷新
			home_web_view.reload();
		}
	}

	public void back(View view)
	{
		finish();
		overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
	}

	@Override
	protected void onDestroy()
	{
		home_web_view.destroyDrawingCache();
		// The WebView is destroyed before the activity's own teardown.
		home_web_view.destroy();
		super.onDestroy();
	}

	/**
	 * Opens the start address, not the page currently shown.
	 */
	public void OpenNewBr(View view)
	{
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		startActivity(intent);
	}
	@Override
	protected void onResume() {
		super.onResume();
		home_web_view.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		home_web_view.onPause();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
	} 
}
