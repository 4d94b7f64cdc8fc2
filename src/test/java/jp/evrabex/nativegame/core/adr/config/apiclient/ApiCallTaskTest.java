/*
 * Runs ApiCallTask end to end against a local GameServerStandIn serving a temporary directory.
 * setUp points the static ApiSettings at that server with the test key. Each request goes through
 * Call, whose future keeps whichever callback fires first. The tests walk the purchase flow of
 * payload, verification and point update, then check the error texts for a 404 and an empty
 * answer, and finally check that a missing key fires no callback.
 */
package jp.evrabex.nativegame.core.adr.config.apiclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import gameserver.GameServerStandIn;
import jp.evrabex.nativegame.core.adr.config.ApiSettings;
import jp.evrabex.nativegame.core.adr.config.ResponseCallback;
import jp.evrabex.nativegame.core.adr.request.ApiRequest;
import jp.evrabex.nativegame.core.adr.request.PointUpdateRequest;
import jp.evrabex.nativegame.core.adr.request.PurchasePayloadRequest;
import jp.evrabex.nativegame.core.adr.request.VerifyPurchaseRequest;
import jp.evrabex.nativegame.core.adr.response.ApiResponse;
import jp.evrabex.nativegame.core.adr.response.GetPayloadResponse;
import jp.evrabex.nativegame.core.adr.response.PurchaseInfoResponse;
import jp.evrabex.nativegame.core.adr.response.VerifyPurchaseResponse;
import jp.evrabex.tsukumon3d.TestSupport;

/** Game-server API calls through ApiCallTask against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiCallTaskTest {
    private GameServerStandIn server;

    /** A caller of the protected start, as the game's own subclasses are; answers land in result. */
    public static final class Call extends ApiCallTask implements ResponseCallback {
        /**
         * Holds an ApiResponse from onSuccess or a String from onError, so each test casts to or
         * compares with the type it expects.
         */
        final CompletableFuture<Object> result = new CompletableFuture<>();

        public Call send(ApiRequest r) {
            start(this, r);
            return this;
        }

        public Object get() throws Exception {
            // Throws TimeoutException when neither callback fires within 15 seconds.
            return result.get(15, TimeUnit.SECONDS);
        }

        @Override
        public void onSuccess(ApiResponse response) {
            result.complete(response);
        }

        @Override
        public void onError(String message) {
            result.complete(message);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new GameServerStandIn(Files.createTempDirectory("files").toFile());
        ApiSettings.setBaseUrl(server.getBaseUrl());
        ApiSettings.setEncryptionKey(TestSupport.KEY);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void purchaseRequestsAreAnsweredAndParsed() throws Exception {
        PurchasePayloadRequest payloadRequest = new PurchasePayloadRequest();
        payloadRequest.setPackageId("page_3");
        GetPayloadResponse payload = (GetPayloadResponse) new Call().send(payloadRequest).get();
        assertTrue(payload.isSuccess());
        assertEquals(36, payload.payload.length());

        VerifyPurchaseRequest verify = new VerifyPurchaseRequest();
        // The purchase JSON carries the issued payload as developerPayload, and verification must
        // answer with that same payload.
        verify.setData("{\"productId\":\"page_3\",\"developerPayload\":\"" + payload.payload + "\"}");
        verify.setSignature("sig");
        assertEquals(payload.payload, ((VerifyPurchaseResponse) new Call().send(verify).get()).payload);

        // Tells PurchaseInfoResponse which field holds the item id, and package page_3 is expected
        // to give 3.
        PurchaseInfoResponse.setItemIdKey("page_num");
        PointUpdateRequest update = new PointUpdateRequest();
        update.setPayload(payload.payload);
        update.setCurrentPoint(120);
        update.setTime(1700000000L);
        PurchaseInfoResponse info = (PurchaseInfoResponse) new Call().send(update).get();
        assertEquals(3, info.itemId);
        assertEquals(120, info.point);
        assertEquals(1700000000L, info.originalTime);

        // an answer with another status inside is parsed as an unsuccessful response
        update.setPayload("not-issued");
        // The cast shows that such an answer still arrives through onSuccess, since a String from
        // onError would fail the cast.
        PurchaseInfoResponse refused = (PurchaseInfoResponse) new Call().send(update).get();
        assertFalse(refused.isSuccess());
        assertEquals("unknown payload", refused.getErrorMessage());
    }

    @Test
    public void nonOkStatusAndEmptyAnswerReachOnError() throws Exception {
        // Under /unknown the server answers 404, which reaches onError with the status code in the
        // message.
        ApiSettings.setBaseUrl(server.getBaseUrl() + "/unknown");
        PurchasePayloadRequest request = new PurchasePayloadRequest();
        request.setPackageId("page_3");
        assertEquals("Response ErrorCode: 404", new Call().send(request).get());

        ApiSettings.setBaseUrl(server.getBaseUrl());
        // A request without a package id gets an empty answer, which is reported through onError.
        assertEquals("Response is empty", new Call().send(new PurchasePayloadRequest()).get());
    }

    @Test
    public void withoutKeyNothingIsSent() throws Exception {
        ApiSettings.setEncryptionKey(null);
        Call call = new Call();
        // Setting the fields directly and calling run executes the task on this thread. This works
        // because the test shares ApiCallTask's package.
        call.listener = call;
        call.request = new PurchasePayloadRequest();
        call.run();
        // No callback fired and finished stayed false.
        assertFalse(call.result.isDone());
        assertFalse(call.finished);
    }
}
