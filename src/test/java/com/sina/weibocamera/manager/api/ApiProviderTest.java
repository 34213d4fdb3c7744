/*
 * Signs in as user 1001 through the user API and checks that a like on status 3002 is recorded by
 * the stub backend. The feed detail the client then parses must show the status liked, with one
 * like, its author and a picture URL on the backend's host.
 */
package com.sina.weibocamera.manager.api;

import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.manager.user.UserApiHolder;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApiProviderTest {

    @Before
    public void setUp() {
        Backend.reset();
        // Logs in over the network with the sandbox token and stores the returned session, so
        // later calls carry user 1001's session.
        UserSession.saveSession(UserApiHolder.getService().login("sandbox-token-1001", "1001").blockingFirst().data, null);
    }

    @Test
    public void likeReachesTheServerAndTheFeedIsParsedFromItsAnswer() {
        assertEquals(0, ApiProvider.getService().like(3002).blockingFirst().code);
        assertTrue(Backend.state().isLiked("3002", "1001"));

        Feed[] feed = new Feed[1];
        ApiProvider.getService().getFeedDetail(3002)
                .compose(SchedulerTransformers.ioToMain())
                .subscribe(new HttpResultSubscriber<Feed>(null) {
                    @Override
                    protected void onSuccess(Feed result) {
                        feed[0] = result;
                    }
                });
        Backend.waitFor(() -> feed[0] != null);
        assertTrue(feed[0].status.isLike());
        assertEquals("1", feed[0].status.like_count);
        assertEquals("Cleo", feed[0].status.user.screenName);
        // start() returns the running server's URL, so the picture must be served from that host.
        assertTrue(feed[0].status.pics.get(0).originalPic.startsWith(Backend.start()));
    }
}
