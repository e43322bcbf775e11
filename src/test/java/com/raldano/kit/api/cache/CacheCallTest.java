/*
 * Runs UserApi's real calls against TestServer to check the kit's CacheCall: whether an answer is
 * cached, how often the callback fires, what a failure carries. Reply is a callback a test can
 * wait on.
 */
package com.raldano.kit.api.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyvatro.R;
import com.cyvatro.api.UserApi;
import com.cyvatro.response.AudioListResponse;
import com.cyvatro.response.BaseResponse;
import com.cyvatro.response.IndexResponse;
import com.cyvatro.response.MusicDetailResponse;
import com.cyvatro.response.MusicSearchResponse;
import com.cyvatro.testing.TestServer;
import com.cyvatro.testing.TestServer.Reply;
import com.raldano.kit.api.APIException;
import com.raldano.kit.api.BmbAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;

/**
 * The kit's cache modes and failures, through UserApi's calls against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheCallTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void whenTheServerIsDownRequestFailedReadCacheAnswersFromTheCacheAndNoCacheFails() {
        // Loading the index online first leaves a cached copy for the offline load below.
        Reply<IndexResponse> online = new Reply<>();
        UserApi.INSTANCE.loadIndex(online);
        assertFalse(online.await().fromCache);
        Reply<MusicDetailResponse> detail = new Reply<>();
        UserApi.INSTANCE.getMusicDetail("2", detail);
        assertTrue(detail.body().isValid());

        TestServer.stop();
        try {
            Reply<IndexResponse> offline = new Reply<>();
            UserApi.INSTANCE.loadIndex(offline);
            // Offline, the index still answers, flagged as cached, with as many slides as the
            // online reply.
            assertTrue(offline.await().fromCache);
            assertEquals(online.body().data.slide.size(), offline.body().data.slide.size());

            Reply<MusicDetailResponse> noCache = new Reply<>();
            UserApi.INSTANCE.getMusicDetail("2", noCache);
            // getMusicDetail keeps no cache to fall back on, so the callback gets no response and
            // the failure is the network's IOException rather than an APIException.
            assertNull(noCache.await().response);
            assertTrue(noCache.failure instanceof IOException);
        } finally {
            // Restarting in finally keeps a failed assertion from leaving the server down for the
            // tests after it.
            TestServer.restart();
        }
    }

    @Test
    public void firstCacheThenRequestAnswersTwiceButStoresOnlySuccess() {
        final List<Boolean> sources = new ArrayList<>();
        Callback<AudioListResponse> recorder = new Callback<AudioListResponse>() {
            @Override
            public void onResponse(Call<AudioListResponse> call, Response<AudioListResponse> response, boolean fromCache) {
                sources.add(fromCache);
            }

            @Override
            public void onFailure(Call<AudioListResponse> call, Throwable t) {
            }
        };
        // The first call answers once, from the server; the second answers from the cache first
        // and then from the server, hence false, true, false.
        UserApi.INSTANCE.getResourceList("Video", 1, "0", recorder);
        TestServer.idleUntil(() -> sources.size() == 1);
        UserApi.INSTANCE.getResourceList("Video", 1, "0", recorder);
        TestServer.idleUntil(() -> sources.size() == 3);
        assertEquals("[false, true, false]", sources.toString());

        // an empty page (errno 102) is not the kit's success: not stored
        Reply<AudioListResponse> empty = new Reply<>();
        UserApi.INSTANCE.getResourceList("Video", 9, "0", empty);
        assertTrue(empty.body().isEmpty());
        Reply<AudioListResponse> again = new Reply<>();
        UserApi.INSTANCE.getResourceList("Video", 9, "0", again);
        // So the repeat call finds no cached copy and its reply comes from the server.
        assertFalse(again.await().fromCache);
    }

    @Test
    public void aCancelledCallAnswersNothing() throws InterruptedException {
        Reply<MusicSearchResponse> reply = new Reply<>();
        // The call is cancelled as soon as searchMusic returns it.
        UserApi.INSTANCE.searchMusic("0", null, 0, 0, 0, 0, reply).cancel();
        // Running the looper for 500 ms gives any reply that would still be delivered time to
        // arrive; none may.
        long end = System.currentTimeMillis() + 500;
        TestServer.idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(0, reply.calls);
    }

    /**
     * A path the server does not serve, declared with the kit's CacheCall return type.
     */
    interface Missing {
        @GET("no/such/call")
        CacheCall<BaseResponse> call();
    }

    @Test
    public void anHttpErrorFailsWithAnApiException() {
        Missing missing = new BmbAPI(RuntimeEnvironment.getApplication().getString(R.string.api_base_url), null,
                new DiskCachingSystem()).create(Missing.class);
        Reply<BaseResponse> reply = new Reply<>();
        missing.call().enqueue(reply);
        // The 404 reaches onFailure as an APIException whose message is the HTTP reason phrase.
        assertEquals("Not Found", ((APIException) reply.await().failure).getMsg());
    }
}
