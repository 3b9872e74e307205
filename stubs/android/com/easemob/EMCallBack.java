package com.easemob;

/**
 * Stand-in (stubs/) for the chat SDK's callback: the outcome of a call to the chat service.
 */
public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
