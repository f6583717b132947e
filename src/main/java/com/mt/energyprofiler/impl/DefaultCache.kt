/*
 * Stores strings and longs in one private SharedPreferences file named by repo. Each call fetches
 * that file again from the context held by ContextProvider. Writes use apply(), so they are saved
 * in the background, but a later read already sees the new value.
 */
package com.mt.energyprofiler.impl

import android.content.Context
import android.content.SharedPreferences

import com.mt.energyprofiler.adapter.ICache
import com.mt.energyprofiler.core.ContextProvider

class DefaultCache : ICache {

    companion object {
        const val repo = "perfSight_config"
    }

    private fun getRepo(): SharedPreferences {
        // The !! throws a NullPointerException when ContextProvider has no context, so every
        // method needs that context set first.
        return ContextProvider.get()?.getSharedPreferences(repo, Context.MODE_PRIVATE)!!
    }

    override fun putString(key: String, data: String) {
        getRepo().edit().putString(key, data).apply()
    }

    override fun getString(key: String, defaultValue: String): String {
        // The elvis turns a null from the platform call into defaultValue, so callers always get a
        // non-null String.
        return getRepo().getString(key, defaultValue) ?: defaultValue
    }

    override fun putLong(key: String, value: Long) {
        getRepo().edit().putLong(key, value).apply()
    }

    override fun getLong(key: String, defaultValue: Long): Long {
        return getRepo().getLong(key, defaultValue)
    }

}
