/*
 * Reply to clearing reminders; it declares nothing beyond BaseResponse.
 */
package com.cyvatro.response;

public class ClearRemindResponse extends BaseResponse {
}
