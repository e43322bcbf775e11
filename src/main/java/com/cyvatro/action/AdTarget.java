/*
 * Implementers supply a link, an ad flag and an action type code.
 */
package com.cyvatro.action;

/**
 * Something that can be shown and opened as an ad.
 */
public interface AdTarget {
    String getTargetUrl();

    boolean isAd();

    int getActionType();
}
