/*
 * Sends a user-info post through HttpHelper to GameServerStub and checks that the server's answer
 * reaches LoginCallbackHandler. The anonymous subclass keeps the raw JSON before passing it on,
 * and the handler's listener receives the parsed UserInfo.
 */
package com.dalvozo.worm.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dalvozo.worm.TestHost;
import com.dalvozo.worm.module.login.LoginCallbackHandler;
import com.dalvozo.worm.module.login.LoginHelper;
import com.dalvozo.worm.module.login.UserInfo;
import com.dalvozo.worm.stub.GameServerStub;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
    @Test
    public void userInfoPostReachesTheLoginHandlerWithTheServersAnswer() throws Exception {
        GameServerStub.start();
        final JsonObject[] answer = {null};
        final UserInfo[] loaded = {null};
        // The parameter map is empty, and the stub echoes back the uid it was sent, so the
        // assertion below can pass only if HttpHelper adds the uid to the form itself.
        HttpHelper.post(ApiUrls.USER_INFO_URL, new HashMap<String, String>(), new LoginCallbackHandler(info -> loaded[0] = info) {
            @Override
            public void onSuccess(JsonObject rootJson) {
                answer[0] = rootJson;
                super.onSuccess(rootJson);
            }
        });
        TestHost.until(() -> loaded[0] != null);
        assertNotNull(answer[0]);
        assertEquals(LoginHelper.getOrCreateUid(),
                answer[0].getAsJsonObject("data").getAsJsonObject("user_info").get("uid").getAsString());
    }
}
