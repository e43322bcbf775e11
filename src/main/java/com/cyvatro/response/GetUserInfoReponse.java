/*
 * Reply whose body is a single User record, read from the data field.
 */
package com.cyvatro.response;

import com.cyvatro.dao.User;

public class GetUserInfoReponse extends BaseResponse {

    public User data;
}
