/*
 * Abstract entry point whose static instance() returns the shared PerfSightImpl instance;
 * @JvmStatic makes it callable from Java.
 */
package com.mt.energyprofiler

import com.mt.energyprofiler.core.PerfSightImpl
import kotlin.jvm.JvmStatic

abstract class PerfSight : IPerfSight {

    companion object {
        @JvmStatic
        fun instance(): PerfSight {
            return PerfSightImpl.instance
        }
    }

}
