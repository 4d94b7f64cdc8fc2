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
 * 設定、課金、プッシュ通知を初期化する
 */
public class MainActivity extends Activity {
    /** The game sets its Unity object and method names here and reaches billing through it. */
    public PurchaseManager purchaseManager;
    private GCMIntentService gcmService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AppConfig(this);
        purchaseManager = new PurchaseManager(this, 0);
        gcmService = new GCMIntentService(this);
        gcmService.initGCMService();
    }

    @Override
    protected void onDestroy() {
        gcmService.disposeGCMService();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!purchaseManager.billing.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * シリアルコード入力ページを開く
     * app://finishedSerialCode を含むURLはUnityへ通知される
     */
    public void openSerialCodePage(final String url, float webViewWeight, float topWeight, float bottomWeight, float controlWeight) {
        DialogWebView.getInstance(this, false).showUrl(url, webViewWeight, topWeight, bottomWeight, controlWeight, new SerialCodeListener(this));
    }
}
