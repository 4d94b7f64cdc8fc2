/*
 * Keeps one holder in a static field and replaces it whenever getInstance gets a different
 * activity. The layout field is filled by LayoutInflateTask and cleared by LayoutRemoveTask.
 */
package jp.evrabex.nativegame.core.adr.utils;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * Overlay用のViewを操作する機能を提供するクラスです。
 * シングルトンで実装しています。
 */
public final class OverlayLayoutHolder {

	RelativeLayout layout;
	public Activity activity;

	// privateコンストラクタ
	private OverlayLayoutHolder(Activity activity) {
		this.activity = activity;
	}

	// シングルトンのインスタンス
	private static OverlayLayoutHolder instance;

	public static OverlayLayoutHolder getInstance(Activity activity) {
		// シングルトンのインスタンスがない場合、またはActivityが変わった場合はインスタンス生成します。
		if (instance == null || instance.activity != activity) {
			instance = new OverlayLayoutHolder(activity);
		}
		return instance;
	}
}
