/*
 * Sina profile holder; login copies followers_count and friends_count from map keys of the same
 * names.
 */
package com.raldano.kit.umeng;

public class SinaInfo extends BaseInfo {

    public String followers_count;
    public String friends_count;
    public String location;
}
