/*
 * Checks that HttpManager.sendRequest hands a reply body to HttpCallback.onSuccess and an HTTP
 * error status to onNetError, using the app's API against the test server.
 */
package com.cn.belnotix.baselib;

import com.cn.belnotix.baselib.network.HttpCallback;
import com.cn.belnotix.baselib.network.HttpManager;
import com.renvolio.classcourse.teacher.AppTestBase;
import com.renvolio.classcourse.teacher.MyApp;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HttpManagerTest extends AppTestBase {

    private String body;
    private int errorCode;

    /**
     * body starts null and errorCode 0, so each waitFor below ends only once the callback has
     * written one of them.
     */
    private final HttpCallback callback = new HttpCallback() {
        @Override
        public void onSuccess(String data) {
            body = data;
        }

        @Override
        public void onNetError(int code, String msg) {
            errorCode = code;
        }
    };

    @Test
    public void replyBodyReachesTheCallback() {
        server.addTeacher("13912340001", "secret", "王老师");
        HttpManager.getInstance().sendRequest(MyApp.getInstance2().getApi().login("13912340001", "secret"), "test", callback);
        waitFor("reply", () -> body != null);
        assertTrue(body, body.contains("\"code\":\"0\"") && body.contains("13912340001"));
    }

    @Test
    public void unauthorizedReachesOnNetError() {
        // This test seeds and logs in no teacher, and the assertion expects the server to refuse
        // getResUrl with status 401.
        HttpManager.getInstance().sendRequest(MyApp.getInstance2().getApi().getResUrl(), "test", callback);
        waitFor("error", () -> errorCode != 0);
        assertEquals(401, errorCode);
    }
}
