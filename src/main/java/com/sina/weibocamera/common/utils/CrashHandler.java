/*
 * Catches uncaught exceptions across the process and turns each stack trace into a CrashInfo
 * record. The record is appended to a JSON array stored in preferences under KEY_CRASH_LOG, where
 * it waits to be uploaded. The handler then notifies the analytics agent, passes the exception to
 * the handler that was the default when this class loaded, and finally kills its own process.
 * setCustomCrashHandler must be called to install it.
 */
package com.sina.weibocamera.common.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.manager.LoginManager;
import com.sina.weibocamera.common.model.entity.CrashInfo;
import com.sina.weibocamera.common.utils.json.JsonUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    /**
     * Created eagerly, so the constructor captures the default handler that exists when this class
     * is first touched, not the one present when setCustomCrashHandler runs.
     */
    private static CrashHandler mInstance = new CrashHandler();
    private Context mContext;

    public static CrashHandler getInstance() {
        return mInstance;
    }

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
        this.mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * Because the previous handler was captured in the constructor, calling this more than once
     * does not make the handler delegate to itself.
     */
    public void setCustomCrashHandler(Context context) {
        this.mContext = context.getApplicationContext();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * printStackTrace writes the full trace, including causes, into the StringWriter. Closing the
     * PrintWriter flushes it before the text is logged and returned.
     */
    private String obtainExceptionInfo(Throwable throwable) {
        StringWriter mStringWriter = new StringWriter();
        PrintWriter mPrintWriter = new PrintWriter(mStringWriter);
        throwable.printStackTrace(mPrintWriter);
        mPrintWriter.close();
        Logger.e(TAG, mStringWriter.toString());
        return mStringWriter.toString();
    }

    /**
     * Newlines and tabs are removed so the trace is stored as one line. If nothing is left, null
     * is returned. The time uses "yy-MM-dd HH:mm:ss" on the current clock, and the platform is the
     * device model plus "_" plus the SDK level, such as "<model>_30".
     */
    private CrashInfo getCrashString(String content) {
        content = content.replace("\n", "");
        content = content.replace("\t", "");
        CrashInfo info = null;
        if(!TextUtils.isEmpty(content)) {
            info = new CrashInfo();
            info.uid = LoginManager.getUserId();
            info.from = Constants.FROM;
            Date mDate = new Date();
            SimpleDateFormat mFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
            String mDateString = mFormat.format(mDate);
            info.time = mDateString;
            info.content = content;
            info.platform = Build.MODEL+"_"+Build.VERSION.SDK_INT;
        }
        return info;
    }

    /**
     * Rebuilds the whole stored array: earlier records are parsed back into CrashInfo, null
     * conversions are dropped, and the new record is appended before everything is serialised
     * again. If the stored text is not a JSON array, the earlier records are lost and only the new
     * one is written. With an empty crashString nothing is read and "[]" is written.
     */
    private void saveCrashToUpload(String crashString) {
        List<CrashInfo> crashInfoList = new ArrayList<>();
        if(!TextUtils.isEmpty(crashString)) {
            String log = PreferenceUtil.getString(Constants.KEY_CRASH_LOG, "");
            if(!TextUtils.isEmpty(log)) {
                try {
                    JSONArray array = new JSONArray(log);
                    JSONObject object = null;
                    for(int i=0; i<array.length(); i++) {
                        object = array.optJSONObject(i);
                        CrashInfo info = JsonUtil.convert(object.toString(), CrashInfo.class);
                        if(info != null) {
                            crashInfoList.add(info);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if(!TextUtils.isEmpty(crashString)) {
            crashInfoList.add(getCrashString(crashString));
        }
        JSONArray jsonArray = new JSONArray();
        for(CrashInfo info : crashInfoList) {
            jsonArray.put(JsonUtil.reconvert(info));
        }
        PreferenceUtil.setString(Constants.KEY_CRASH_LOG, jsonArray.toString());
    }

    @Override
    public void uncaughtException(Thread thread, final Throwable throwable) {
        String info = obtainExceptionInfo(throwable);
        // The report is saved and the kill recorded before delegating, because the default handler
        // may end the process before any later line runs.
        saveCrashToUpload(info);
        MobclickAgent.onKillProcess(BaseApplication.gContext);
        // Skipped when no default existed; the explicit kill below then ends the process.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, throwable);
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
