/*
 * Sends all log calls through one replaceable ILogger, by default DefaultLogger. Each call's
 * strings are joined with ", " into one message.
 */
package com.mt.energyprofiler.core

import com.mt.energyprofiler.adapter.ILogger
import com.mt.energyprofiler.impl.DefaultLogger

object Logger {

    private var logger: ILogger = DefaultLogger()

    fun d(vararg args: String) {
        logger.d(args.joinToString())
    }

    fun e(vararg args: String) {
        logger.e(args.joinToString())
    }

    fun w(vararg args: String) {
        logger.w(args.joinToString())
    }

    fun v(vararg args: String) {
        logger.v(args.joinToString())
    }

    /**
     * Swaps the sink for every later call from any caller.
     */
    fun set(impl: ILogger) {
        logger = impl
    }

}
