/*
 * Reply to deleting a favorite; it declares nothing beyond BaseResponse.
 */
package com.cyvatro.response;

public class DelFavResponse extends BaseResponse {
}
