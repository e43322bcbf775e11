/*
 * Category model that pairs the type_dx value with type_name; toString prints both quoted.
 */
package com.cyvatro.model;

/**
 * 动效
 */
public class TypeDx extends BaseModel {
	public String type_dx;
	public String type_name;

	@Override
	public String toString() {
		return "TypeDx{" +
				"type_dx='" + type_dx + '\'' +
				", type_name='" + type_name + '\'' +
				'}';
	}
}
