/*
 * Reads and writes the logged-in user's profile strings in the "MAP_SHARE_LOGIN_TAG" preferences
 * file, keeps a logout flag in a separate "LOG_OUT_SP" file, and reports the app's version code.
 * Although the class extends Activity, every call goes through the Context passed to the
 * constructor, so any component holding a Context can use an instance. The full save stores the
 * login result, and the two shorter overloads later update only the profile or score fields under
 * the same keys.
 */
package com.solraren.ainuo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class CommonActivityUtil extends Activity{
	private SharedPreferences sharedPreferences;
	private String TAG = "DEBUG_TAG_INFO";
	private Context context;
	private Logger logger;
	private String SHARE_LOGIN_USERNAME = "MAP_LOGIN_USERNAME";
	private String SHARE_LOGIN_PASSWORD = "MAP_LOGIN_PASSWORD";
	
	public CommonActivityUtil(Context context){
		this.context = context;
		sharedPreferences = context.getSharedPreferences(
				"MAP_SHARE_LOGIN_TAG", Context.MODE_APPEND);
		
		logger = new Logger(TAG);
	}
	
	
	/**
	 * 功能：获取用户ID信息
	 * @return
	 */
	public String getUserid(){
		// Returns an empty string when no login has been saved yet; getUserName behaves the same
		// way.
		String userid = sharedPreferences.getString("userid", "");
		return userid;
	}
	/**
	 * 功能：获取用户名信息
	 * @return
	 */
	public String getUserName(){
		String userName = sharedPreferences.getString(SHARE_LOGIN_USERNAME, "");
		return userName;
	}

	/**
	 * 功能：获取程序版本号
	 * @return
	 */
	public int getVersionCode(){
		// Stays 0 if the package manager cannot find this package, so callers see 0 instead of an
		// exception.
		int versionCode = 0;
		PackageInfo info;
		try {
			info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return versionCode;
	}


	/**
	 * 功能：保存用户登录信息
	 * @param userid
	 * @param personId
	 * @param username
	 * @param password
	 * @param teacherName
	 * @param Sex
	 * @param birthday
	 * @param headImg
	 * @param photo
	 * @param signature
	 * @param schoolName
	 * @param classid
	 * @param className
	 */
	public void saveSharePreferencesUserInfo(String userid,String personId,
			String username,String password,String teacherName,String Sex,
			String birthday,String headImg,String photo,String signature,String schoolName,
			String classid,String className,String classAttendance,String Integral){
		// Each value is written and committed synchronously in its own edit. "class_Attendance"
		// and "Integral" are the same keys the two-argument overload later rewrites.
		sharedPreferences.edit().putString("userid", userid).commit();
		sharedPreferences.edit().putString("personId", personId).commit();
		sharedPreferences.edit().putString(SHARE_LOGIN_USERNAME, username).commit();
		sharedPreferences.edit().putString(SHARE_LOGIN_PASSWORD, password).commit();
		sharedPreferences.edit().putString("teacherName",teacherName).commit();
		sharedPreferences.edit().putString("Sex", Sex).commit();
		sharedPreferences.edit().putString("birthday", birthday).commit();
		sharedPreferences.edit().putString("headImg", headImg).commit();
		sharedPreferences.edit().putString("photo", photo).commit();
		sharedPreferences.edit().putString("signature", signature).commit();
		sharedPreferences.edit().putString("schoolName", schoolName).commit();
		sharedPreferences.edit().putString("classid", classid).commit();
		sharedPreferences.edit().putString("className", className).commit();
		sharedPreferences.edit().putString("class_Attendance", classAttendance).commit();
		sharedPreferences.edit().putString("Integral", Integral).commit();
	}
	
	/**
	 * 功能：保存用户是否已退出的信息
	 */
	public void saveSharePreferenceIsLogout(String islogout){
		// LoginActivity reads it from LOG_OUT_SP
		context.getSharedPreferences("LOG_OUT_SP", Context.MODE_PRIVATE).edit().putString("islogout", islogout).commit();
	}
	
	/**修改用户个人信息
	 * @param signature 
	 * @param sex 
	 * @param birthday 
	 * @param headImg 
	 */
	public void saveSharePreferencesUserInfo(String sex,String birthday,String headImg, String signature){
		// headImg and birthday must be non-null. An empty string keeps the stored value, while sex
		// and signature are always overwritten, even with an empty string.
		if(!headImg.equals("")){
			sharedPreferences.edit().putString("headImg", headImg).commit();
		}
		if(!birthday.equals("")){
			sharedPreferences.edit().putString("birthday", birthday).commit();
		}
		sharedPreferences.edit().putString("Sex", sex).commit();
		sharedPreferences.edit().putString("signature", signature).commit();
	}
	//修改用户分数、出勤率
	public void saveSharePreferencesUserInfo(String score,String attendance){
		// An empty score or attendance leaves that stored value unchanged; for example, ("", "90")
		// updates only class_Attendance.
		if(!score.equals("")){
			sharedPreferences.edit().putString("Integral", score).commit();
		}
		if(!attendance.equals("")){
			sharedPreferences.edit().putString("class_Attendance", attendance).commit();
		}
	}
	
	
}
