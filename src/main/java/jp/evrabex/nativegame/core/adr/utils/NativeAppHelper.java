/*
 * Gathers the app's Android-side helpers around one stored Context: store navigation, device
 * values by key, sharing text or images to other apps, HTTP request headers, toasts, status-bar
 * notifications, and MD5-checked file saving. Methods that start activities or read the window
 * cast context to Activity, so those need an instance built with an Activity; the hashing and file
 * methods are static and need no instance. Image paths starting with jar: or file: are read from
 * the expansion zip by openAssetStream. createFileFromStream copies them into the app's external
 * files folder, and that copy's path or Uri is what gets shared. The screen size is measured once
 * into ScreenSize and reused by later header calls.
 */
package jp.evrabex.nativegame.core.adr.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.Display;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.evrabex.nativegame.core.adr.common.Logger;
import jp.evrabex.nativegame.core.adr.common.DeviceInfo;
import jp.evrabex.nativegame.core.adr.common.ScreenSize;
import jp.evrabex.nativegame.core.adr.config.ApiSettings;
import jp.evrabex.nativegame.core.adr.push.gcm.NotificationBroadcastReceiver;

public final class NativeAppHelper {

	/**
	 * Shared by all instances and used only for pre-Honeycomb notification ids. showNotification
	 * wraps it to 0 after 4, so ids cycle 0 to 4 and a sixth notification replaces the first.
	 */
	private static int notificationCounter = 0;
	private static NativeAppHelper instance;
	/**
	 * Read by most methods at call time; several cast it to Activity and throw ClassCastException
	 * for an application or service Context.
	 */
	public Context context;

	public NativeAppHelper(Context context) {
		this.context = context;
	}

	/**
	 * A context other than the kept one replaces it.
	 */
	public static synchronized NativeAppHelper getInstance(Context context) {
		// Compared by reference, so a distinct Context object always creates a fresh helper and
		// the old one is dropped.
		if (instance == null || instance.context != context) {
			instance = new NativeAppHelper(context);
		}
		return instance;
	}

