/*
 * Contract for optional parameters fetched before upload and for uploading a header with data.
 */
package com.mt.energyprofiler.adapter

import org.json.JSONObject

interface IMonitor {

    fun getParamsBeforeUpload(): JSONObject?

    fun upload(header: JSONObject, data: JSONObject)
}
