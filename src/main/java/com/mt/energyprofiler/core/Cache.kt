/*
 * Forwards each ICache call to a replaceable backing store, a DefaultCache until set swaps in
 * another for all later calls.
 */
package com.mt.energyprofiler.core

import com.mt.energyprofiler.adapter.ICache
import com.mt.energyprofiler.impl.DefaultCache

object Cache : ICache {
    private var cache: ICache = DefaultCache()
    override fun putString(key: String, data: String) {
        return cache.putString(key, data)
    }

    override fun getString(key: String, defaultValue: String): String {
        return cache.getString(key, defaultValue)
    }

    override fun putLong(key: String, value: Long) {
        return cache.putLong(key, value)
    }

    override fun getLong(key: String, defaultValue: Long): Long {
        return cache.getLong(key, defaultValue)
    }

    /**
     * Calling set before ConfigStore.update keeps its saved config and time in one store.
     */
    fun set(impl: ICache) {
        cache = impl
    }
}
