/*
 * Contract for a string and long key-value store whose reads take a default value.
 */
package com.mt.energyprofiler.adapter

interface ICache {

    fun putString(key: String, data: String)

    fun getString(key: String, defaultValue: String): String

    fun putLong(key: String, value: Long)

    fun getLong(key: String, defaultValue: Long): Long
}
