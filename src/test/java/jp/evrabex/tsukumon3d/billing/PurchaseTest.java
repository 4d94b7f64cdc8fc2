/*
 * Tests in-app purchase from MainActivity.setupBilling onward, with UnpaidBillingService bound for
 * the billing bind intent. setUp registers that binding before the activity is built. startBilling
 * calls setupBilling and idles, and the tests then add owned purchases or feed activity results
 * and await the messages sent to Unity's Shop object. The last test also runs the payload, verify
 * and point-update requests against GameServerStandIn, using TestSupport.KEY as the encryption
 * key.
 */
package jp.evrabex.tsukumon3d.billing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.UnpaidBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;

import gameserver.GameServerStandIn;
import jp.evrabex.nativegame.core.adr.billing.iab.BillingHelper;
import jp.evrabex.nativegame.core.adr.config.ApiSettings;
import jp.evrabex.nativegame.core.adr.config.apiclient.ApiCallTaskTest.Call;
import jp.evrabex.nativegame.core.adr.request.PointUpdateRequest;
import jp.evrabex.nativegame.core.adr.request.PurchasePayloadRequest;
import jp.evrabex.nativegame.core.adr.request.VerifyPurchaseRequest;
import jp.evrabex.nativegame.core.adr.response.GetPayloadResponse;
import jp.evrabex.nativegame.core.adr.response.PurchaseInfoResponse;
import jp.evrabex.nativegame.core.adr.response.VerifyPurchaseResponse;
import jp.evrabex.tsukumon3d.MainActivity;
import jp.evrabex.tsukumon3d.TestSupport;

/** In-app purchase, started by the game's call on MainActivity, with the billing service stand-in bound. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private Application app;
    private UnpaidBillingService service;
    private MainActivity activity;
    private ShadowActivity screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        service = new UnpaidBillingService(app);
        // Registered before the activity exists, so any bind for this action and package reaches
        // the service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), service);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen = shadowOf(activity);
    }

    private BillingHelper startBilling() {
        activity.setupBilling("Shop", "OnPaid", "OnCancel", "OnFail");
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the billing helper that the activity's purchase manager holds once setup has
        // run.
        return activity.purchaseManager.billing;
    }

    @Test
    public void purchasesOwnedAtStartReachTheGamesSuccessMethod() throws Exception {
        // Two purchases are owned before start. The test expects each one's purchase JSON to be
        // sent to OnPaid, in the order they were added.
        service.addOwnedPurchase("{\"productId\":\"page_2\"}", "sig2");
        service.addOwnedPurchase("{\"productId\":\"page_14\"}", "sig14");
        startBilling();
        // Two newline-ended messages split into 2 parts.
        TestSupport.await(() -> TestSupport.unity().split("\n").length == 2);
        assertEquals("Shop.OnPaid({\"productId\":\"page_2\"})\nShop.OnPaid({\"productId\":\"page_14\"})\n", TestSupport.unity());
    }

    @Test
    public void cancelledAndFailedPurchasesReachUnity() throws Exception {
        BillingHelper billing = startBilling();
        billing.purchase(activity, "page_3", "p1");
        // The purchase is launched as an intent sender under PURCHASE_REQUEST_CODE. A cancelled
        // result is reported to OnCancel with "Cancel".
        ShadowActivity.IntentSenderRequest request = screen.getLastIntentSenderRequest();
        assertEquals(BillingHelper.PURCHASE_REQUEST_CODE, request.requestCode);
        screen.callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED, null);

        billing.purchase(activity, "page_3", "p2");
        // An OK result whose RESPONSE_CODE is 6 counts as a failure, and the code appears in the
        // fail message.
        screen.callOnActivityResult(request.requestCode, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 6));

        // a result that carries nothing still reaches the fail method
        activity.purchaseManager.onPurchaseFinished(null, null);

        // Three messages are awaited because the results are reported off the main thread.
        TestSupport.await(() -> TestSupport.unity().split("\n").length == 3);
        assertEquals("Shop.OnCancel(Cancel)\nShop.OnFail(Purchase failed: response 6)\nShop.OnFail()\n", TestSupport.unity());
    }

    @Test
    public void purchaseWithTheServersPayloadIsVerifiedAndUpdatesPoints() throws Exception {
        GameServerStandIn server = new GameServerStandIn(Files.createTempDirectory("files").toFile());
        try {
            ApiSettings.setBaseUrl(server.getBaseUrl());
            ApiSettings.setEncryptionKey(TestSupport.KEY);
            BillingHelper billing = startBilling();
            PurchasePayloadRequest payloadRequest = new PurchasePayloadRequest();
            payloadRequest.setPackageId("page_4");
            // Call.send(...).get() blocks until the server answers with the payload for this
            // package.
            String payload = ((GetPayloadResponse) new Call().send(payloadRequest).get()).payload;

            billing.purchase(activity, "page_4", payload);
            ShadowActivity.IntentSenderRequest request = screen.getLastIntentSenderRequest();
            // Sending the intent sender starts the purchase screen, whose sku and developerPayload
            // extras are read back below.
            request.send();
            // the purchase screen pays and answers with a receipt carrying its sku and payload
            Intent buy = shadowOf(app).getNextStartedActivity();
            String receipt = "{\"productId\":\"" + buy.getStringExtra("sku") + "\",\"developerPayload\":\""
                    + buy.getStringExtra("developerPayload") + "\"}";
            // An OK result with RESPONSE_CODE 0, the purchase data and a signature is a success,
            // and the whole receipt is forwarded to OnPaid.
            screen.callOnActivityResult(request.requestCode, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                    .putExtra("INAPP_PURCHASE_DATA", receipt).putExtra("INAPP_DATA_SIGNATURE", "sig"));
            TestSupport.await(() -> !TestSupport.unity().isEmpty());
            assertEquals("Shop.OnPaid(" + receipt + ")\n", TestSupport.unity());

            VerifyPurchaseRequest verify = new VerifyPurchaseRequest();
            verify.setData(receipt);
            verify.setSignature("sig");
            PointUpdateRequest update = new PointUpdateRequest();
            // The payload the verify call returns feeds the point update.
            update.setPayload(((VerifyPurchaseResponse) new Call().send(verify).get()).payload);
            update.setCurrentPoint(50);
            update.setTime(1700000000L);
            // Sets the key the item id is read from. The expected 4 matches the page_4 package
            // bought above.
            PurchaseInfoResponse.setItemIdKey("page_num");
            PurchaseInfoResponse info = (PurchaseInfoResponse) new Call().send(update).get();
            assertEquals(4, info.itemId);
        } finally {
            // Stops the server even when an assertion fails.
            server.stop();
        }
    }
}
