/*
 * Tests both HTTP channels against a local UpdateServer that offers version 10001. A 200 answer
 * hands the body to onSuccess, any other status reaches onError with its code, and parseQuery
 * keeps only key=value pairs.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import stub.UpdateServer;
import stub.PluginPackage;
import testing.TestHost;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    private UpdateServer server;

    /** Keeps the last answer a channel gave. */
    private static class Answer implements ResultCallback {
        String body;
        int code;

        public void onSuccess(String result) {
            body = result;
        }

        public void onError(int code, String msg) {
            this.code = code;
            body = msg;
        }
    }

    @Before
    public void setUp() throws Exception {
        File dir = new File(System.getProperty("java.io.tmpdir"));
        // Each test gets a fresh server on an unsigned package, stopped in tearDown.
        server = new UpdateServer(PluginPackage.unsigned(dir), 10001);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void httpRequestPostsTheFormAndReturnsTheBody() {
        Answer answer = new Answer();
        new HttpChannel().request(server.paramUrl(), Collections.singletonMap("channel_id", "c 1"), answer);
        // The body serves as the assertion message, so a failure shows what the server answered.
        assertTrue(answer.body, answer.body.startsWith("{\"need_update\":true,\"version\":10001"));
    }

    @Test
    public void apacheGetReturnsTheBody() {
        Answer answer = new Answer();
        // Asking with the offered version itself, 10001, yields need_update false.
        new ApacheChannel().get(server.paramUrl() + "&plug_version=10001", answer);
        assertTrue(answer.body, answer.body.startsWith("{\"need_update\":false"));
    }

    @Test
    public void anAnswerOtherThan200IsAnErrorOnEitherChannel() {
        // Any other action name gets a 404 from the server.
        String url = server.paramUrl().replace("vendorGetParam", "other");
        Answer http = new Answer();
        new HttpChannel().get(url, http);
        assertEquals(404, http.code);
        Answer apache = new Answer();
        new ApacheChannel().get(url, apache);
        assertEquals(404, apache.code);
        assertEquals("unknown Act", apache.body);
    }

    @Test
    public void aQueryKeepsThePairsWithOneEqualsSign() {
        // "b" has no equals sign and "c=x=y" has two, so both are dropped; the later a=2 replaces
        // a=1.
        Map<String, String> params = new HttpChannel().parseQuery("http://h/p?a=1&b&c=x=y&a=2");
        assertEquals(Collections.singletonMap("a", "2"), params);
    }
}
