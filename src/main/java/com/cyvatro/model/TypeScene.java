/*
 * Category model that pairs the type_scene value with type_name; toString prints both quoted.
 */
package com.cyvatro.model;

/**
 * 场景类型
 */
public class TypeScene extends BaseModel {

	public String type_scene;
	public String type_name;

	@Override
	public String toString() {
		return "TypeScene{" +
				"type_scene='" + type_scene + '\'' +
				", type_name='" + type_name + '\'' +
				'}';
	}
}
