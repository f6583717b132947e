/*
 * Declares the profiler's lifecycle: initialize with a config, start and stop named scenes with
 * optional string or JSON tags, and quit. It also exposes the device id, app id and config, and
 * lets the request header be updated.
 */
package com.mt.energyprofiler

import org.json.JSONObject

interface IPerfSight {
    /**
     * PerfSight 初始化
     */
    fun init(config: PerfSightConfig)
    /**
     * 开启
     */
    fun start(scene: String)

    fun start(scene: String, tags: String?)

    fun start(scene: String, tags: JSONObject?)

    /**
     * 停止
     */
    fun stop(scene: String)

    fun quit()

    fun getDeviceId(): String

    fun getAppId(): String

    fun getConfig(): PerfSightConfig?

    fun updateHeader(header: JSONObject)
}
