/*
 * Application subclass that, on creation, records itself as the process-wide instance and context,
 * initializes the shared DemoHXSDKHelper, and registers a listener that reopens MainActivity with
 * a "conflict" extra whenever the chat connection drops. The getters and setters for user name,
 * password and contact list pass straight through to that helper instead of using the fields
 * declared here. Activities register through addActivity and removeActivity, so closeAllActivitys,
 * and doExit on top of it, can finish each one that is still alive. The launch and login flags are
 * static, so every accessor reads the same process-wide values.
 */
package com.solraren.ainuo.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.chat.ConnectionListener;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.domain.User;
import com.solraren.ainuo.activitya.MainActivity;
import com.solraren.ainuo.app.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BaseApplication extends Application {
	public static String currentUserNick = "";
	public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();
	private static Context applicationContext;
	private static BaseApplication instance;
	private static String processName;
	public static boolean isFirstLaunch = false;
	public static boolean isFirstLogin = false;
	public static boolean isAutoLogin = false;
	
	public final String PREF_USERNAME = "username";
	private static final String PREF_PWD = "pwd";
	private Map<String, User> contactList;
	private String userName = null;
	private String password = null;
	/**
	 * Weak references let a tracked activity be collected after it is destroyed. addActivity
	 * inserts at index 0, so the list runs newest first.
	 */
	private final List<WeakReference<BaseActivity>> activitys = new ArrayList<WeakReference<BaseActivity>>();

	public static Context getContext() {
		return applicationContext;
	}
	
	@Override
	public void onCreate() {
		// Both statics are set before super.onCreate and the helper's init, so getInstance and
		// getContext are non-null from then on. Before onCreate they return null.
		instance = this;
		applicationContext = this;
		super.onCreate();
		hxSDKHelper.onInit(applicationContext);
		hxSDKHelper.addConnectionListener(new MyConnectionListener());
	}

	public Map<String, User> getContactList() {
		return hxSDKHelper.getContactList();
	}

	public String getUserName() {
		return hxSDKHelper.getHXId();
	}

	public void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}

	public String getPassword() {
		return hxSDKHelper.getPassword();
	}

	public void setContactList(Map<String, User> contactList) {
		hxSDKHelper.setContactList(contactList);
	}


	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}
	
	public static BaseApplication getInstance() {
		return instance;
	}
	
	public boolean isAutoLogin() {
		return isAutoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		isAutoLogin = autoLogin;
	}

	public boolean isFirstLaunch() {
		return isFirstLaunch;
	}
	
	public boolean isFirstLogin() {
		return isFirstLogin;
	}
	
	public void setIsFirstLaunch(boolean isFirstLaunch) {
		BaseApplication.isFirstLaunch = isFirstLaunch;
	}

	public void closeAllActivitys() {
		Iterator<WeakReference<BaseActivity>> iterator = activitys.iterator();
		while (true) {
			if (!iterator.hasNext())
				return;
			// A cleared reference or an activity already finishing is skipped. Entries are left in
			// the list, so only removeActivity shrinks it.
			Activity activity = iterator.next().get();
			if ((activity == null) || (activity.isFinishing()))
				continue;
			activity.finish();
		}
	}

	public void addActivity(BaseActivity activity) {
		this.activitys.add(0, new WeakReference<BaseActivity>(activity));
	}

	public void removeActivity(BaseActivity activity) {
		// WeakReference has no value equality, so match on the referenced activity
		Iterator<WeakReference<BaseActivity>> iterator = this.activitys.iterator();
		while (iterator.hasNext()) {
			// Removes every entry that points at this activity, so an activity added twice leaves
			// no stale entry.
			if (iterator.next().get() == activity) {
				iterator.remove();
			}
		}
	}

	public void doExit() {
		closeAllActivitys();
	}
	
	public void logout(final EMCallBack emCallBack) {
		hxSDKHelper.logout(emCallBack);
	}
	
	class MyConnectionListener implements ConnectionListener{
		@Override
		public void onConnected() {
			
		}
		@Override
		public void onDisConnected(String errorString) {
			Intent intent = new Intent(applicationContext, MainActivity.class);
			// The intent is started from the application context, which Android allows only with
			// FLAG_ACTIVITY_NEW_TASK. Every disconnect takes this path, whatever errorString
			// holds.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("conflict", true);
			startActivity(intent);
		}
		@Override
		public void onConnecting(String progress) {
			
		}
		@Override
		public void onReConnected() {
			
			
		}

		@Override
		public void onReConnecting() {
			
		}
	}
}
