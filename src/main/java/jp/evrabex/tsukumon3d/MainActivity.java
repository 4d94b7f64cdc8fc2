/*
 * Start-up activity: onCreate builds the configuration and sets up GCM, and onDestroy disposes
 * GCM. Billing and the serial code page start only when the game calls setupBilling or
 * openSerialCodePage.
 */
package jp.evrabex.tsukumon3d;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.evrabex.nativegame.core.adr.webview.DialogWebView;
import jp.evrabex.tsukumon3d.billing.PurchaseManager;
import jp.evrabex.tsukumon3d.config.AppConfig;
import jp.evrabex.tsukumon3d.gcm.GCMIntentService;

/**
 * アプリの起動Activity
 * 設定とプッシュ通知を初期化する。課金はゲームがsetupBillingで開始する
 */
public class MainActivity extends Activity {
    /** Created by setupBilling; the game reaches billing through it. */
    public PurchaseManager purchaseManager;
    private GCMIntentService gcmService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AppConfig(this);
        gcmService = new GCMIntentService(this);
        gcmService.initGCMService();
    }

    @Override
    protected void onDestroy() {
        // Pairs with initGCMService in onCreate.
        gcmService.disposeGCMService();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing sees the result first. Default handling runs only when there is no purchase
        // manager or it returns false.
        if (purchaseManager == null || !purchaseManager.billing.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 課金を開始する: 結果(起動時に所有している購入も含む)を受けるUnityのオブジェクトとメソッド名を渡す
     */
    public void setupBilling(String gameObject, String successMethod, String cancelMethod, String failMethod) {
        // A second call replaces the previous manager. The Unity target names are set only after
        // construction.
        purchaseManager = new PurchaseManager(this, 0);
        purchaseManager.gameObject = gameObject;
        purchaseManager.successMethod = successMethod;
        purchaseManager.cancelMethod = cancelMethod;
        purchaseManager.failMethod = failMethod;
    }

    /**
     * シリアルコード入力ページを開く
     * app://finishedSerialCode を含むURLはUnityへ通知される
     */
    public void openSerialCodePage(final String url, float webViewWeight, float topWeight, float bottomWeight, float controlWeight) {
        DialogWebView.getInstance(this, false).showUrl(url, webViewWeight, topWeight, bottomWeight, controlWeight, new SerialCodeListener(this));
    }
}
