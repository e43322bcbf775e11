/*
 * Reply to unfollowing a user; it declares nothing beyond BaseResponse.
 */
package com.cyvatro.response;

public class FollowDelResponse extends BaseResponse {
}
