/*
 * Contract for hooks given a context, lifecycle calls and each sample map, plus a description and
 * an open flag.
 */
package com.mt.energyprofiler.adapter

import android.content.Context
import android.util.ArrayMap

interface IAgentPlugin {

    fun onInit(context: Context)

    fun onStart()

    fun onSampleData(data: ArrayMap<String, Double>)

    fun onStop()

    fun getDesc(): String

    fun isOpen(): Boolean
}
