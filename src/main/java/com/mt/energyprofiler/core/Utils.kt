package com.mt.energyprofiler.core

import org.json.JSONObject

/**
 * Copies every key of other into this, overwriting existing ones. A null other is a no-op. Returns
 * this.
 */
fun JSONObject.merge(other: JSONObject?): JSONObject {
    if (other != null) {
        val keys = other.keys()
        if (keys != null) {
            while (keys.hasNext()) {
                val k = keys.next()
                put(k, other.get(k))
            }
        }
    }
    return this
}
