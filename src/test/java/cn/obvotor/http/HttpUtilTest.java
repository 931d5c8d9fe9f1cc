/*
 * Tests HttpUtil.post against a StatsServerStub that is started on a free port before each test
 * and stopped after it. A 200 returns the body. A 400 throws an ApiException carrying the server's
 * code and message. Any other status throws with that status as the code, and a refused connection
 * throws with 600.
 */
package cn.obvotor.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import statsserver.StatsServerStub;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    private StatsServerStub server;

    @Before
    public void setUp() throws Exception {
        server = new StatsServerStub(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs a post that is expected to throw and returns its ApiException. fail throws an
     * AssertionError when no exception comes, so the last return never runs.
     */
    private static ApiException failure(String url, String content) {
        try {
            HttpUtil.post(url, content, null);
        } catch (ApiException e) {
            return e;
        }
        fail("expected an ApiException");
        return null;
    }

    @Test
    public void postReturnsTheBodyOf200() throws Exception {
        String body = HttpUtil.post(server.pushUrl(), "{\"coin\":{\"coin_surplus\":1}}", null);
        assertEquals(0, new JSONObject(body).getInt("code"));
        assertEquals(1, server.awaitRecords(1, 1000).size());
    }

    @Test
    public void status400GivesTheServersCodeAndMessage() {
        ApiException e = failure(server.pushUrl(), "not json");
        assertEquals(400, e.getErrorCode());
        assertTrue(e.getMessage(), e.getMessage().startsWith("body is not a JSON object"));
    }

    @Test
    public void otherStatusGivesItsCodeAndBody() {
        // Swapping the path gives a URL the server has no context for, so it answers 404.
        ApiException e = failure(server.pushUrl().replace("/push-v1", "/unknown"), "{}");
        assertEquals(404, e.getErrorCode());
    }

    @Test
    public void unreachableServerGives600() throws Exception {
        int port;
        // Binding port 0 picks a free port. Closing the socket leaves nothing listening there, so
        // the post is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        assertEquals(600, failure("http://127.0.0.1:" + port + "/push-v1", "{}").getErrorCode());
    }
}
