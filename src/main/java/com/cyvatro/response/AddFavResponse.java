/*
 * Reply to adding a favorite; it declares nothing beyond BaseResponse.
 */
package com.cyvatro.response;

public class AddFavResponse extends BaseResponse {
}
