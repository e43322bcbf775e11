/*
 * Category model that pairs the type_jx value with type_name; toString prints both quoted.
 */
package com.cyvatro.model;

public class TypeJx extends BaseModel {
	public String type_jx;//节奏
	public String type_name;

	@Override
	public String toString() {
		return "TypeJx{" +
				"type_jx='" + type_jx + '\'' +
				", type_name='" + type_name + '\'' +
				'}';
	}
}
