/*
 * Checks under Robolectric how TokenRefreshInterceptor copes with authorisation, using the Screens
 * harness and its SERVER. An expired access token must be renewed and the call replayed, so the
 * profile screen still fills in. A reply with an empty body must come back untouched. An expired
 * refresh token must end the session and open LoginActivity. Each test first calls
 * Screens.restart() in fresh, so it begins from the harness's starting state.
 */
package com.telrazo.tougu.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.widget.TextView;

import com.telrazo.tougu.App;
import com.telrazo.tougu.R;
import com.telrazo.tougu.Screens;
import com.telrazo.tougu.ui.activity.LoginActivity;
import com.telrazo.tougu.ui.activity.MainActivity;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TokenRefreshInterceptorTest {

    @Before
    public void fresh() {
        Screens.restart();
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndTheRequestReplayed() {
        MainActivity main = Screens.loginAdvisor();
        // Kept so the test can prove later that a new access token was stored, not just that the
        // request succeeded.
        String oldToken = PrefsUtils.getString("access_token");
        // Only the access token is expired, so the interceptor's refresh path has to recover
        // without a new login.
        Screens.SERVER.expireAccessToken(StandInServer.ADVISOR_PHONE);
        Screens.click(main, R.id.main_me);
        final TextView name = (TextView) main.findViewById(R.id.mine_name);
        // The request, the refresh and the replay finish asynchronously, so the test waits until
        // the advisor account's name appears.
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return "李明远".equals(name.getText().toString());
            }
        });
        assertNotEquals(oldToken, PrefsUtils.getString("access_token"));
    }

    @Test
    public void anEmptyReplyPassesThrough() throws Exception {
        // The second interceptor answers every call itself with 200 and an empty JSON body. No
        // network is used and the URL only has to be well formed.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new TokenRefreshInterceptor())
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) {
                        return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200)
                                .message("OK").body(ResponseBody.create(MediaType.parse("application/json"), "")).build();
                    }
                }).build();
        Response reply = client.newCall(new Request.Builder().url(Screens.SERVER.url() + "/simulatetrade/oper").build()).execute();
        assertEquals(200, reply.code());
        // Whatever TokenRefreshInterceptor did with the reply, the caller must still be able to
        // read the empty body.
        assertEquals("", reply.body().string());
    }

    @Test
    public void expiredRefreshTokenClearsTheLoginAndOpensLogin() {
        MainActivity main = Screens.loginAdvisor();
        Screens.SERVER.expireAccessToken(StandInServer.ADVISOR_PHONE);
        // With both tokens expired the refresh itself fails, and that failure must end the session
        // instead of retrying.
        Screens.SERVER.expireRefreshToken(StandInServer.ADVISOR_PHONE);
        Screens.click(main, R.id.main_me);
        Intent started = Screens.started(null);
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // Exactly NEW_TASK | CLEAR_TASK: login replaces the whole back stack, so Back cannot
        // return to a signed-in screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
        // The stored uid is cleared to the empty string, and App must report that no one is logged
        // in.
        assertEquals("", PrefsUtils.getString("uid"));
        assertFalse(((App) RuntimeEnvironment.getApplication()).isLoggedIn());
    }
}
