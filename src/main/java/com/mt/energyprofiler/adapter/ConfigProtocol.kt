/*
 * Wraps a config JSON string as a JSONObject that keeps the original text.
 */
package com.mt.energyprofiler.adapter

import org.json.JSONObject

class ConfigProtocol(private val content: String) : JSONObject(content) {

    /**
     * Returns the text as it was given, not a reserialization.
     */
    override fun toString(): String {
        return content
    }

    fun checkValid(): Boolean {
        return has("min_version") && has("preference") && has("agent") && has("scene")
    }
}
