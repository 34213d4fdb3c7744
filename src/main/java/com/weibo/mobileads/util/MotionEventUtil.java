/*
 * Reads multi-touch constants and per-pointer coordinates from MotionEvent through reflection
 * instead of referring to those members directly. The nested class resolves the three constants
 * once in a static block and falls back to fixed values if any lookup fails. Its getters return -1
 * when the reflective call fails.
 */
package com.weibo.mobileads.util;

import android.view.MotionEvent;

public class MotionEventUtil
{
    private static ReflectUtil reflector = new ReflectUtil();

    public static class MotionEventCompat
    {
        private static ReflectUtil reflector = new ReflectUtil();

        public static int          actionPointerDown, actionPointerUp, actionMask;

        /**
         * Runs once, on first use of MotionEventCompat. One failed lookup resets all three values:
         * actionMask to 0xff and both pointer actions to -1.
         */
        static
        {
            try
            {
                actionPointerDown = (Integer) reflector.getStaticField(MotionEvent.class.getName(), "ACTION_POINTER_DOWN");
                actionPointerUp = (Integer) reflector.getStaticField(MotionEvent.class.getName(), "ACTION_POINTER_UP");
                actionMask = (Integer) reflector.getStaticField(MotionEvent.class.getName(), "ACTION_MASK");
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                actionPointerDown = -1;
                actionPointerUp = -1;
                actionMask = 0xff;
            }
        }

        public static float getX(MotionEvent event, int pointerIndex)
        {
            Object result = reflector.invokeMethod(event, "getX", new Class[] { int.class }, new Object[] { pointerIndex });
            // invokeMethod returns null on any reflective failure, which becomes -1 here.
            return result != null ? (Float) result : -1;
        }

        public static float getY(MotionEvent event, int pointerIndex)
        {
            Float result = (Float) reflector.invokeMethod(event, "getY", new Class[] { int.class }, new Object[] { pointerIndex });
            return result != null ? result : -1;
        }
    }
}
