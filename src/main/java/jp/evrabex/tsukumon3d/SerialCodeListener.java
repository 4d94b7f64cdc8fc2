/*
 * Intercepts web view URLs and, when one contains the serial-code completion marker, sends the
 * whole URL to the Unity object CallbackReceiver to start a server sync.
 */
package jp.evrabex.tsukumon3d;

import com.unity3d.player.UnityPlayer;

import jp.evrabex.nativegame.core.adr.webview.UrlInterceptor;

/**
 * シリアルコード入力完了のURLを受け取った際にUnityへ通知するリスナー
 */
final class SerialCodeListener implements UrlInterceptor {
    final MainActivity activity;

    SerialCodeListener(final MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final boolean handleUrl(String url) {
        boolean isHandled = false;
        // contains matches the marker anywhere in the URL, so trailing query text still counts;
        // every other URL returns false.
        if (url.contains("app://finishedSerialCode")) {
            UnityPlayer.UnitySendMessage("CallbackReceiver", "StartServerSync", url);
            isHandled = true;
        }
        return isHandled;
    }
}
