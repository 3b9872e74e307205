/*
 * Shows one fixed web page in a WebView with JavaScript and zoom turned on, scaled so that a page
 * 1050 pixels wide fits the screen. initView sets the layout and the back button, and then
 * setListener configures and loads the WebView.
 */
package com.solraren.ainuo.activitya;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.solraren.ainuo.app.BaseActivity;

/**
 * 
 * 官方网站界面
 * 
 */
public class WebSiteActivity extends BaseActivity {

	private static final String URL = "http://school.example/index_teacher.html";
	/**
	 * Assumed page width in pixels, used to work out the initial zoom.
	 */
	public static final int WEBSITE_WIDTH = 1050;

	// 变量定义
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		fillData();
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_summary);
		setTitleBarTitle("官方网站");
		rl_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_back,
						R.anim.activity_finish);
			}
		});
	}

	@Override
	public void setListener() {
		// The view lookup happens here, and it relies on initView having already set the content
		// view.
		webView = (WebView) findViewById(R.id.wv_summary);
		WebSettings webSettings = webView.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setJavaScriptEnabled(true);
		// 设置显示比例
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// Scale as an integer percent. For example, a 720-pixel screen gives 72000 / 1050 = 68
		// after truncation.
		int wScale = ((screenWidth * 100) / WEBSITE_WIDTH);
		webView.setInitialScale(wScale);
		webView.loadUrl(URL);

	}

	@Override
	public void fillData() {
	}

}
