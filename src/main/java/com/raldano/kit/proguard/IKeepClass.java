/*
 * Empty marker interface joining IKeepFieldName and IKeepMethodName, adding no members.
 */
package com.raldano.kit.proguard;

public interface IKeepClass extends IKeepFieldName, IKeepMethodName {
}
