package com.mt.energyprofiler.core

import org.json.JSONObject

/**
 * Copies every key of obj into this, overwriting existing ones. A null obj is a no-op. Returns
 * this.
 */
fun JSONObject.merge(obj: JSONObject?): JSONObject {
    if (obj != null) {
        val keys = obj.keys()
        if (keys != null) {
            while (keys.hasNext()) {
                val k = keys.next()
                put(k, obj.get(k))
            }
        }
    }
    return this
}
