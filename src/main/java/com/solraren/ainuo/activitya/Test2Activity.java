/*
 * Loads a site into a WebView whose initial zoom is chosen so that a page laid out 1050 pixels
 * wide fits the screen width. The computed zoom percentage is also shown in a toast. The result
 * arrays, counters and random generator are kept as fields, and judge checks an array for zero
 * entries.
 */
package com.solraren.ainuo.activitya;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.ainuo.app.BaseActivity;

import java.util.Random;

public class Test2Activity extends BaseActivity {

	private TextView tvResult;
	private Button btnStart;
	private WebView webView;
	private ImageView ImageViewDH= null;
	private int [] result1 = new int [1000];
	private int [] result2 = new int [10];
	private int iCount1=0;
	private int iCount2=0;
	private Random random = new Random();
	private String result = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test2);
		String URL = "http://cloud.school.example";
		webView = (WebView) findViewById(R.id.wv_test2);
		WebSettings webSettings = webView.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setJavaScriptEnabled(true); 
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		// scale the page so that its fixed width fits the screen width
		int WEBSITE_WIDTH = 1050;
		int width = getWindowManager().getDefaultDisplay().getWidth() ;
		// setInitialScale takes a percentage, and integer division truncates it; a 720-pixel-wide
		// screen gives 720 * 100 / 1050 = 68, so the page is drawn at 68 percent.
		int i=width * 100 / WEBSITE_WIDTH;
		Toast.makeText(this, "i="+i, Toast.LENGTH_SHORT).show();
	webView.setInitialScale(i );
		webView.loadUrl(URL);
	}

	/**
	 * Returns false as soon as any element is 0 and true otherwise, so an empty array also gives
	 * true.
	 */
	private boolean judge(int[] result2) {
		boolean b = true;
		for (int i = 0; i < result2.length; i++) {
			if (result2[i] == 0) {
				b = false;
				break;
			}
		}
		return b;
	}
	
	@Override
	public void initView() {
		
	}
	@Override
	public void setListener() {
		
	}
	@Override
	public void fillData() {
		
	}
	

}
