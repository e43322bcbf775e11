/*
 * QQ profile holder; login copies the extra field from the map key of the same name.
 */
package com.raldano.kit.umeng;

public class QQInfo extends BaseInfo {

    public String is_yellow_year_vip;

}
