/*
 * Shows the About screen. It displays the app's version name and has two rows that open
 * SummaryActivity and WebSiteActivity with a slide-in animation. The back row closes the screen
 * with the reverse animation. setListener looks up tvVersion, and fillData writes to it, so
 * onCreate calls them in that order.
 */
package com.solraren.ainuo.activitya;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solraren.ainuo.app.BaseActivity;

/**
 * 关于界面
 */
public class NewAboutActivity extends BaseActivity {

	// 版本号
	private TextView tvVersion;

	private RelativeLayout rlSummary;
	private RelativeLayout rlWebSite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		fillData();

	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_newabout);
		setTitleBarTitle("关于");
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
		tvVersion = (TextView) findViewById(R.id.tv_newabout_version);
		rlSummary = (RelativeLayout) findViewById(R.id.rl_newabout_subject);
		rlWebSite = (RelativeLayout) findViewById(R.id.rl_newabout_website);

		rlSummary.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(NewAboutActivity.this, SummaryActivity.class);
				startActivity(it);
				overridePendingTransition(R.anim.activity_in,
						R.anim.activity_out);
			}
		});

		rlWebSite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(NewAboutActivity.this, WebSiteActivity.class);
				startActivity(it);
				overridePendingTransition(R.anim.activity_in,
						R.anim.activity_out);
			}

		});

	}

	@Override
	public void fillData() {
		// Shows just the label prefix if the version name can't be read.
		tvVersion.setText("版本号：" + getVersionName());

	}

	private String getVersionName() {
		// Stays "" when the package lookup fails.
		String versionName = "";
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

}
