/*
 * Sets up in-app billing when constructed, checks existing purchases once setup succeeds, and
 * hands each finished purchase to the UI thread, where PurchaseResultTask reports it to Unity. The
 * public gameObject and method-name fields must be set before any purchase finishes, because that
 * task reads them to address its message. The result and receipt are passed on unchanged, and a
 * null result is reported as a failure.
 */
package jp.evrabex.tsukumon3d.billing;

import jp.evrabex.nativegame.core.adr.billing.iab.BillingHelper;
import jp.evrabex.nativegame.core.adr.billing.iab.model.BillingResult;
import jp.evrabex.nativegame.core.adr.billing.iab.model.PurchaseData;
import jp.evrabex.nativegame.core.adr.common.Logger;
import jp.evrabex.tsukumon3d.MainActivity;

/**
 * IABを使用するためのマネージャ
 * IABのおおまかな処理はこのクラスに集約している
 */
public class PurchaseManager implements BillingHelper.OnSetupFinishedListener, BillingHelper.OnPurchaseFinishedListener {
    public BillingHelper billing = null;
    public String gameObject = null;
    public String successMethod;
    public String cancelMethod;
    public String failMethod;
    private MainActivity activity;

    public PurchaseManager() {
        super();
        synchronized (PurchaseManager.class) {
            billing = new BillingHelper();
            // The no-argument form passes key 0 to setup; the other constructor passes the
            // caller's key instead.
            billing.setup(this, 0);
        }
    }

    public PurchaseManager(final MainActivity holder, long key) {
        super();
        // Only this constructor sets activity, which onPurchaseFinished needs to post work to the
        // UI thread.
        this.activity = holder;
        // Creation and setup run under the class lock, so setup calls from two managers never run
        // at the same time.
        synchronized (PurchaseManager.class) {
            billing = new BillingHelper();
            billing.setup(this, key);
        }
    }

    @Override
    public final void onSetupFinished(final BillingResult result) {
        if (result.isSuccess()) {
            billing.checkPurchases();
        } else {
            // On a failed setup only an error is logged; billing stays assigned and no purchase
            // check runs.
            Logger.error("InApp purchase doesn't support");
        }
    }

    /**
     * 商品の決済を終えた後に呼び出される(成功/失敗問わず)
     * 実際の処理を行うPurchaseResultTaskをUIスレッドで実行させる
     */
    @Override
    public final void onPurchaseFinished(final BillingResult result, final PurchaseData receipt) {
        activity.runOnUiThread(new PurchaseResultTask(this, result, receipt));
    }
}
