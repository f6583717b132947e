/*
 * Both methods find a public method, inherited ones included, by name and exact parameter types
 * through getMethod, then invoke it. Lookup and invocation failures propagate to the caller as
 * reflection's checked exceptions.
 */
package com.privotix.unityplugin;

import java.lang.reflect.Method;

// Calls a method by name, for SDKs that may be absent from the build.
public class Reflection
{
    public static Object invokeStaticMethod(String className, String methodName, Class<?>[] paramTypes, Object... args) throws Exception
    {
        Method method = Class.forName(className).getMethod(methodName, paramTypes);
        // Method.invoke takes a null receiver for a static method.
        return method.invoke(null, args);
    }

    public static Object invokeInstanceMethod(Object target, String methodName, Class<?>[] paramTypes, Object... args) throws Exception
    {
        Method method = target.getClass().getMethod(methodName, paramTypes);
        return method.invoke(target, args);
    }
}
