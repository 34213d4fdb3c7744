/*
 * Wraps Java reflection to read a public static field by class name and to call a public method by
 * name. getStaticField lets every failure propagate to the caller. invokeMethod prints reflective
 * errors and returns null, so a null result can mean either a failure or a method that returned
 * null.
 */
package com.weibo.mobileads.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil
{
    public Object getStaticField(String className, String field) throws Exception
    {
        Class<?> cls = Class.forName(className);
        return cls.getField(field).get(cls);
    }

    public Object invokeMethod(Object object, String method, Class<?>[] params, Object[] args)
    {
        try
        {
            // getMethod finds only public methods, inherited ones included, and params must match
            // the declared parameter types exactly.
            Method m = object.getClass().getMethod(method, params);
            return m.invoke(object, args);
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
