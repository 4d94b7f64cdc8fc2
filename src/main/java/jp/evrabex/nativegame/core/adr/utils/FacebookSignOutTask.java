/*
 * Signs out of Facebook through ShareFB's static adapter, using the context of the ShareFB
 * assigned to shareFb beforehand, and logs whether it succeeded.
 */
package jp.evrabex.nativegame.core.adr.utils;

import jp.evrabex.nativegame.core.adr.common.Logger;
import org.brickred.socialauth.android.SocialAuthAdapter;

/**
 * Facebookから連携解除するタスクです。
 */
final class FacebookSignOutTask implements Runnable {

	ShareFB shareFb;

	@Override
	public void run() {
		boolean result = ShareFB.adapter.signOut(shareFb.context,
				SocialAuthAdapter.Provider.FACEBOOK.toString());
		Logger.debug("sign out = " + String.valueOf(result));
	}

}
