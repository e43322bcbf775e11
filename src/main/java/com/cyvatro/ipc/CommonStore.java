/*
 * A KVStore that is backed by the preferences file "kv_common".
 */
package com.cyvatro.ipc;

import android.content.Context;

/**
 * The provider's general store ("common").
 */
class CommonStore extends KVStore {
    CommonStore(Context context) {
        super(context, "kv_common");
    }
}
