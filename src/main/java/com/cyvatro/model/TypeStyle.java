/*
 * Category model that pairs the type_style value with type_name; toString prints both quoted.
 */
package com.cyvatro.model;

public class TypeStyle extends BaseModel {
	public String type_style;
	public String type_name;

	@Override
	public String toString() {
		return "TypeStyle{" +
				"type_style='" + type_style + '\'' +
				", type_name='" + type_name + '\'' +
				'}';
	}
}
