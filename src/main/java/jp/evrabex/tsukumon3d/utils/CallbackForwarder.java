/*
 * Forwards download events to one Unity object. A finished download and an already-existing file
 * both call the success method, errors call the fail method, and a start is only logged.
 */
package jp.evrabex.tsukumon3d.utils;

import com.unity3d.player.UnityPlayer;

import jp.evrabex.nativegame.core.adr.common.Logger;
import jp.evrabex.nativegame.core.adr.download.DownloadListener;

/**
 * Unityのオブジェクト名とコールバックメソッド名を指定して使用する
 */
public final class CallbackForwarder implements DownloadListener {
    String gameObject;
    String successMethod;
    String failMethod;

    public CallbackForwarder(final String objectName, final String callbackMethod, final String failMethodName) {
        gameObject = objectName;
        successMethod = callbackMethod;
        failMethod = failMethodName;
    }

    /**
     * The game gives no start method, so the start is only logged.
     */
    @Override
    public final void onStart(final String id) {
        Logger.debug("on Start id = " + id);
    }

    @Override
    public final void onSuccess(final String param) {
        Logger.debug("on Success");
        // The download's parameter is passed to Unity unchanged.
        UnityPlayer.UnitySendMessage(gameObject, successMethod, param);

    }

    @Override
    public final void onError(final String result, final String error) {
        Logger.debug("on Fail");
        // Joins the two error parts with an underscore: result "404" and error "timeout" give
        // "404_timeout".
        UnityPlayer.UnitySendMessage(gameObject, failMethod, result + "_" + error);
    }

    @Override
    public final void onExist(final String resourceFilePath) {
        Logger.debug("exist");
        // The existing file's path goes through the success method, so Unity treats it like a
        // finished download.
        UnityPlayer.UnitySendMessage(gameObject, successMethod, resourceFilePath);
    }
}
