package com.jallazo.aijia;

import android.app.Application;

/**
 * The application object: MainActivity's static fields read resources through it, so it is the
 * first thing Android creates.
 */
public class AppApplication extends Application {
	/**
	 * Set in onCreate, so it is null until Android creates the application object.
	 */
	private static AppApplication ins;

	public static AppApplication getIns() {
		return ins;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ins = this;
	}
}
