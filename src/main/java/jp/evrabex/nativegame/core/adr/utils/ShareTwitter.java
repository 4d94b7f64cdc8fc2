/*
 * Posts text, or an image with a caption, to Twitter through SocialAuth. post saves the request
 * and starts authorization; once the dialog completes, ResponseTwitterDirectListener sends a
 * status update or an image upload. TwitterStatusListener or TwitterImageListener then logs the
 * HTTP status and sets fallbackUsed on failure. signOut runs TwitterSignOutTask on the UI thread
 * with the static adapter.
 */
package jp.evrabex.nativegame.core.adr.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;

import jp.evrabex.nativegame.core.adr.common.Logger;
import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;

/**
 * Twitterへの投稿を管理・実装するクラス。
 */
public final class ShareTwitter {
	/**
	 * Static and shared with TwitterSignOutTask; each post replaces it with an adapter bound to
	 * the new text.
	 */
	public static SocialAuthAdapter adapter = null;
	private String statusText;
	private String imagePath;
	private ShareCallback callback;
	/**
	 * Package-private so TwitterSignOutTask can read it; set by both post and signOut.
	 */
	Context context;

	/** 投稿の失敗を処理済みかどうかを保持する */
	private boolean fallbackUsed;

	/**
	 * Twitterへテキスト、または画像ファイルとテキストを投稿する（imagePathが空ならテキストのみ）
	 * 連携(認証)が済むとResponseTwitterDirectListenerが投稿する
	 */
	public final void post(Context context, String text, String imagePath, ShareCallback callback) {
		this.context = context;
		this.statusText = text;
		this.imagePath = imagePath;
		this.callback = callback;
		// The listener keeps text as the image caption, while text-only posts read statusText,
		// which holds the same value.
		adapter = new SocialAuthAdapter(new ResponseTwitterDirectListener(text));
		adapter.authorize(context, SocialAuthAdapter.Provider.TWITTER);
	}

	/**
	 * Twitterとの連携を解除する（UIスレッドで実行し、結果はログに出す）
	 */
	public final void signOut(Activity activity) {
		this.context = activity;
		if (adapter == null) {
			// Creates an adapter when none exists yet, so the sign-out task has one to call; its
			// listener carries no message.
			adapter = new SocialAuthAdapter(new ResponseTwitterDirectListener(null));
		}
		TwitterSignOutTask task = new TwitterSignOutTask();
		task.shareTwitter = this;
		activity.runOnUiThread(task);
	}

	/**
	 * Handles the image upload result. 200, 201 and 204 are success; a null status or any other
	 * code sets fallbackUsed, which this class never resets to false.
	 */
	private final class TwitterImageListener implements SocialAuthListener<Integer> {
		@Override
		public void onExecute(String provider, Integer t) {
			if ( t == null) {
				Logger.debug("status == null");
				if (!fallbackUsed) {
					fallbackUsed = true;
				}
			} else {
				Logger.debug( String.valueOf(t) );
				switch (t.intValue()) {
					case 200:
					case 201:
					case 204: {
						Logger.debug("post twitter success");
						break;
					}
					default: {
						Logger.debug("Image not Uploaded");
						if (!fallbackUsed) {
							fallbackUsed = true;
						}
						break;
					}
				}
			}
		}

		@Override
		public void onError(SocialAuthError e) {
			// Only the first failure is logged with its message; later errors are silent.
			if (!fallbackUsed) {
				Logger.debug("onError Image not Uploaded e = " + e.getMessage());
				fallbackUsed = true;
			}
		}

	}
	
	/**
	 * Applies the same rules to the text-only update and adds the status code to each log line.
	 */
	private final class TwitterStatusListener implements SocialAuthListener<Integer> {
		@Override
		public void onError(SocialAuthError e) {
			Logger.debug("post twitter failed");
			if (!fallbackUsed) {
				fallbackUsed = true;
			}
		}

		@Override
		public void onExecute(String provider, Integer t) {
			if ( t == null) {
				Logger.debug("status == null");
				if (!fallbackUsed) {
					fallbackUsed = true;
				}
			} else {
				switch (t.intValue()) {
					case 200:
					case 201:
					case 204: {
						Logger.debug("post twitter success: status = " + t);
						break;
					}
					default: {
						Logger.debug("Image not Uploaded: status = " + t);
						if (!fallbackUsed) {
							fallbackUsed = true;
						}
						break;
					}
				}
			}
		}

	}
	private final class ResponseTwitterDirectListener implements DialogListener {

		private String message;

		public ResponseTwitterDirectListener(String txt) {
			message = txt;

		}

		@Override
		public void onComplete(Bundle values) {
			Logger.debug( "TW path = " + imagePath );
			// A null or empty path means a text-only post.
			if (imagePath == null || imagePath.equals("")) {
				// テキストだけ投稿
				adapter.updateStatus(statusText, new TwitterStatusListener(), false);
			} else {
				// 画像を指定された先から読み込み、画像と言葉を投稿
				try {
					File file = new File(imagePath);
					// When the file is missing, nothing is posted and no listener is called.
					if (file.exists()) {
						FileInputStream fis = new FileInputStream(file);
						Bitmap image = BitmapFactory.decodeStream(fis);
						fis.close();
						adapter.uploadImageAsync(message, "icon.png",
								image, 0, new TwitterImageListener());
					}
				} catch (Exception e) {
					// Read or decode failures are only logged and leave fallbackUsed unchanged.
					Logger.debug(e.getMessage());
				}
				
			}
		}

		/**
		 * Back and cancel end the flow with no post and no log.
		 */
		@Override
		public void onBack() {
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onError(SocialAuthError e) {
			Logger.debug( "ResponseTwitterDirectListener failed" );
		}

	}

}
