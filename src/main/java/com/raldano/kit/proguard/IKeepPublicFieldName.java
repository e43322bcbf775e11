/*
 * Empty marker interface extending IKeepClassName; IKeepClass does not include it.
 */
package com.raldano.kit.proguard;

public interface IKeepPublicFieldName extends IKeepClassName {
}
