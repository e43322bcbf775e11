package com.cyvatro.proguard;

/**
 * 标记接口：实现类的类名、字段名和方法名均保留，不被混淆。
 */
public interface IKeepClass extends IKeepFieldName, IKeepMethodName {
}
