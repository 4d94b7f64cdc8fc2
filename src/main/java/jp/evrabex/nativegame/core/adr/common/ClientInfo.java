/*
 * Reports the device model and the app's versionName. A null model, or any failure in the package
 * lookup such as an empty AppContext, gives an empty string.
 */
package jp.evrabex.nativegame.core.adr.common;

import android.content.Context;
import android.os.Build;

/**
 * アプリと端末機種の情報
 * AppContextが未設定でも例外にならず空文字を返す
 */
public final class ClientInfo {
	public static String getDeviceModel() {
		return Build.MODEL == null ? "" : Build.MODEL;
	}

	public static String getAppVersion() {
		try {
			Context context = AppContext.getContext();
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
