/*
 * Checks DefaultCacheKeyFactory: a rebuilt copy of a request gets the same key, and a different
 * query, form field or JSON body gets a different one, while multipart bodies leave the key
 * unchanged.
 */
package com.raldano.kit.api.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
public class CacheKeyFactoryTest {
    private final CacheKeyFactory keys = new CacheKeyFactory.DefaultCacheKeyFactory();
    private static final String URL = "http://localhost/api/music";

    private static Request post(RequestBody body) {
        // Every request here shares URL and method, so only the body can set their keys apart.
        return new Request.Builder().url(URL).post(body).build();
    }

    @Test
    public void sameRequestSameKeyAndTheUrlCounts() {
        Request get = new Request.Builder().url(URL + "?page=1").build();
        // newBuilder().build() makes a new Request object, so the equal keys come from its
        // content, not identity.
        assertEquals(keys.createCacheKey(get), keys.createCacheKey(get.newBuilder().build()));
        assertNotEquals(keys.createCacheKey(get), keys.createCacheKey(new Request.Builder().url(URL + "?page=2").build()));
    }

    @Test
    public void formAndJsonBodiesArePartOfTheKeyOtherBodiesAreNot() {
        assertNotEquals(keys.createCacheKey(post(new FormBody.Builder().add("q", "a").build())),
                keys.createCacheKey(post(new FormBody.Builder().add("q", "b").build())));

        MediaType json = MediaType.parse("application/json; charset=utf-8");
        assertNotEquals(keys.createCacheKey(post(RequestBody.create("{\"q\":1}", json))),
                keys.createCacheKey(post(RequestBody.create("{\"q\":2}", json))));

        RequestBody one = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("f", "1").build();
        RequestBody two = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("f", "2").build();
        // Different multipart parts still give equal keys: such a body does not enter the key.
        assertEquals(keys.createCacheKey(post(one)), keys.createCacheKey(post(two)));
    }
}
