/*
 * Empty root marker interface, extended directly or indirectly by every other marker interface
 * here.
 */
package com.raldano.kit.proguard;

public interface IKeepClassName {
}
