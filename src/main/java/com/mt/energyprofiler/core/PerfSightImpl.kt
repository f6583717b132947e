/*
 * Runs a singleton profiler that starts and stops named measurement scenes on a background message
 * loop and uploads their results with device headers. Public calls only post Event messages to the
 * loop's handler, and they are dropped while no loop exists or it has quit; the handle methods
 * then read those messages' payloads. A START picks the first configured sample entry whose header
 * filter and device-id range match, builds agent delegates from scene and global config, and
 * records the scene by name. STOP ends the scene, Scene posts an UPLOAD, and handleUpload adds
 * monitor params before passing headers and result to the monitor.
 */
package com.mt.energyprofiler.core

import android.os.Build
import android.os.Bundle
import android.os.Message
import android.os.SystemClock
import android.text.TextUtils

import com.mt.energyprofiler.PerfSight
import com.mt.energyprofiler.PerfSightConfig
import com.mt.energyprofiler.status.Display

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONArray
import org.json.JSONObject

class PerfSightImpl private constructor() : PerfSight() {

    /**
     * Guards init so that only the first main-process call sets up config, loop and plugins.
     */
    private val initialized = AtomicBoolean(false)
    private var config: PerfSightConfig? = null
    /**
     * Set once in init when agent plugins are configured; startScene attaches a plugin to an agent
     * only when this is true.
     */
    private var hasPlugin = false

    /**
     * Filled by fetchInternalHeaders after a successful config update and extended by
     * handleUpdateHeaders; checkSampleAndFilter matches against it and every upload sends it.
     */
    private val headers = JSONObject()//通用附加信息，从配置中心获取
    /**
     * Running scenes keyed by name; there is at most one scene per name, so a repeated start is
     * ignored until stop removes it.
     */
    private val sceneList: MutableMap<String, Scene> = ConcurrentHashMap()

    var loop: MessageLoop? = null
        private set

    companion object {
        private const val TAG = "PerfSightImpl"
        val instance: PerfSightImpl = PerfSightImpl()
    }

    override fun init(config: PerfSightConfig) {
        // Non-main processes and any call after the first do nothing, so a second config is never
        // applied.
        if (config.mainProcess && initialized.compareAndSet(false, true)) {
            this.config = config
            config.logger?.let {
                Logger.set(it)
            }
            config.cache?.let {
                Cache.set(it)
            }

            // The loop must exist before INIT is queued, and every public call checks it through
            // checkQuit.
            loop = MessageLoop("perfSight-loop").apply {
                start()
            }
            // INIT: config update
            loop?.handler?.sendEmptyMessage(Event.INIT)

            config.agentPlugins?.let {
                hasPlugin = true
                // Plugins are initialised on the calling thread, right after INIT is queued and
                // possibly before it is handled.
                it.forEach { (k, _) ->
                    it[k]?.onInit(ContextProvider.get())
                }
            }
        }
    }

    private fun fetchInternalHeaders() {//不能从配置中心拿到的数据，获取一下放到头部

        with(headers) {
            put("app_v", getAppVersion())
            put("app_lv", config?.updateVersion)
            put("app_name", config?.appName)
            put("channel", config?.channel)
            put("region", config?.serverRegion)
            put("device", Build.MODEL)
            put("brand", Build.BRAND)
            put("os_p", "android")
            put("os_v", Build.VERSION.RELEASE)
            put("os_v_int", Build.VERSION.SDK_INT)
            put("app_id", config?.appId)
            put("graphic", config?.graphicLevel)
            put("is_simu", config?.isEmulator)
            put("multi_refresh_rate", Display.supportMultipleRefreshRate())
            // Configured headers are merged last, so a key there overwrites the built-in value of
            // the same key, e.g. a configured channel replaces config.channel.
            config?.headers?.let {
                merge(it)
            }
        }
    }

    private fun getAppVersion(): String {
        // Any failure, or a missing context or package info, yields an empty version string.
        return try {
            val context = ContextProvider.get()
            context?.packageManager
                ?.getPackageInfo(context.packageName, 0)?.versionName.orEmpty()
        } catch (t: Throwable) {
            ""
        }
    }

    override fun start(scene: String) {
        if (checkQuit()) return
        loop?.handler?.obtainMessage()?.run {
            what = Event.START
            obj = scene
            sendToTarget()
        }
    }

    /**
     * Tags travel as JSON text in the message bundle under _start_tags; null tags fall back to the
     * plain start.
     */
    override fun start(scene: String, tags: JSONObject?) {
        if (checkQuit()) return
        if (tags != null) {
            val bundle = Bundle().apply {
                putString("_start_tags", tags.toString())
            }
            loop?.handler?.obtainMessage()?.run {
                what = Event.START
                obj = scene
                data = bundle
                sendToTarget()
            }
        } else {
            start(scene)
        }
    }

