package com.solraren.ainuo.app;

/**
 * What the running app knows of its session: whether a login has succeeded since it started.
 */
public class AppRuntime {
	private static final AppRuntime instance = new AppRuntime();
	private boolean logined = false;

	public static AppRuntime getInstance() {
		return instance;
	}

	public boolean isLogin() {
		return logined;
	}

	public void setLogined() {
		logined = true;
	}
}
