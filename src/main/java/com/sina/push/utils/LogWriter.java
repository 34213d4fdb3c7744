/*
 * Turns ReportRecord data into JSON reports, writes them as text files under a uid-specific folder
 * on external storage, and forwards them to a logging helper that is looked up by reflection. The
 * public report methods do not do file work themselves. They queue task objects, which receive
 * this writer, on one static single-thread executor, so those tasks run one at a time in the order
 * they were queued. resolveLogFile returns null when file logging must be skipped: no SD card, no
 * uid, folder over 3 MB, or missing appid/gdid/uid. The performance methods run on the caller's
 * thread and call the helper only for special app ids.
 */
package com.sina.push.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogWriter {

	private static boolean sendingEnabled = false;
	private static boolean firstRun = true;
	/**
	 * Static and single-threaded, so tasks from saveReport, sendReport, flushPending and
	 * resetReport never overlap in this process, even across instances.
	 */
	private static ExecutorService executor = Executors.newSingleThreadExecutor();
	Object lockObject = new Object();

	private PreferenceUtil preferences;
	private Context context;
	private static LogWriter instance;

	private LogWriter(Context context) {
		this.context = context;
		preferences = PreferenceUtil.getInstance(this.context);
	}

	/**
	 * Creates the singleton lazily under the class lock; the context from the first call is kept,
	 * and contexts passed later are ignored.
	 */
	public static synchronized LogWriter getInstance(Context mContext) {
		if (instance == null) {
			instance = new LogWriter(mContext);
		}
		return instance;
	}

	/**
	 * A uid of zero or below gives null, which turns off file logging. Otherwise the uid's decimal
	 * text goes through DigestUtil.digest to form a relative folder such as
	 * "/sina/weibo/.log/<digest>/".
	 */
	private String buildUidLogPath() {
		if (preferences.getUid() > 0L) {
			return "/sina/weibo/.log/" + DigestUtil.digest(String.valueOf(preferences.getUid())) + "/";
		}
		return null;
	}

	/**
	 * Prefixes the uid folder with the external storage root; it returns null, never a bare root,
	 * when there is no uid.
	 */
	private String getLogDir() {
		String logDir = null;
		final String uidLogPath = buildUidLogPath();
		if (uidLogPath != null) {
			logDir = Environment.getExternalStorageDirectory().toString() + uidLogPath;
		}
		LogUtil.info("logDir  =  " + logDir);
		return logDir;
	}

	/**
	 * Returns at once; the record is handled later on the executor thread.
	 */
	public void saveReport(final ReportRecord record) {
		executor.execute(new AppendCacheTask(this, record));
	}

	@SuppressWarnings("resource")
	final File getLogFile() {
		return resolveLogFile(false);
	}

	/**
	 * Returns the main log or the temp log in the uid folder, or null. A missing folder is created
	 * before the size and parameter checks, so it can be left behind even when null is returned.
	 * Neither file is created here.
	 */
	File resolveLogFile(final boolean isTempLog) {
		File f = null;
		try {
			// TextUtils.isEmpty also catches the null that getLogDir returns when there is no uid.
			if (!PushUtils.isSdCardAvailable() || TextUtils.isEmpty(getLogDir())) {
				return f;
			}
			File logDir = null;
			try {
				logDir = new File(getLogDir());
			} catch (Exception exc) {
				exc.printStackTrace();
				return f;
			}
			if (!logDir.exists()) {
				boolean result = logDir.mkdirs();
				LogUtil.warning("logDir 不存在 ，新建 result =  " + result);
			}
			// The limit is 1024*1024*3 = 3,145,728 bytes and is measured over the whole folder, so
			// the main and temp logs share it.
			if (PushUtils.getFolderSize(logDir) > 1024 * 1024 * 3) {
				LogUtil.warning("logFile overload!");
				return f;
			}

			// A uid of zero is rejected here; a negative uid has already been stopped by getLogDir
			// returning null.
			if ((preferences.getAppid() == null) || (TextUtils.isEmpty(preferences.getGdid())) || (preferences.getUid() == 0L)) {
				LogUtil.warning("Parameter missing, can't write log!");
				return f;
			}

			File logFile = new File(logDir, "mps_push_log.txt");
			File templogFile = new File(logDir, "mps_push_temp_log.txt");
			LogUtil.verbose("Prepare logFile: " + logFile.getAbsolutePath() + File.separator + logFile.getName());
			LogUtil.verbose("Prepare templogFile: " + templogFile.getAbsolutePath() + File.separator + templogFile.getName());

			f = isTempLog ? templogFile : logFile;

		} catch (Exception exc) {
			exc.printStackTrace();
		}
		return f;
	}

	public void sendReport(ReportRecord record) {
		executor.execute(new OverwriteCacheTask(this, record));
	}

	public void flushPending() {
		executor.execute(new LoadCacheTask(this));
	}

	public void resetReport(final ReportRecord record) {
		executor.execute(new CommitCacheTask(this, record));
		LogUtil.debug("结束reset方法");
	}

	/**
	 * Empties the temp log while holding an exclusive FileLock from its channel; lock() blocks
	 * until no other holder remains. Opening with append false already truncates the file. Does
	 * nothing when resolveLogFile returns null.
	 */
	final void rotateLogFile() {
		FileLock lock = null;
		FileOutputStream fo = null;
		final File f = resolveLogFile(true);
		if (f != null) {
			try {
				fo = new FileOutputStream(f, false);
				lock = fo.getChannel().lock();
				clearFile(f);
			} catch (Exception exc) {
				exc.printStackTrace();
			} finally {
				if (lock != null)
					try {
						lock.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
				if (fo != null)
					try {
						fo.close();
					} catch (IOException e) {
					}
			}
		}
	}

	/**
	 * Opening for overwrite truncates the file, so f.length() is then 0 and the empty write is
	 * skipped; the file ends empty either way.
	 */
	private void clearFile(File f) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f, false);
			if (f.length() > 0) {
				out.write(("").getBytes("UTF-8"));
			}
			out.flush();

		} catch (java.io.IOException exc) {
			exc.printStackTrace();
		} catch (NumberFormatException exc) {
			exc.printStackTrace();
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Flattens a JSONObject into strings. JSONArray values become Lists, so they print as "[x, y]"
	 * rather than JSON text, and other values use toString. For example {"uid":5,"l":["x","y"]}
	 * gives uid="5" and l="[x, y]". A null object gives an empty map; after a JSONException, the
	 * entries gathered so far are returned.
	 */
	Map<String, String> toStringMap(JSONObject object) {
		Map<String, String> map = new HashMap<String, String>();
		if (object != null) {
			try {
				Iterator<String> keysItr = object.keys();
				while (keysItr.hasNext()) {
					String key = keysItr.next();
					Object value = object.get(key);
					if (value instanceof JSONArray) {
						value = toList((JSONArray) value);
					}
					map.put(key, value.toString());
				}
			} catch (JSONException e) {
				Log.e("MPSLog", "StringToJson", e);
			}
		}
		return map;
	}

	/**
	 * opt(i) reads elements in index order, so the list keeps the array's order.
	 */
	private List<Object> toList(JSONArray array) {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.opt(i));
		}
		return list;
	}

	/**
	 * Calls the static recordSinaPushLog(Map) on WeiboLogHelper by reflection, so the class need
	 * not be present at build time. If the class or method is missing, or the call fails, the
	 * exception is printed and not rethrown.
	 */
	void sendToWeiboLog(Map<String, String> map) {
		try {
			Class c = Class.forName("com.sina.weibo.log.WeiboLogHelper");
			Method m = c.getMethod("recordSinaPushLog", new Class[] { Map.class });
			m.invoke(null, new Object[] { map });
			LogUtil.info("==recordLog Finished");
		} catch (ClassNotFoundException e) {
			LogUtil.error("Class not found");
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			LogUtil.error("no such method as recordLog");
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

	}

	/**
	 * With clearFirst the file is overwritten with one JSON object. Otherwise objects are appended
	 * with a comma between them and no enclosing brackets, e.g. {"a":1},{"a":2}. A null object is
	 * built from the record, which can reset the record's state.
	 */
	void writeToFile(final File f, ReportRecord record, final boolean clearFirst, JSONObject object) {

		FileOutputStream out = null;

		if (object == null) {
			object = buildReport(record);
		}

		final String content = object.toString();
		if (content == null)
			return;

		if (clearFirst) {
			try {
				out = new FileOutputStream(f, false);

				out.write(content.getBytes("UTF-8"));

				out.flush();

				return;
			} catch (java.io.IOException exc) {
				exc.printStackTrace();
				return;
			} catch (NumberFormatException exc) {
				exc.printStackTrace();
				return;
			} finally {
				try {
					if (out != null)
						out.close();
				} catch (IOException e) {
				}
			}

		} else {// 写入本地
			try {
				out = new FileOutputStream(f, true);

				// Appending keeps the existing contents, so the length check puts the comma only
				// between entries and never before the first.
				if (f.length() > 0) {
					out.write((",").getBytes("UTF-8"));
					out.write(content.getBytes("UTF-8"));
				} else {
					out.write(content.getBytes("UTF-8"));
				}
				out.flush();
			} catch (java.io.IOException exc) {
				exc.printStackTrace();
			} catch (NumberFormatException exc) {
				exc.printStackTrace();
			} finally {
				try {
					if (out != null)
						out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Builds the report once and sends it to the helper when the flattened map has entries. It
	 * returns the same object so that it can be passed to writeToFile as object; the record, whose
	 * state a build clears, then needs no second build.
	 */
	JSONObject uploadReport(ReportRecord record) {
		JSONObject object = buildReport(record);
		if (object != null) {
			Map<String, String> map = toStringMap(object);
			if (map != null && map.size() > 0) {
				sendToWeiboLog(map);
			}
		}
		return object;
	}

	private JSONObject buildReport(ReportRecord record) {
		return record.buildReport(context);
	}

	/**
	 * result_code is always "0", and net_time is left out when netTime is -1.
	 */
	public void recordMpsDuration(Context context, long durationTime, long startTime, long netTime) {
		LogUtil.info("recordMPSDurationLog start, UUID =" + preferences.getUUID() + ", DuringTime = " + String.valueOf(durationTime) + ", NetTime = " + String.valueOf(netTime));
		Map<String, String> map = new HashMap<String, String>();
		map.put("result_code", "0");
		map.put("uuid", preferences.getUUID());
		map.put("start_time", String.valueOf(startTime));
		map.put("during_time", String.valueOf(durationTime));
		if (netTime != -1) {
			map.put("net_time", String.valueOf(netTime));
		}
		recordPerformance(context, "type_special", "mps_duration", map);
	}

	public void recordPushDuration(Context context, int orgType, long startTime, long durationTime) {
		LogUtil.info("recordPushDurationLog start, UUID =" + preferences.getUUID() + ", DuringTime = " + String.valueOf(durationTime) + ", OrgType =" + String.valueOf(orgType));
		Map<String, String> map = new HashMap<String, String>();
		map.put("result_code", "0");
		map.put("uuid", preferences.getUUID());
		map.put("start_time", String.valueOf(startTime));
		map.put("during_time", String.valueOf(durationTime));
		map.put("org_type", String.valueOf(orgType));
		recordPerformance(context, "type_special", "process_keep_alive_time", map);
	}

	/**
	 * Does nothing unless PushUtils.isSpecialAppId is true. Otherwise it calls
	 * WeiboLogHelper.recordPerformanceLog(category, action, map) by reflection on the calling
	 * thread, and failures are printed, not thrown.
	 */
	public void recordPerformance(Context context, String category, String action, Map<String, String> map) {
		if (PushUtils.isSpecialAppId(context)) {
			LogUtil.info("recordPerformanceLog start");
			try {
				Class c = Class.forName("com.sina.weibo.log.WeiboLogHelper");
				Method m = c.getMethod("recordPerformanceLog", new Class[] { String.class, String.class, Map.class });
				m.invoke(null, new Object[] { category, action, map });
				LogUtil.info("recordPerformanceLog Finished");
			} catch (ClassNotFoundException e) {
				LogUtil.error("Class not found");
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				LogUtil.error("no such method as recordPerformanceLog");
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}
}
