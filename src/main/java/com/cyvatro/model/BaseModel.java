package com.cyvatro.model;

import com.cyvatro.proguard.IKeepClass;

/**
 * 基础Model
 * 默认的Model都使用该类
 */
public class BaseModel implements IKeepClass {

}
