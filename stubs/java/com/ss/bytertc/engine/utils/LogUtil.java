/*
 * Stand-in for the ByteRTC game voice engine's log levels (the engine is absent here).
 */
package com.ss.bytertc.engine.utils;

public class LogUtil {
    public enum LogLevel { VERBOSE, DEBUG, INFO, WARN, ERROR }
}
