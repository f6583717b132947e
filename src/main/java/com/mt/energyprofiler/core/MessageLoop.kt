/*
 * Runs a named looper thread whose handler turns Event codes into calls on PerfSightImpl.instance,
 * so these actions run one at a time on this thread.
 */
package com.mt.energyprofiler.core

import android.os.Handler
import android.os.HandlerThread
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

class MessageLoop(name: String) : HandlerThread(name) {

    companion object {
        /**
         * Shared by all instances; each start() replaces it with a new two-thread pool.
         */
        var scheduler: ScheduledExecutorService? = null
    }

    var handler: Handler? = null
        private set

    var isQuit = false
        private set

    override fun start() {
        super.start()
        scheduler = Executors.newScheduledThreadPool(2)

        // Created only after super.start(), once the thread's looper exists; handler stays null
        // before start() is called.
        handler = Handler(looper) { msg ->
            when (msg.what) {
                Event.INIT -> {
                    PerfSightImpl.instance.handleConfigUpdate()
                    // Returning false lets the message also reach Handler.handleMessage; true
                    // marks it consumed.
                    return@Handler false
                }
                Event.START -> {
                    PerfSightImpl.instance.handleStart(msg)
                    return@Handler true
                }
                Event.STOP -> {
                    PerfSightImpl.instance.handleStop(msg)
                    return@Handler true
                }
                Event.UPLOAD -> {
                    PerfSightImpl.instance.handleUpload(msg)
                    return@Handler true
                }
                Event.UPDATE_HEADER -> {
                    PerfSightImpl.instance.handleUpdateHeaders(msg)
                    return@Handler true
                }
                Event.QUIT -> {
                    PerfSightImpl.instance.handleQuit()
                    return@Handler true
                }
                else -> {
                    return@Handler false
                }
            }
        }

    }

    override fun quitSafely(): Boolean {
        // Set before quitting, so isQuit already reads true while messages queued earlier are
        // still being handled.
        isQuit = true
        return super.quitSafely()

    }

}
