/*
 * Entry points for outside triggers that update state in PreferenceUtil. When the push service is
 * enabled, they post a DelayedServiceStarter on a shared Handler with command 605, 618 or 620. The
 * service starts after a random delay of one to three seconds, not at once.
 */
package com.sina.push.connection;

import android.content.Context;
import android.os.Handler;

import com.sina.push.utils.LogUtil;
import com.sina.push.utils.PreferenceUtil;

public class ServiceStarter {
    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that first loads
     * this class. Every delayed start runs on that thread.
     */
    private static Handler handler=new Handler();
    public static void startServiceDelayed(Context context, int command,int delay) {
        handler.postDelayed(new DelayedServiceStarter(context, command),computeDelay(delay));
    }

    /**
     * The argument only chooses the log line: 0 for network, 1 for screen, anything else for boot.
     * The delay is 1000 + random()*2000 truncated to long, so it falls in 1000..2999 ms. For
     * example, random() of 0.5 gives 2000 ms.
     */
    private static long computeDelay(int delay){
        long ret =(long)(1000+Math.random() * 2000);
        if(delay == 0)
        LogUtil.info("Network changed, start service and ckeck socket after: " + ret + "ms,current time"+System.currentTimeMillis());
        else if(delay == 1)
        LogUtil.info("Screen changed, start service and ckeck socket after: " + ret + "ms,current time"+System.currentTimeMillis());
        else
        LogUtil.info("boot complete, start service and ckeck socket after: " + ret + "ms,current time"+System.currentTimeMillis());
        return ret;
    }

    public static void startServiceIfEnabled(Context context){
        if(PreferenceUtil.getInstance(context).isPushServiceEnabled()){
            startServiceDelayed(context, 605,1);
        }
    }

    public static void startServiceOnBoot(Context context){
        if(PreferenceUtil.getInstance(context).isPushServiceEnabled()){
            startServiceDelayed(context, 618,1);
        }
    }

    /**
     * Records the screen state only in the MPS log. Unlike the other entry points, it never
     * schedules a service start.
     */
    public static void setScreenState(Context context,boolean isScreenOn){
        if(isScreenOn){
            PreferenceUtil.getInstance(context).getMPSLog().markChargeOn();
        }
        else{
            PreferenceUtil.getInstance(context).getMPSLog().markChargeOff();
        }

    }

    /**
     * The log mark, the timestamp and the stored background flag are all written before the start
     * with command 620 is scheduled. The start is scheduled only if the push service is enabled.
     */
    public static void setBackgroundState(Context context,boolean isBackground){
        if(isBackground){
            PreferenceUtil.getInstance(context).getMPSLog().markToBackground();
            PreferenceUtil.getInstance(context).setLastToBackTime(System.currentTimeMillis());
        }
        else{
            PreferenceUtil.getInstance(context).getMPSLog().markToForeground();
            PreferenceUtil.getInstance(context).setLastToForthTime(System.currentTimeMillis());
        }
        PreferenceUtil.getInstance(context).setBackground(isBackground);
        if(PreferenceUtil.getInstance(context).isPushServiceEnabled()){
            startServiceDelayed(context, 620, 1);
        }
    }

}
