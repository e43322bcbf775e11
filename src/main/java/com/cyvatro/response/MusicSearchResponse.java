/*
 * Reply whose body is a list of SearchData music search results.
 */
package com.cyvatro.response;

import com.cyvatro.model.SearchData;

import java.util.List;

public class MusicSearchResponse extends BaseResponse {
    public List<SearchData> data;
}
