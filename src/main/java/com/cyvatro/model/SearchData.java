/*
 * Search result model with an id, a title, counts and the four category objects. Its toString
 * prints every field.
 */
package com.cyvatro.model;

/**
 * 搜索
 *
 */

public class SearchData extends BaseModel {
	public String id;
	public String like_num;
	public String fav_num;
	public String click_num;
	public String comment_num;
	public String is_hot;
	public String title;
	public TypeScene type_scene;//场景
	public TypeStyle type_style;//风格
	public TypeDx type_dx;//动效
	public TypeJx type_jx;//节奏


	@Override
	public String toString() {
		// Category fields print through their own toString, for example TypeDx{type_dx='a',
		// type_name='b'}. id is printed without quotes, unlike the other string fields.
		return "SearchData{" +
				"id=" + id +
				", like_num='" + like_num + '\'' +
				", fav_num='" + fav_num + '\'' +
				", click_num='" + click_num + '\'' +
				", comment_num='" + comment_num + '\'' +
				", is_hot='" + is_hot + '\'' +
				", title='" + title + '\'' +
				", type_scene=" + type_scene +
				", type_style=" + type_style +
				", type_dx=" + type_dx +
				", type_jx=" + type_jx +
				'}';
	}
}
