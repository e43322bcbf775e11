/*
 * Reply to logging out; it declares nothing beyond BaseResponse.
 */
package com.cyvatro.response;

public class QuitLoginResponse extends BaseResponse {
}
