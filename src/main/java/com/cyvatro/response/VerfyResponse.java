/*
 * Reply to a verification request; it declares nothing beyond BaseResponse.
 */
package com.cyvatro.response;

public class VerfyResponse extends BaseResponse {
}
