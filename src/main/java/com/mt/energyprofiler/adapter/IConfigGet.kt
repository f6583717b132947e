/*
 * Contract for obtaining a ConfigProtocol through a single request call.
 */
package com.mt.energyprofiler.adapter

interface IConfigGet {

    fun request(): ConfigProtocol
}
