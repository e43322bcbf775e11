package com.umeng.socialize;

/**
 * Stand-in for Umeng share's Config (com.umeng.socialize; share and sign-in services are not rebuilt):
 * the switch the app sets.
 */
public class Config {
    public static boolean isJumptoAppStore = false;
}
