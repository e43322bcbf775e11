/*
 * Reply to adding a consultation; it declares nothing beyond BaseResponse.
 */
package com.cyvatro.response;

public class AddConsultationResponse extends BaseResponse {
}
