/*
 * Checks send_httpRequest end to end against a local HTTP server that answers with the method,
 * path and body it received, so each test sees exactly what was sent. base_host is pointed at that
 * server after MainActivity starts; stopping the server mid-test shows what the bridge then
 * answers from cache_map, from files under codebase, or as the error result.
 */
package com.talnonix.infea;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Requests against the test's own server on 127.0.0.1, which answers with the request it got. */
public class RequestsTest extends AppTest {
    HttpServer server;
    final List<String> requests = new ArrayList<String>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, read back when base_host is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes());
            // Each request received is recorded, so a test can count real round trips.
            requests.add(request);
            byte[] answer = ("{\"message_id\":\"server\",\"request\":" + JSONObject.quote(request) + "}").getBytes();
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        main.config.base_host = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    String fileOnceWritten(String name) throws InterruptedException {
        File file = new File(main.codebase_path, name);
        // Polls up to about two seconds (100 times 20 ms) because the test does not assume the
        // cache file exists when send_httpRequest returns, then waits 50 ms more before reading.
        for (int i = 0; i < 100 && !file.exists(); i++)
            Thread.sleep(20);
        Thread.sleep(50);
        return main.readFromFile(file.getPath());
    }

    @Test
    public void cachedRequestIsAnsweredFromMemoryThenFromItsFile() throws Exception {
        String post = "exec={\"func\":12,\"account_id\":\"7\",\"message_id\":\"m1\"}";
        String first = tab(0).send_httpRequest("/Api/Exec", "POST", post, "7");
        assertEquals("POST /Api/Exec " + post, new JSONObject(first).getString("request"));
        // A func 12 request for account 7 is kept under topics-7.json, both in cache_map and as a
        // file.
        assertEquals(first, main.cache_map.get("topics-7.json"));
        assertEquals(first, fileOnceWritten("topics-7.json"));

        String fromMemory = tab(0).send_httpRequest("/Api/Exec", "POST", post.replace("m1", "m2"), "7");
        // The second call never reached the server, yet its answer carries the message_id sent in
        // that call, m2.
        assertEquals(1, requests.size());
        assertEquals("m2", new JSONObject(fromMemory).getString("message_id"));
        // A file_name that climbs out of the folder with ../ is answered {"result":113}.
        assertEquals("{\"result\":113}", tab(0).send_httpRequest("/Api/Exec", "POST", "exec={\"func\":5,\"file_name\":\"../x\"}", "7"));

        server.stop(0);
        main.cache_map.clear();
        // With the server down and cache_map cleared, the answer comes from the file, again with
        // the new message_id.
        JSONObject fromFile = new JSONObject(tab(0).send_httpRequest("/Api/Exec", "POST", post.replace("m1", "m3"), "7"));
        assertEquals("m3 POST /Api/Exec " + post, fromFile.getString("message_id") + " " + fromFile.getString("request"));
        tab(0).delete_codebase();
        // After delete_codebase nothing is left to answer from, so the error result comes back.
        assertEquals("{\"result\":113}", tab(0).send_httpRequest("/Api/Exec", "POST", post, "7"));
    }

    @Test
    public void followingsAreNeverKeptAndClearCacheFollowingsDropsThem() {
        tab(0).send_httpRequest("/Api/Exec", "POST", "exec={\"func\":68,\"account_id\":\"7\"}", "7");
        // A func 68 request leaves cache_map empty.
        assertEquals(Set.of(), main.cache_map.keySet());
        for (String key : new String[]{"account_pubs-1.json", "account_follows-1.json", "topics-1.json", "followings.json", "topic-list-2.json"})
            main.cache_map.put(key, "{}");
        tab(0).clearCacheFollowings();
        // clearCacheFollowings drops the account_pubs, account_follows, topics and followings
        // entries and keeps others such as topic-list-2.json.
        assertEquals(Set.of("topic-list-2.json"), main.cache_map.keySet());
    }

    @Test
    public void loginPostsTheDeviceAndIsKeptForWhenTheServerIsAway() throws Exception {
        main.android_id = "dev-9";
        String answer = tab(2).send_httpRequest("/Api/Authentication/LoginAccount", "POST", "", "0");
        // Splitting on spaces and ampersands makes each form field of the echoed body its own
        // item.
        List<String> request = List.of(new JSONObject(answer).getString("request").split("[ &]"));
        assertEquals("/Api/Authentication/LoginAccount", request.get(1));
        // The login body carries firmNo, the device id, an application type and the empty regid,
        // though the caller passed empty post data.
        assertTrue(request.containsAll(List.of("firmNo=1", "deviceId=dev-9", "applicationType=1", "deviceToken=")));
        assertEquals(answer, fileOnceWritten("LoginAccount.json"));
        server.stop(0);
        // With the server stopped, the login is answered from LoginAccount.json.
        assertEquals(answer, tab(2).send_httpRequest("/Api/Authentication/LoginAccount", "POST", "", "0"));
    }

    @Test
    public void otherRequestsArePostedAsTheyAre() throws Exception {
        String answer = tab(1).send_httpRequest("/Api/Account/Update", "PUT", "name=a+b&x=%7B", "0");
        // Other paths send the body unchanged, encoded characters included, with the given method.
        assertEquals("PUT /Api/Account/Update name=a+b&x=%7B", new JSONObject(answer).getString("request"));
        server.stop(0);
        // Such answers are not kept, so with the server down the error result comes back.
        assertEquals("{\"result\":113}", tab(1).send_httpRequest("/Api/Account/Update", "PUT", "x=1", "0"));
    }
}