    override fun start(scene: String, tags: String?) {
        // Empty or null text goes through the plain start; otherwise the text is passed unparsed,
        // and handleStart parses it later, logging and ignoring it if it is not valid JSON.
        if (TextUtils.isEmpty(tags)) {
            start(scene)
        } else {
            if (checkQuit()) return
            val bundle = Bundle().apply {
                putString("_start_tags", tags)
            }
            loop?.handler?.obtainMessage()?.run {
                what = Event.START
                obj = scene
                data = bundle
                sendToTarget()
            }
        }
    }

    override fun stop(scene: String) {
        if (checkQuit()) return
        loop?.handler?.apply {
            val msg = obtainMessage()
            msg.what = Event.STOP
            msg.obj = scene
            sendMessage(msg)
        }
    }

    override fun getAppId(): String {
        return config?.appId ?: ""
    }

    override fun getDeviceId(): String {
        return config?.deviceId ?: ""
    }

    override fun quit() {
        if (checkQuit()) return
        loop?.quitSafely()
    }

    override fun updateHeader(header: JSONObject) {
        if (checkQuit()) return
        loop?.handler?.obtainMessage()?.run {
            what = Event.UPDATE_HEADER
            obj = header
            sendToTarget()
        }
    }

    /**
     * True when init never created a loop or the loop reports it has quit, so calls made before
     * init are dropped.
     */
    private fun checkQuit(): Boolean {
        return loop?.isQuit != false
    }

    override fun getConfig(): PerfSightConfig? {
        return config
    }

    /**
     * A failed config update posts QUIT, which ends the loop; only a successful one fills the
     * headers that sample filters compare against.
     */
    fun handleConfigUpdate() {
        if (!ConfigStore.update()) {
            loop?.handler?.sendEmptyMessage(Event.QUIT)
        } else {
            fetchInternalHeaders()
        }
    }

    fun handleStop(msg: Message) {
        // An unknown or already stopped name is ignored. end() runs before removal and posts the
        // result as an UPLOAD message.
        val scene = msg.obj as String
        val s = sceneList[scene]
        if (s != null) {
            s.end()
            sceneList.remove(scene)
        }
    }

    /**
     * Tries the scene's sample entries in order and starts a scene for the first entry that passes
     * checkSampleAndFilter, then stops. An entry that is not an object is skipped, and one that
     * throws is logged so the next one is tried. With no entries for the name, nothing starts.
     */
    fun handleStart(msg: Message) {
        val name = msg.obj as String
        if (sceneList.containsKey(name)) {
            //重复开启相同的scene
            return
        }
        val scenes = ConfigStore.scenes
        val samples = scenes?.get(name)
        val t1 = SystemClock.uptimeMillis()
        if (samples != null) {
            val count = samples.length()
            if (count > 0) {
                for (i in 0 until count) {
                    try {
                        val item = samples.get(i) as JSONObject? ?: continue
                        val filter = item.optJSONObject("filter")
                        val sample = item.optString("sample")
                        if (checkSampleAndFilter(filter, sample)) {
                            val sc = Scene(name, sample)
                            if (msg.data != null) {
                                // Start tags are applied before the entry's own tag map, so a key
                                // in both ends with the entry's value, e.g. start tag {"page":"a"}
                                // and entry tag {"page":"b"} give page b.
                                val tags = msg.data.getString("_start_tags") ?: ""
                                if (!TextUtils.isEmpty(tags)) {
                                    try {
                                        sc.putTag(JSONObject(tags))
                                    } catch (t: Throwable) {
                                        Logger.e(TAG, "get start params failed, $t")
                                        t.printStackTrace()
                                    }
                                }
                            }

                            item.optJSONObject("tag")?.let { tag ->
                                tag.keys()?.let { keys ->
                                    while (keys.hasNext()) {
                                        val k = keys.next()
                                        val v = tag.optString(k)
                                        sc.putTag(k, v)
                                    }
                                }
                            }

                            startScene(sc, item)
                            Logger.d(
                                TAG,
                                "start scene cost ${SystemClock.uptimeMillis() - t1}"
                            )
                            break
                        }
                    } catch (t: Throwable) {
                        Logger.e(TAG, "check scene array item failed, $t")
                    }
                }
            }
        }

    }

