package com.cyvatro.proguard;

/**
 * 标记接口：实现类的类名保留，不被混淆。
 */
public interface IKeepClassName {
}
