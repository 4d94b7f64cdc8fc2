package jp.evrabex.tsukumon3d.billing;

import com.unity3d.player.UnityPlayer;

import jp.evrabex.nativegame.core.adr.billing.iab.model.BillingResult;
import jp.evrabex.nativegame.core.adr.billing.iab.model.PurchaseData;
import jp.evrabex.nativegame.core.adr.common.Logger;

/**
 * PurchaseManager#onPurchaseFinished の処理をUIスレッドで実行するためのクラス
 */
final class PurchaseResultTask implements Runnable {
    final PurchaseManager manager;
    final BillingResult result;
    final PurchaseData receipt;

    PurchaseResultTask(PurchaseManager manager, BillingResult result, PurchaseData receipt) {
        this.manager = manager;
        this.result = result;
        this.receipt = receipt;
    }

    @Override
    public void run() {
        // A null result counts as failure and sends an empty message. Response code 1 is handled as
        // a user cancel and sends the fixed text "Cancel". Every other failure sends the message text.
        if (result == null || result.isFailure()) {
            if (result != null && result.response == 1) {
            /* キャンセル時の処理 */
                Logger.debug("PurchaseFailed: " + result.message);
                UnityPlayer.UnitySendMessage(manager.gameObject, manager.cancelMethod, "Cancel");
            } else {
            /* 決済失敗 */
                String message = result != null ? result.message : "";
                Logger.debug("PurchaseFailed: " + message);
                UnityPlayer.UnitySendMessage(manager.gameObject, manager.failMethod, "" + message);
            }
        } else {
            // A success with a null receipt sends nothing, so no Unity callback fires at all.
            if (receipt != null) {
                String jsonstring = receipt.json;
                Logger.debug("PurchaseSucceess: json: " + jsonstring);
                UnityPlayer.UnitySendMessage(manager.gameObject, manager.successMethod, jsonstring);
            }
        }
    }
}
