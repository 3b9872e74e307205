/*
 * Shows a fixed introduction page in a WebView under a title bar whose back control closes the
 * screen with a custom exit animation. onCreate runs initView, setListener and fillData in that
 * order, and fillData does nothing here.
 */
package com.solraren.ainuo.activitya;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.solraren.ainuo.app.BaseActivity;

public class SummaryActivity extends BaseActivity {

	private WebView webView;



	private static final String URL = "http://cloud.school.example/services/introduction.html";
	public static final int WEBSITE_WIDTH = 1050;  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		fillData();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void initView() {
		setContentView(R.layout.activity_summary);
		setTitleBarTitle("简介");
		rl_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_back,R.anim.activity_finish);

			}
		});

	}

	@Override
	public void setListener() {
		// Relies on initView having run first, because the WebView only exists once setContentView
		// has inflated the layout.
		webView = (WebView) findViewById(R.id.wv_summary);
		WebSettings webSettings = webView.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setJavaScriptEnabled(true); 
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		// The page is loaded as soon as the view is set up, with JavaScript and pinch zoom
		// enabled.
		webView.loadUrl(URL);

	}
	@Override
	public void fillData() {

	}

}
