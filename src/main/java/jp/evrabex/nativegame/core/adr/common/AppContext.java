/*
 * Static holder for the application and a context. getContext prefers the explicitly set context,
 * falls back to the application, and returns null after init until one is set.
 */
package jp.evrabex.nativegame.core.adr.common;

import android.app.Application;
import android.content.Context;

/**
 * ライブラリ全体で使うアプリケーションとコンテキストを保持する
 */
public final class AppContext {
	private static Application application;
	private static Context context;

	public static void init() {
		application = null;
		context = null;
	}

	public static void setApplication(Application app) {
		application = app;
	}

	public static void setContext(Context ctx) {
		context = ctx;
	}

	public static Context getContext() {
		return context != null ? context : application;
	}
}
