/*
 * A KVStore that is backed by the preferences file "kv_advert".
 */
package com.cyvatro.ipc;

import android.content.Context;

/**
 * The provider's store of advert data ("advert").
 */
class AdvertStore extends KVStore {
    AdvertStore(Context context) {
        super(context, "kv_advert");
    }
}
