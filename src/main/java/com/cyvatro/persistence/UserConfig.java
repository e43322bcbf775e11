/*
 * Marker-kept class whose only method, clearConfig, returns the constant 1.
 */
package com.cyvatro.persistence;

import com.cyvatro.proguard.IKeepClass;

public class UserConfig implements IKeepClass {

    public int clearConfig() {
        return 1;
    }

}
