package jp.evrabex.tsukumon3d.billing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.UnpaidBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import jp.evrabex.nativegame.core.adr.billing.iab.BillingHelper;
import jp.evrabex.tsukumon3d.MainActivity;
import jp.evrabex.tsukumon3d.TestSupport;

/** J6: in-app purchase through PurchaseManager, with the billing service stand-in bound. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private UnpaidBillingService service;
    private MainActivity activity;
    private PurchaseManager manager;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        Application app = RuntimeEnvironment.getApplication();
        service = new UnpaidBillingService(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), service);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        manager = activity.purchaseManager;
        manager.gameObject = "Shop";
        manager.successMethod = "OnPaid";
        manager.cancelMethod = "OnCancel";
        manager.failMethod = "OnFail";
    }

    @Test
    public void ownedPurchaseReachesUnityAsSuccess() throws Exception {
        service.addOwnedPurchase("{\"productId\":\"page_3\"}", "sig");
        manager.billing.checkPurchases();
        TestSupport.await(() -> !TestSupport.unity().isEmpty());
        assertEquals("Shop.OnPaid({\"productId\":\"page_3\"})\n", TestSupport.unity());
    }

    @Test
    public void purchaseScreenAnswersReachUnity() throws Exception {
        ShadowActivity screen = shadowOf(activity);
        manager.billing.purchase(activity, "page_3");
        ShadowActivity.IntentSenderRequest request = screen.getLastIntentSenderRequest();
        assertEquals(BillingHelper.PURCHASE_REQUEST_CODE, request.requestCode);
        screen.callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED, null);

        manager.billing.purchase(activity, "page_3");
        screen.callOnActivityResult(request.requestCode, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 6));

        manager.billing.purchase(activity, "page_3");
        screen.callOnActivityResult(request.requestCode, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"page_3\"}").putExtra("INAPP_DATA_SIGNATURE", "sig"));

        TestSupport.await(() -> TestSupport.unity().split("\n").length == 3);
        assertEquals("Shop.OnCancel(Cancel)\nShop.OnFail(Purchase failed: response 6)\nShop.OnPaid({\"productId\":\"page_3\"})\n",
                TestSupport.unity());
    }
}
