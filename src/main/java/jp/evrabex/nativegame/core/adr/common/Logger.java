/*
 * Writes to Android's log under one tag. debug and verbose are dropped unless debug mode is on,
 * while info and error always log. String.valueOf turns a null message into the text null.
 */
package jp.evrabex.nativegame.core.adr.common;

import android.util.Log;

/**
 * ライブラリ共通のログ出力クラス
 * debug/verboseはデバッグモードの時のみ出力する
 */
public final class Logger {
	private static final String TAG = "NativeGame";

	private static boolean debugMode = false;

	public static void setDebugMode(Boolean debug) {
		// A null Boolean turns debug mode off instead of failing on unboxing.
		debugMode = debug != null && debug;
	}

	public static void debug(String message) {
		if (debugMode) {
			Log.d(TAG, String.valueOf(message));
		}
	}

	public static void verbose(String message) {
		if (debugMode) {
			Log.v(TAG, String.valueOf(message));
		}
	}

	public static void info(String message) {
		Log.i(TAG, String.valueOf(message));
	}

	public static void error(String message) {
		Log.e(TAG, String.valueOf(message));
	}

	public static void error(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}
}
