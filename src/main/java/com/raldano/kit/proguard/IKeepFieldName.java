/*
 * Empty marker interface extending IKeepClassName and declaring no members of its own.
 */
package com.raldano.kit.proguard;

public interface IKeepFieldName extends IKeepClassName {
}
