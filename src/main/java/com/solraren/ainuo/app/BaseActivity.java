/*
 * Base screen for the app's activities. onCreate swaps the action bar for the custom top_nav view,
 * registers the activity with the BaseApplication singleton, and stores the title-bar widgets in
 * public fields that subclasses and the setters below use. It also starts the loading animation.
 * The Back key is routed to doBack, and onDestroy removes the activity from the application again.
 * The three abstract hooks are not called here, so each subclass must call initView, setListener
 * and fillData itself.
 */
package com.solraren.ainuo.app;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solraren.ainuo.activitya.R;
import com.solraren.ainuo.common.BaseApplication;

/**
 * Subclasses must run super.onCreate before touching any of the public widget fields, because
 * those fields are only assigned there.
 */
public abstract class BaseActivity extends ActionBarActivity{

	public ActionBar actionBar;
	
	private BaseApplication baseApplication;
	public ImageView iv_progressbar,iv_top_left,iv_top_right;
	public TextView tv_title;
	public EditText et_search;
	public RelativeLayout rl_forward,rl_back;
	public abstract void initView();// 初始化Ui控件
	public abstract void setListener();// 设置监听事件

	public abstract void fillData();// 加载数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The steps below assume the theme supplies an action bar; getSupportActionBar returns
		// null when there is none, and the next line would then throw.
		actionBar=this.getSupportActionBar();
		
		// Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, so the home icon and
		// default title are hidden and only the custom view shows.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.top_nav);
		 	
		addActivity();

       et_search=(EditText)actionBar.getCustomView().findViewById(R.id.et_search);
       
       rl_back=(RelativeLayout)actionBar.getCustomView().findViewById(R.id.btn_back_l);
	   rl_forward=(RelativeLayout)actionBar.getCustomView().findViewById(R.id.rl_top_right);
	   tv_title=(TextView)findViewById(R.id.topTextView);
	   iv_top_left=(ImageView)actionBar.getCustomView().findViewById(R.id.topimgLeft);
	   iv_top_right=(ImageView)actionBar.getCustomView().findViewById(R.id.topimgRight);
	 
	   iv_progressbar=(ImageView)actionBar.getCustomView().findViewById(R.id.imageview_progressbar);
       // The drawable set on imageview_progressbar in the layout must be an AnimationDrawable, or
       // this cast throws ClassCastException.
       AnimationDrawable animationDrawable=(AnimationDrawable)iv_progressbar.getDrawable();
       animationDrawable.start();
	}
	
	public void setTitleBarTitle(String title)
	{
		tv_title.setText(title);
	}
	
	public void setTitleBarLeftImage(Drawable titleLeftIcon)
	{
		iv_top_left.setImageDrawable(titleLeftIcon);
	}
	
	public void setTitleBarRightImage(Drawable  titleRightIcon)
	{
		iv_top_right.setImageDrawable(titleRightIcon);
	}

	public void addActivity()
	{
		baseApplication = BaseApplication.getInstance();
		baseApplication.addActivity(this);
	}

    public void doBack()
    {
        finish();
        overridePendingTransition(R.anim.activity_back, R.anim.activity_finish);
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=false;
		// The Back key is consumed here and returns true, so the framework's default finish never
		// runs; doBack finishes with the custom transition instead.
		if(keyCode == KeyEvent.KEYCODE_BACK) // 监听按键
		{
			doBack();return true;
		}
		else
		{		
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Uses the same application reference taken in addActivity, then drops it.
		baseApplication.removeActivity(this);
		baseApplication = null;
	}
}
