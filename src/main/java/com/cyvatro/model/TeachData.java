/*
 * Tutorial listing model made of named groups, each holding items that have a drawable string, a
 * title, a type and an integer sub_type.
 */
package com.cyvatro.model;

import java.util.List;

/**
 * 教程
 */
public class TeachData extends BaseModel {


	public List<DataBean> data;

	/**
	 * The nested classes are static, so each can be created without an enclosing instance.
	 */
	public static class DataBean extends BaseModel {
		public String groupname;
		public List<ListBean> list;

		public static class ListBean extends BaseModel {
			public String drawable;
			public String title;
			public String type;

			public int sub_type;

			@Override
			public String toString() {
				return "ListBean{" +
						"drawable='" + drawable + '\'' +
						", title='" + title + '\'' +
						", type='" + type + '\'' +
						", sub_type=" + sub_type +
						'}';
			}
		}
	}
}
