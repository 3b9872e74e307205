package com.easemob.chat;

/**
 * Stand-in (stubs/) for the chat SDK's listener of the connection to the chat service.
 */
public interface ConnectionListener {
	void onConnected();

	void onDisConnected(String errorString);

	void onConnecting(String progress);

	void onReConnected();

	void onReConnecting();
}
