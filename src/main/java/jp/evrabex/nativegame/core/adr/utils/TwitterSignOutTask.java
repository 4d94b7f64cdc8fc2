/*
 * Signs out of Twitter through ShareTwitter's static adapter, using the context of the
 * ShareTwitter set in shareTwitter, then logs whether sign-out succeeded.
 */
package jp.evrabex.nativegame.core.adr.utils;

import jp.evrabex.nativegame.core.adr.common.Logger;
import org.brickred.socialauth.android.SocialAuthAdapter;

/**
 * Twitterから連携解除するタスクです。
 */
final class TwitterSignOutTask implements Runnable {

	ShareTwitter shareTwitter;

	@Override
	public void run() {
		boolean result = ShareTwitter.adapter.signOut(shareTwitter.context, SocialAuthAdapter.Provider.TWITTER.toString());
		Logger.debug( "sign out = " + String.valueOf(result));
	}

}
