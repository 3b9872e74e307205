package com.easemob.chatuidemo;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.chat.ConnectionListener;
import com.easemob.chatuidemo.domain.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in (stubs/) for the chat service and its SDK helper, which cannot be had here. It keeps
 * the chat accounts on the device: an account is registered once, and a login with another
 * password than the registered one fails. The logged-in id and password are kept as the SDK
 * keeps them.
 */
public class DemoHXSDKHelper {
	private static final int ERROR_INVALID_PASSWORD = 202;
	private SharedPreferences accounts;
	private SharedPreferences session;
	private Map<String, User> contactList = new HashMap<String, User>();
	private final List<ConnectionListener> connectionListeners = new ArrayList<ConnectionListener>();

	public void onInit(Context context) {
		accounts = context.getSharedPreferences("chat_accounts", Context.MODE_PRIVATE);
		session = context.getSharedPreferences("chat_session", Context.MODE_PRIVATE);
		connectionListeners.clear();
	}

	public Map<String, User> getContactList() {
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	public String getHXId() {
		return session.getString("hxid", null);
	}

	public void setHXId(String hxId) {
		session.edit().putString("hxid", hxId).commit();
	}

	public String getPassword() {
		return session.getString("password", null);
	}

	public void setPassword(String password) {
		session.edit().putString("password", password).commit();
	}

	/**
	 * Registers the account; an account that exists already keeps its password.
	 */
	public void createAccount(String username, String password) {
		if (!accounts.contains(username)) {
			accounts.edit().putString(username, password).commit();
		}
	}

	public void login(String username, String password, EMCallBack callBack) {
		if (password.equals(accounts.getString(username, null))) {
			callBack.onSuccess();
			for (ConnectionListener listener : connectionListeners) {
				listener.onConnected();
			}
		} else {
			callBack.onError(ERROR_INVALID_PASSWORD, "invalid user or password");
		}
	}

	public void logout(EMCallBack callBack) {
		setPassword(null);
		callBack.onSuccess();
	}

	public void addConnectionListener(ConnectionListener listener) {
		connectionListeners.add(listener);
	}

	/**
	 * What the chat service says when the account logs in on another device.
	 */
	public void conflict() {
		for (ConnectionListener listener : connectionListeners) {
			listener.onDisConnected("conflict");
		}
	}
}
