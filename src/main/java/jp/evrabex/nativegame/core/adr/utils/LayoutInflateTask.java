/*
 * Inflates a layout found by its name and adds it over the activity's content, filling the parent.
 * The view is stored in the shared holder so that LayoutRemoveTask can remove it later.
 */
package jp.evrabex.nativegame.core.adr.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * レイアウトをインフレートするためのRunnable実装クラスです。
 */
public final class LayoutInflateTask implements Runnable {
	
	final OverlayLayoutHolder holder;
	final Activity activity;
	final String layoutName;

	public LayoutInflateTask(OverlayLayoutHolder holder, Activity activity, String layoutName) {
		this.holder = holder;
		this.activity = activity;
		this.layoutName = layoutName;
	}

	@Override
	public void run() {

		// Does nothing while a layout is already held, so running twice never adds a second
		// overlay.
		if (holder.layout == null) {

			LayoutInflater lInflater = LayoutInflater.from( holder.activity );
			
			int layoutId = activity.getResources().getIdentifier(
					layoutName, "layout", activity.getPackageName());
			
			// The inflated root view must be a RelativeLayout, or this cast throws.
			holder.layout = (RelativeLayout) lInflater.inflate(layoutId, null);
			activity.addContentView( holder.layout, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ));

		}
		
	}

}
