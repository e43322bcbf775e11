/*
 * Reply to the start-up load; its body is a single User record.
 */
package com.cyvatro.response;

import com.cyvatro.dao.User;

public class StartLoadResponse extends BaseResponse {

    public User data;

}
