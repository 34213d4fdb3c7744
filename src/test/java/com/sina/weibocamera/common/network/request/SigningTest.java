/*
 * Checks the signing of the app's API calls against the stub backend. Signed calls pass, while a
 * bare OkHttp call is refused. A client clock an hour off gets one timestamp rejection, after
 * which ServerClock is within a minute of real time. A session the server doesn't know makes a
 * call end with the user logged out.
 */
package com.sina.weibocamera.common.network.request;

import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.model.response.LoginInfo;
import com.sina.weibocamera.manager.api.ApiProvider;
import com.sina.weibocamera.model.entity.NoticeNumber;
import com.sina.weibocamera.testing.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SigningTest {

    @Before
    public void setUp() {
        Backend.reset();
    }

    @Test
    public void theServerTakesSignedCallsAndRefusesUnsignedOnes() throws Exception {
        assertEquals(0, ApiProvider.getService().getAdvertises(1).blockingFirst().code);

        // A plain client adds no signature, so the same ads endpoint answers with the
        // invalid-signature code in its JSON body.
        String unsigned = new OkHttpClient().newCall(new Request.Builder()
                .url(ApiConfig.getApiUrl() + "ads/list?type=1").build()).execute().body().string();
        assertEquals(ErrorCode.INVALID_SIGNATURE.code, new JSONObject(unsigned).getInt("code"));
    }

    @Test
    public void aWrongClockIsSetFromTheServersTimeAndTheNextCallPasses() {
        // 3600 * 1000 ms puts the client clock one hour behind.
        ServerClock.setServerTime(System.currentTimeMillis() - 3600 * 1000L);
        assertEquals(ErrorCode.INVALID_TIMESTAMP.code, ApiProvider.getService().getStories().blockingFirst().code);
        assertTrue(Math.abs(ServerClock.getServerTime() - System.currentTimeMillis()) < 60 * 1000L);
        assertEquals(0, ApiProvider.getService().getStories().blockingFirst().code);
    }

    @Test
    public void aSessionTheServerNoLongerKnowsLogsTheUserOut() {
        LoginInfo stale = new LoginInfo();
        stale.sessionId = "expired";
        stale.user = new User();
        stale.user.id = "1001";
        // Stores a session with a user under an id the server does not know, so the client counts
        // itself logged in and the next call carries that id.
        UserSession.saveSession(stale, null);

        boolean[] answered = new boolean[1];
        ApiProvider.getService().getNoticeNumber()
                .compose(SchedulerTransformers.ioToMain())
                .subscribe(new HttpResultSubscriber<NoticeNumber>(null) {
                    @Override
                    protected void onSuccess(NoticeNumber result) {
                    }

                    @Override
                    protected boolean showError(ApiException e) {
                        answered[0] = true;
                        // Records that the error reached the subscriber, then keeps its usual
                        // handling, which the assertion below expects to log the user out.
                        return super.showError(e);
                    }
                });
        Backend.waitFor(() -> answered[0]);
        assertFalse(UserSession.isLoggedIn());
    }
}
