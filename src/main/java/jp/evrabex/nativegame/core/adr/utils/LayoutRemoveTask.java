/*
 * Detaches the holder's overlay layout from its parent and clears the holder, so a later
 * LayoutInflateTask inflates a fresh one; does nothing when no layout is held.
 */
package jp.evrabex.nativegame.core.adr.utils;

import android.view.ViewGroup;

/**
 * レイアウト削除を行うタスクです。
 */
public final class LayoutRemoveTask implements Runnable {
	
	final OverlayLayoutHolder holder;

	public LayoutRemoveTask(OverlayLayoutHolder holder ) {
		this.holder = holder;
	}

	@Override
	public void run() {
		if ( holder.layout != null ) {
			holder.layout.removeAllViews();
			ViewGroup parent = (ViewGroup)holder.layout.getParent();
			parent.removeView(holder.layout);
			holder.layout = null;
		}
	}

}
