/*
 * Member-less marker interface that also carries the IKeepClassName marker.
 */
package com.cyvatro.proguard;

public interface IKeepMethodName extends IKeepClassName {
}
