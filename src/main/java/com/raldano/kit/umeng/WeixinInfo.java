/*
 * Weixin profile holder; login copies openid and country from map keys of the same names.
 */
package com.raldano.kit.umeng;

public class WeixinInfo extends BaseInfo {
    public String country;
    public String openid;

}
