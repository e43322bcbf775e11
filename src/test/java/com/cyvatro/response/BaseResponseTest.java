/*
 * Parses JSON replies with Gson and checks how errno alone sets BaseResponse's valid, empty and
 * relogin flags. It also checks how DiscoverResponse reports its item count and paging cursor.
 */
package com.cyvatro.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

public class BaseResponseTest {
    private final Gson gson = new Gson();

    @Test
    public void errnoDecidesValidEmptyAndRelogin() {
        // errno 0 is valid and not empty, 102 is empty and not valid, and 3 asks for relogin and
        // is not valid.
        BaseResponse ok = gson.fromJson("{\"errno\":0}", BaseResponse.class);
        assertTrue(ok.isValid());
        assertFalse(ok.isEmpty());

        BaseResponse empty = gson.fromJson("{\"errno\":102,\"msg\":\"no more\"}", BaseResponse.class);
        assertFalse(empty.isValid());
        assertTrue(empty.isEmpty());

        BaseResponse token = gson.fromJson("{\"errno\":3}", BaseResponse.class);
        assertTrue(token.reLogin());
        assertFalse(token.isValid());

        // a reply without errno keeps the default -100: neither valid nor the kit's success
        BaseResponse missing = gson.fromJson("{}", BaseResponse.class);
        assertFalse(missing.isValid());
        assertFalse(missing.isSuccessful());
    }

    @Test
    public void aPageReportsItsCountAndTheCursorOfTheNext() {
        DiscoverResponse page = gson.fromJson(
                "{\"errno\":0,\"data\":[{\"activity_id\":\"11\"},{\"activity_id\":\"15\"}]}", DiscoverResponse.class);
        assertEquals(2, page.getCount());
        // The cursor for the next page is the activity_id of the last item, here "15". With no
        // data, the count is 0 and the cursor is "0".
        assertEquals("15", page.getLastId());

        DiscoverResponse none = gson.fromJson("{\"errno\":102}", DiscoverResponse.class);
        assertEquals(0, none.getCount());
        assertEquals("0", none.getLastId());
    }
}