	/**
	 * Returns a stream for assetName inside the main expansion zip matching this app's
	 * versionCode. It returns null when there is no expansion file, the name is null, or the
	 * package lookup fails. The caller must close the stream; createFileFromStream does so.
	 */
	private InputStream openAssetStream(String assetName) throws IOException {
		InputStream assets = null;
		int versionCode = 0;

		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// Passed as the main expansion version; the following 0 means no patch file is
			// consulted.
			versionCode = packageInfo.versionCode;

			// obb (expansion assets)
			ZipResourceFile expansionFile = APKExpansionSupport
					.getAPKExpansionZipFile(context, versionCode, 0);
			// Returns null when there is no expansion file or assetName is null.
			if (expansionFile != null && assetName != null) {
				// Entries are stored under an assets/ prefix, so the name img/a.png is read from
				// assets/img/a.png.
				assets = expansionFile.getInputStream("assets/" + assetName);
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return assets;
	}

	/**
	 * マーケットへ遷移
	 * 
	 * @param packageUrl
	 */
	public final void openMarketPage(final String packageUrl) {
		// packageUrl is used as the application id in the store query, not as a full address.
		Uri marketUri = Uri.parse("market://details?id=" + packageUrl);
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
		Activity activity = (Activity) this.context;

		try {
			activity.startActivity(marketIntent);

		} catch (ActivityNotFoundException e) {
			// If no app handles the market scheme, the same id is opened as a store web page. If
			// that has no handler either, the exception propagates to the caller.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://play.google.com/store/apps/details?id="
							+ packageUrl)));
		}
	}

	/**
	 * デバイスの情報取得 必要な情報は追加してください
	 * 
	 * @param key
	 */
	public static String getDeviceInfoByKey(String key) {
		// Keys match ignoring case; an unknown key returns the empty string, and a null key throws
		// NullPointerException.
		String result = "";
		if (key.equalsIgnoreCase("imei")) {
			result = DeviceInfo.getImei();
			Logger.debug("imei android = " + result);
		} else if (key.equalsIgnoreCase("android_id")) {
			result = DeviceInfo.getAndroidId();
		} else if (key.equalsIgnoreCase("density")) {
			result = DeviceInfo.getDensity();
		} else if (key.equalsIgnoreCase("mac_address")) {
			result = DeviceInfo.getMacAddress();
		} else if (key.equalsIgnoreCase("sim_serial_no")) {
			result = DeviceInfo.getSimSerialNumber();
		} else if (key.equalsIgnoreCase("subscriber")) {
			result = DeviceInfo.getSubscriberId();
		} else if (key.equalsIgnoreCase("user_agent")) {
			result = ApiSettings.getUserAgent();
		} else if (key.equalsIgnoreCase("uuid")) {
			result = DeviceInfo.getUuid();
		} else if (key.equalsIgnoreCase("serial_no")) {
			result = DeviceInfo.getSerialNumber();
		}
		return result;
	}

	/**
	 * Opens the messaging app's URI scheme with the text, or with an image path when one is given,
	 * and returns true once an activity was started. An empty message or no network returns false
	 * with nothing started.
	 */
	private boolean openLineMessage(final String message, final String imgPath) {
		if (message != null && !message.equals("") && isNetworkAvailable()) {
			final Activity activity = (Activity) this.context;
			String lines = "line://msg/text/" + message;
			// A non-empty image path replaces the text URI entirely, so the message is not sent
			// alongside the image.
			if (imgPath != null && !imgPath.equals("")) {
				lines = "line://msg/image/" + imgPath;
			}

			// The web fallback always carries the text, even when an image path was chosen.
			String web = "http://line.naver.jp/R/msg/text/?" + message;
			// Request code 1503 is returned to the activity's onActivityResult; the web fallback
			// uses the same code.
			try {
				// ライン起動
				activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
						Uri.parse(lines)), 1503);
			} catch (ActivityNotFoundException e) {
				activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
						Uri.parse(web)), 1503);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Paths starting with jar: or file: are treated as expansion-zip assets: the part after
	 * /assets/ is copied to external storage and the copy's path is sent. Any other value,
	 * including null, goes straight to openLineMessage.
	 */
	public final boolean shareToLine(final String message, final String imgPathUrl) {
		if (imgPathUrl != null && (imgPathUrl.startsWith("jar:") || imgPathUrl.startsWith("file:"))) {
			try {
				String fileName = extractAssetName(imgPathUrl);
				Logger.debug("file name = " + fileName);
				// Extract assets and save it
				InputStream in = openAssetStream(fileName);
				File file = createFileFromStream(in, fileName);
				// A failed copy returns false without falling back to a text-only share. A failure
				// here means no stream, a path outside the base folder, or a write error.
				if (file != null && file.exists()) {
					return openLineMessage(message, file.getPath());
				} else {
					return false;
				}

			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		} else {
			return openLineMessage(message, imgPathUrl);
		}
	}

	/**
	 * Takes everything after the first /assets/, e.g. file:/data/assets/img/a.png gives img/a.png.
	 * Without /assets/, indexOf yields -1, so the result starts at index 7 of the input.
	 */
	private static String extractAssetName(String imgPathUrl) {
		return imgPathUrl.substring(imgPathUrl.indexOf("/assets/")
				+ "/assets/".length());
	}

	/**
	 * アプリ共通のシェア関数
	 * 
	 * @param message
	 *            アプリに渡すシェアするメッセージ
	 * @param imgPathUrl
	 *            アプリに渡すシェアするイメージのパス
	 * @param appName
	 *            他のアプリを探すときに必要のパケージの名前
	 * @param urlWhenUserNotInstallApp
	 *            ユーザーがこのアプリをインストールしていない時に飛び先のマーケットのULR
	 * @return boolean
	 *         共有画面を開いたらtrueを返す、ネット接続なし、ユーザーはこのアプリをインストールしていない場合などはfalseを返す
	 * 
	 */
	public final boolean shareToApps(final String message,
			final String imgPathUrl, final String appName,
			final String urlWhenUserNotInstallApp) {
		// An empty image path is allowed and shares text only; only null arguments are rejected
		// here.
		if (message == null || imgPathUrl == null) {
			return false;
		}
		try {
			if (isNetworkAvailable()) {
				final Activity activity = (Activity) this.context;
				// This text/plain SEND intent is only a query for activities that accept shares; a
				// separate intent is built for each matching activity.
				final Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");

				final PackageManager packageManager = activity
						.getPackageManager();
				final List<Intent> emailList = new ArrayList<Intent>();

				final List<ResolveInfo> resolveInfoList = packageManager
						.queryIntentActivities(shareIntent, 0);

				for (int i = 0; i < resolveInfoList.size(); i++) {
					ResolveInfo resolveInfo = resolveInfoList.get(i);
					// Find all app details for share
					String packageName = resolveInfo.activityInfo.packageName;
					// appName is matched as a substring of each package name, so one value can
					// select several activities. A null appName throws NullPointerException, which
					// the outer catch turns into false.
					if (packageName.contains(appName)) {
						Intent emailIntent = new Intent();
						emailIntent.setComponent(new ComponentName(packageName,
								resolveInfo.activityInfo.name));
						emailIntent.setAction(Intent.ACTION_SEND);
						emailIntent.putExtra(Intent.EXTRA_TEXT, message);
						emailIntent.setPackage(packageName);
						emailList.add(emailIntent);
					}
				}
				// Opening the store page still returns false, since nothing was shared.
				if (emailList.isEmpty()) {
					// there is no matching app in device
					openMarketPage(urlWhenUserNotInstallApp);
					return false;
				} else {
					Uri bmpUri = null;
					if (!imgPathUrl.equals("")) {
						if (imgPathUrl.startsWith("jar:")
								|| imgPathUrl.startsWith("file:")) {
							// Extract assets and save it
							try {
								String fileName = extractAssetName(imgPathUrl);
								Logger.debug("file name = " + fileName);
								InputStream in = openAssetStream(fileName);
								File file = createFileFromStream(in, fileName);
								if (file != null) {
									Logger.debug("shareIntent file != null");
									bmpUri = Uri.fromFile(file);
								} else {
									Logger.debug("shareIntent file = null");
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else if (new File(imgPathUrl).exists()) {
							File file = new File(imgPathUrl);
							if (file.exists()) {
								bmpUri = Uri.fromFile(file);
							}
						}

					}
					if (bmpUri != null) {
						for (final Intent intent : emailList) {
							intent.setType("image/*");
							intent.putExtra(Intent.EXTRA_STREAM, bmpUri);
						}
					} else {
						for (final Intent intent : emailList) {
							intent.setType("text/plain");
						}
					}

					// The first match becomes the chooser target and the rest go in
					// EXTRA_INITIAL_INTENTS. remove(0) runs before toArray, so with three matches
					// the chooser gets one target plus two extras and none twice.
					final Intent chooserIntent = Intent.createChooser(
							emailList.remove(0), "Choose app to share");
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
							emailList.toArray(new Parcelable[] {}));
					// Request code 1504 is returned to the activity's onActivityResult.
					activity.startActivityForResult(chooserIntent, 1504);

					return true;

				}

			} else {
				// No network
				return false;
			}
		} catch (final Exception e) {
			// Any exception, such as a failed activity start or a non-Activity context, is logged
			// and ends in false.
			Logger.error(e);
		}

		return false;

	}

	/**
	 * Copies iStream to Android/data/<package>/files/<fileName> on external storage and returns
	 * that File. It returns null for a null stream, a target outside that folder, or an
	 * IOException.
	 */
	private File createFileFromStream(InputStream iStream, String fileName) {
		File outfile = null;
		if (iStream != null) {
			String basePath = Environment.getExternalStorageDirectory()
					.toString()
					+ "/Android/data/"
					+ context.getPackageName() + "/files/";
			String filepath = basePath + fileName;
			int streamSize = 0;
			try {
				// Canonical paths resolve .. segments, so a name like ../../x lands above the base
				// folder and is rejected. The separator suffix keeps a sibling folder such as
				// files2 from passing the prefix test.
				String baseCanonical = new File(basePath).getCanonicalPath();
				if (!new File(filepath).getCanonicalPath().startsWith(
						baseCanonical + File.separator)) {
					iStream.close();
					return null;
				}
				// The folder part runs up to the last slash, so img/a.png creates files/img/
				// before writing.
				String folderPath = filepath.substring(0,
						filepath.lastIndexOf('/') + 1);
				File folder = new File(folderPath);
				if (!folder.exists()) {
					folder.mkdirs();
				}

				outfile = new File(filepath);
				Logger.info("createFileFromInputStream" + filepath);

				OutputStream outputStream = null;
				try {
					outputStream = new FileOutputStream(outfile);
					byte buffer[] = new byte[1024];
					// Copies in 1024-byte chunks until read returns -1 (or 0).
					while ((streamSize = iStream.read(buffer)) > 0) {
						outputStream.write(buffer, 0, streamSize);
					}
				} finally {
					if (outputStream != null) {
						outputStream.close();
					}
					iStream.close();
				}

			} catch (final IOException e) {
				outfile = null;
			}
		}
		return outfile;
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) this.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// if no network is available networkInfo will be null
		// otherwise check if we are connected
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * リクエストにヘッダーを追加
	 * 
	 * @param headers
	 */
	public final void addRequestHeaders(Map<String, String> headers) {
		// Entries go into the caller's map and overwrite any existing values under the same keys.
		headers.put("x-appversion", ApiSettings.getAppVersion());
		headers.put("x-appid", ApiSettings.getClientToken());
		headers.put("x-devicetype", "ANDROID");
		headers.put("x-market", "googleplay");
		// 画面サイズ//getSize
		if (ScreenSize.getWidth() <= 0) {
			// Runs only while ScreenSize holds no positive width; later calls reuse the stored
			// size.
			final DisplayMetrics dm = new DisplayMetrics();
			final Activity act = (Activity) context;
			final Display display = act.getWindowManager().getDefaultDisplay();
			int width = 0;
			int height = 0;
			try {
				// API 17 and up reads the full physical size via getRealMetrics, and below API 13
				// getWidth and getHeight are used. In between, getRawWidth and getRawHeight are
				// looked up and invoked by reflection.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					display.getRealMetrics(dm);
					width = dm.widthPixels;
					height = dm.heightPixels;
				} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
					width = display.getWidth();
					height = display.getHeight();
				} else {
					final Method getRawH = Display.class
							.getMethod("getRawHeight");
					final Method getRawW = Display.class
							.getMethod("getRawWidth");
					// If reflection fails, width and height stay 0 and are stored. Because the
					// width is still not positive, the next call measures again.
					try {
						width = (Integer) getRawW.invoke(display);
						height = (Integer) getRawH.invoke(display);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
				// 幅を長い辺にする
				if (width < height) {
					// The longer side is always the width, e.g. portrait 1080x1920 becomes width
					// 1920 and height 1080, so the headers do not depend on orientation.
					int tempVal = width;
					width = height;
					height = tempVal;
				}
			} catch (final NoSuchMethodException e) {
				e.printStackTrace();
			}
			ScreenSize.setWidth(width);
			ScreenSize.setHeight(height);
		}
		headers.put("x-webviewwidth", "" + ScreenSize.getWidth());
		headers.put("x-webviewheight", "" + ScreenSize.getHeight());
		headers.put("User-Agent", ApiSettings.getUserAgent());
	}

	/**
	 * トーストを表示
	 * 
	 * @param message
	 */
	public final void showToast(String message) {
		// Null or empty messages are ignored. The toast is posted to the UI thread, so context
		// must be an Activity.
		if (message != null && !message.equals("")) {
			((Activity) context).runOnUiThread(new ToastTask(this, message));

		}
	}

	/**
	 * JSLibから通知の表示
	 * 
	 * @param title
	 * @param accesscd
	 * @param type
	 * @param message
	 * @param local
	 */
	@SuppressLint("NewApi")
	public final void showNotification(String title, String accesscd,
			String type, String message, String imgUrl, boolean local) {
		Logger.debug("showNotification " + message);
		final NotificationManager notificationManager = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Drawables are resolved by name at run time; getIdentifier returns 0 for a missing name.
		final int icon = context.getResources().getIdentifier("app_icon",
				"drawable", context.getPackageName());
		final long when = System.currentTimeMillis();

		// Notification通知のクリックアクション用
		final Intent intent = new Intent("android.intent.action.MAIN");
		// Tapping launches the activity named by accesscd in this package, with type, message and
		// the two flags as extras for it to read.
		intent.setComponent(new ComponentName(context.getPackageName(),
				accesscd));
		if (type != null) {
			intent.putExtra("notification_type", type);
			Logger.debug("put Extra type =" + type);
		}
		intent.putExtra("notification_msg", message);
		// アイコンクリックはアプリを再起動しない対策
		intent.putExtra("notification_intent", true);
		intent.putExtra("notification_local", local);

		// The request code is the time in seconds, so notifications a second apart get separate
		// PendingIntents. Within the same second the intents compare equal and FLAG_UPDATE_CURRENT
		// overwrites the earlier extras.
		final PendingIntent pendingIntent = PendingIntent.getActivity(context,
				(int) (when / 1000), intent, PendingIntent.FLAG_UPDATE_CURRENT);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

			final Notification notification = new Notification(icon, message,
					when);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.setLatestEventInfo(context, title, message,
					pendingIntent);
			if (notificationCounter > 4) {
				notificationCounter = 0;
			}
			notificationManager.notify(notificationCounter++, notification);

		} else {
			// ic_pushnotification is decoded as the large icon. The variable is then reused for
			// the small status icon, whose white variant is chosen on Lollipop and later.
			int smallIcon = context.getResources().getIdentifier(
					"ic_pushnotification", "drawable",
					context.getPackageName());
			Bitmap iconBitmap = BitmapFactory.decodeResource(
					this.context.getResources(), smallIcon);

			String smallIconName = "ic_stat_notification";
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				smallIconName = "ic_stat_notification_white";
			}
			smallIcon = context.getResources().getIdentifier(smallIconName, "drawable",
					context.getPackageName());

			NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(
					this.context)
					// 表示時間
					.setWhen(when)
					// 本文//setContentInfo
					.setContentText(message)
					// タイトル
					.setContentTitle(title)
					// スマートフォンアイコン
					.setSmallIcon(smallIcon)
					// 選択時に通知を消す
					.setAutoCancel(true)
					// android 4系機種よりステータスバに表示される
					.setTicker(message)
					// 大アイコン
					.setLargeIcon(iconBitmap)
					// その他の設定は標準値にします
					.setDefaults(Notification.DEFAULT_VIBRATE
							| Notification.DEFAULT_LIGHTS
							| Notification.DEFAULT_SOUND)
					.setContentIntent(pendingIntent);

			// The big-picture path needs API 16 and a non-empty imgUrl, and downloads the image
			// synchronously on the calling thread. A failed download still posts a plain
			// notification, and the timestamp cast to int keeps each one separate.
			if (imgUrl != null && !imgUrl.equals("")
					&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				Bitmap bmp = downloadBitmap(imgUrl);
				if (bmp != null) {
					NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle()
							.setSummaryText(message).bigPicture(bmp);
					notifyBuilder.setStyle(style);
				}
				notificationManager.notify((int) when, notifyBuilder.build());
			} else {
				// Otherwise all messages collapse into one inbox-style notification with fixed id
				// 1, so each post replaces the last one shown.
				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(this.context);
				SharedPreferences.Editor editor = preferences.edit();

				NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
				inboxStyle.addLine(message);
				// prefPushNo counts messages posted this way, and each message is stored under
				// prefMsg followed by its number.
				int pushNo = preferences.getInt("prefPushNo", 0);

				// Adds up to four earlier messages, newest first, stopping at 1. With pushNo 6 it
				// reads prefMsg6 down to prefMsg3; with pushNo 2 only prefMsg2 and prefMsg1.
				for (int i = pushNo; i > pushNo - 4 && i > 0; i--) {
					String prefMsg = preferences.getString("prefMsg" + i, "");
					if (!prefMsg.isEmpty()) {
						inboxStyle.addLine(prefMsg);
					}
				}
				// The new message is stored only after the lookup, so it is not listed twice.
				// commit writes synchronously before the notification is built.
				pushNo++;
				editor.putString("prefMsg" + pushNo, message);
				editor.putInt("prefPushNo", pushNo);
				editor.commit();

				int id = context.getResources().getIdentifier("push_new_msg",
						"string", context.getPackageName());
				// The expanded title is the running count followed by the push_new_msg string.
				inboxStyle.setBigContentTitle(pushNo
						+ context.getResources().getString(id));
				notifyBuilder.setStyle(inboxStyle);

				// Swiping the notification away sends a notification_cancelled broadcast to
				// NotificationBroadcastReceiver. FLAG_CANCEL_CURRENT replaces any earlier
				// PendingIntent of that kind.
				Intent swipeIntent = new Intent(context,
						NotificationBroadcastReceiver.class);
				swipeIntent.setAction("notification_cancelled");
				PendingIntent pendingIntentSwipe = PendingIntent.getBroadcast(
						context, 0, swipeIntent,
						PendingIntent.FLAG_CANCEL_CURRENT);
				notifyBuilder.setDeleteIntent(pendingIntentSwipe);

				final Notification notification = notifyBuilder.build();

				try {
					notificationManager.notify(1, notification);
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns null on any failure, such as a malformed address, a network error, or data
	 * decodeStream cannot decode.
	 */
	private static Bitmap downloadBitmap(String url) {
		Bitmap img = null;
		try {
			InputStream in = new URL(url).openStream();
			img = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return img;
	}

	/**
	 * ファイルの照合（MD5を渡す)
	 * 
	 * @param data
	 *            md5計算したいデータ（String文字列にじゃないのはマルチバイトの文字列はコードによって計算すので）
	 * @return md5
	 */
	public static String md5Hex(byte[] data) {
		// Returns 32 lowercase hex digits, or the empty string if the MD5 algorithm is
		// unavailable.
		String md5 = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(data);

			md5 = toHex(digest.digest());

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return md5;
	}

	/**
	 * MD5の値を取得する
	 * 
	 * @param bytes
	 * @return
	 */
	private static String toHex(byte[] bytes) {
		String hash = "";
		for (int i = 0; i < bytes.length; i++) {
			// Adding 0x100 forces three hex digits, so substring(1) keeps a zero-padded pair. Byte
			// 0x0a gives 10a, then 0a; byte -1 masks to 255, giving 1ff, then ff.
			hash += Integer.toString((bytes[i] & 0xff) + 0x100, 16)
					.substring(1);
		}
		return hash.toLowerCase();
	}

	/**
	 * 保存したファイルをMD5を確認
	 * 
	 * @param pathToFile
	 * @param md5
	 * @return
	 */
	public static boolean checkFileMd5(String pathToFile, String md5) {
		// Null arguments or a missing file return false without reading anything.
		if (pathToFile == null || md5 == null) {
			return false;
		}

		File file = new File(pathToFile);
		if (!file.exists()) {
			return false;
		}

		InputStream is = null;
		String state = "";
		try {
			is = new FileInputStream(file);
			int blockSize = 1024;
			byte[] bytes = new byte[blockSize];

			int size = 0;
			MessageDigest digest = MessageDigest.getInstance("MD5");

			// Reads 1024-byte blocks until read returns -1, hashing only the bytes actually read.
			while (size != -1) {
				size = is.read(bytes);
				if (size > 0) {
					digest.update(bytes, 0, size);
				}
			}
			state = toHex(digest.digest());
		} catch (Exception e) {
			// 読み込み失敗時は空のハッシュで比較する
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {

				}
			}
		}
		// The comparison is case-sensitive, so md5 must be lowercase hex, unlike
		// saveFileWithChecksum, which ignores case.
		return state.equals(md5);
	}

	/**
	 * 認証計算したファイルを保存
	 * 
	 * @param data
	 *            保存したいデータ
	 * @param successResult
	 *            成功保存した時返り値
	 * @param md5
	 *            照合したいのMD5
	 * @return
	 */
	public static String saveFileWithChecksum(byte[] data,
			String successResult, String md5, String destPath) {
		String returnParam = successResult;
		BufferedOutputStream bos = null;
		try {
			// A null data array throws NullPointerException out of md5Hex, which nothing here
			// catches. A null md5 only fails the comparison below.
			String resultMd5 = md5Hex(data);
			// On a mismatch nothing is written. Success returns successResult unchanged, and write
			// errors return the exception name.
			if (!resultMd5.equalsIgnoreCase(md5)) {
				// MD5値は間違える、保存しない
				returnParam = "ErrorChecksum";
				return returnParam;
			}

			// destPath is written directly, replacing any existing file; a missing parent folder
			// gives FileNotFoundException.
			FileOutputStream fos = new FileOutputStream(destPath);
			bos = new BufferedOutputStream(fos);
			bos.write(data);
			bos.flush();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			returnParam = "FileNotFoundException";
		} catch (IOException e) {
			e.printStackTrace();
			returnParam = "IOException";
		} finally {
			// Closing the buffered stream also closes the underlying FileOutputStream.
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return returnParam;
	}
}