    /**
     * Builds one AgentDelegate per agent key in the entry's agent object, skipping keys that have
     * no class in config.agents or no object config; the scene is started and registered even with
     * zero agents.
     */
    private fun startScene(scene: Scene, sceneItem: JSONObject?) {
        Logger.d(TAG, "start scene ${scene.name}")
        val agents = sceneItem?.optJSONObject("agent")
        if (agents != null) {
            val keys = agents.keys()
            if (keys != null) {
                while (keys.hasNext()) {
                    val k = keys.next()
                    val agentConfigOnScene = agents.optJSONObject(k)
                    val clazz = config?.agents?.get(k)
                    // A new agent instance is created reflectively for each started scene.
                    val agent = clazz?.newInstance()
                    if (agent != null && agentConfigOnScene != null) {
                        val interval = getAgentConfigInt(k, agentConfigOnScene, "interval")
                        val type = getAgentConfigInt(k, agentConfigOnScene, "type")
                        val detail = getAgentConfigInt(k, agentConfigOnScene, "detail")
                        val ad = AgentDelegate(agent, interval, type, detail)
                        if (hasPlugin) {
                            ad.plugin = config?.agentPlugins?.get(k)
                        }
                        scene.agents.add(ad)
                    }
                }
            }
        }
        scene.start()
        sceneList[scene.name] = scene
        Logger.d(TAG, "start scene ${scene.name} success with ${scene.agents.size} agents")
    }

    /**
     * A scene value of zero counts as unset and falls back to the global agent config, which is
     * also 0 when absent; e.g. scene interval 0 with global interval 1000 gives 1000.
     */
    private fun getAgentConfigInt(
        agent: String,
        agentConfigOnScene: JSONObject,
        property: String
    ): Int {
        var value = agentConfigOnScene.optInt(property)
        if (value == 0) {
            //如果场景里没有这个配置，到全局配置的对应agent中取一下
            value = ConfigStore.agents?.get(agent)?.optInt(property) ?: 0
        }
        return value
    }

    /**
     * Every filter key that is present in headers with a String value must match; other keys are
     * ignored. Then the sample must be * or a range a-b&m: with m 100, getDigit gives 2, the last
     * two deviceId characters are read as a number, and 0-49&100 passes for a deviceId ending in
     * 37. An empty sample or deviceId, or any parse failure, gives false.
     */
    private fun checkSampleAndFilter(filter: JSONObject?, sample: String): Boolean {
        if (filter != null) {
            val keys = filter.keys()
            if (keys != null) {
                while (keys.hasNext()) {
                    val k = keys.next()
                    if (headers.has(k)) {
                        val v = headers.get(k)
                        if (v is String) {
                            if (!filterMatch(v, filter.optJSONArray(k))) {
                                return false
                            }
                        }
                    }
                }
            }
        }

        try {
            if (TextUtils.isEmpty(sample)) return false
            if (sample == "*") return true
            val deviceId = getDeviceId()
            if (!TextUtils.isEmpty(deviceId)) {
                val sampleArray = sample.split("&")
                val smallBig = sampleArray[0].split("-")
                val small = smallBig[0].toInt()
                val big = smallBig[1].toInt()
                //deviceId末尾几位的值
                val digit = sampleArray[1].toInt().getDigit()//几位数
                val tail = deviceId.substring(deviceId.length - digit).toInt()
                if (small <= tail && tail <= big) {
                    return true
                }
            }
        } catch (t: Throwable) {
            Logger.e(TAG, "check sample failed $sample")
        }

        return false
    }

    /**
     * Counts divisions by 10 until the value is at most 1, e.g. 1000 gives 3, 10 gives 1, and 1 or
     * less gives 0.
     */
    private fun Int.getDigit(): Int {//获取位数
        var i = this
        var result = 0
        while (i > 1) {
            i /= 10
            result++
        }
        return result
    }

    /**
     * Tests whether the header text occurs anywhere in the array's JSON text, e.g. "vivo" against
     * ["vivo","oppo"] is true; a null array is rendered as null.
     */
    private fun filterMatch(header: String, filterContent: JSONArray?): Boolean {
        return filterContent.toString().contains(header)
    }

    /**
     * Without a monitor nothing is uploaded. Extra params from the monitor are written into the
     * result's params object, which is created when Scene had no tags, and they overwrite tags
     * with the same key.
     */
    fun handleUpload(msg: Message) {
        val finalResult = msg.obj as JSONObject
        config?.monitor?.let { monitor ->
            monitor.getParamsBeforeUpload()?.let { addons ->
                val newParams = finalResult.optJSONObject("params") ?: JSONObject().apply {
                    finalResult.put("params", this)
                }
                addons.keys().forEach { k ->
                    newParams.put(k, addons.get(k))
                }
            }
            monitor.upload(headers, finalResult)
            Logger.d(TAG, "uploaded: $finalResult")
        }
    }

    fun handleQuit() {
        loop?.quitSafely()
    }

    /**
     * Merged keys overwrite existing ones and affect later filter checks and every later upload.
     */
    fun handleUpdateHeaders(msg: Message) {
        val h = msg.obj as JSONObject
        headers.merge(h)
    }
}
