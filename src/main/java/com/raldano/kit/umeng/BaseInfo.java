/*
 * Mutable holder for the profile fields that UmengUtils.login copies from the platform's string
 * map. Every field stays a String, so tokens, expiry and gender arrive unparsed, and a missing map
 * key leaves its field null.
 */
package com.raldano.kit.umeng;

public class BaseInfo {

    public String accessToken;
    public String uid;
    public String refreshtoken;
    public String expiration;
    public String gender;
    public String iconurl;
    public String city;
    public String province;
    public String name;

    @Override
    public String toString() {
        // Prints all nine fields, including both tokens, with null fields shown as the word null.
        return "BaseInfo{" +
                "accessToken='" + accessToken + '\'' +
                ", uid='" + uid + '\'' +
                ", refreshtoken='" + refreshtoken + '\'' +
                ", expiration='" + expiration + '\'' +
                ", gender='" + gender + '\'' +
                ", iconurl='" + iconurl + '\'' +
                ", city='" + city + '\'' +
                ", province='" + province + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
