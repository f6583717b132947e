/*
 * Contract of four methods that each take one string and return nothing.
 */
package com.mt.energyprofiler.adapter

interface ILogger {

    fun v(content: String)

    fun w(content: String)

    fun d(content: String)

    fun e(content: String)
}
