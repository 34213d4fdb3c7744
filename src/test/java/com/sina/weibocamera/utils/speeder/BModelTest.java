/*
 * Runs the older request layer against the test server started before each test. Two requests of a
 * subclass whose policy is REQUEST_POLICY_REPLACE_FLIGHT_REQUEST go out back to back through one
 * model, and the callback records every request it hears about on its success, failure and error
 * paths alike. Once both requests hold an answer or an error and the model no longer counts the
 * second as loading, only the second may have reached the callback.
 */
package com.sina.weibocamera.utils.speeder;

import static org.junit.Assert.assertEquals;

import com.sina.weibocamera.model.request.RGetSwitches;
import com.sina.weibocamera.testing.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Job: the older request layer runs a request against the server by its request policy and
 * hands the answer to its callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.sina.weibocamera.common.base.BaseApplication.class)
public class BModelTest {

    /** The switches request, sent again while the one before it is still in flight. */
    public static class ReplacingRequest extends RGetSwitches {
        @Override
        public int getRequestPolicy() {
            return REQUEST_POLICY_REPLACE_FLIGHT_REQUEST;
        }
    }

    @Before
    public void startServer() {
        Backend.start();
    }

    /**
     * A request counts as answered once it holds a parsed response or an error; waiting for both
     * means a late callback for the first would still be caught.
     */
    private static boolean answered(BRequest request) {
        return request.getResponseJSONObject() != null || request.getError() != null;
    }

    @Test
    public void aReplacingRequestTakesThePlaceOfTheOneInFlight() {
        BModel model = new BModel(RuntimeEnvironment.getApplication());
        final List<BRequest> heard = new ArrayList<>();
        model.setCallback(new BModel.IModelCallback() {
            @Override
            public void onRequestStart(BRequest request) {
            }

            @Override
            public void onResponseError(BRequest request, Exception exception) {
                heard.add(request);
            }

            @Override
            public void onResponseFailed(BRequest request, JSONObject rawJSONObject) {
                heard.add(request);
            }

            @Override
            public void onResponseSuccess(BRequest request, JSONObject response) {
                heard.add(request);
            }
        });
        BRequest first = new ReplacingRequest();
        BRequest second = new ReplacingRequest();
        model.performRequest(first);
        // Sent straight after the first, so the first is still in flight when the second replaces
        // it.
        model.performRequest(second);

        // The isLoading check keeps waiting until the model itself is done with the second
        // request, not just until its answer is stored, so heard is complete when it is compared.
        Backend.waitFor(() -> answered(first) && answered(second) && !model.isLoading(second));
        assertEquals(Collections.singletonList(second), heard);
    }
}
