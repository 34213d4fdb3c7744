/*
 * Decides whether to ask the user to turn on app notifications and, if they agree, opens a
 * settings screen for this package. checkPermission returns at once when NotifyManager reports
 * notifications enabled. Otherwise a Flowable reads a JSON CheckStatus from preferences, updates
 * it, and emits true only on the call chosen to prompt. The subscriber then shows a dialog whose
 * hint text comes from getTip, and its right button calls jumpSetting. Both helpers branch on
 * Build.MANUFACTURER against the Manufacturer constants, and the CheckStatus under KEY_NEED_CHECK
 * is the only state kept between calls.
 */
package com.sina.weibocamera.manager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.network.request.RxUtil;
import com.sina.weibocamera.common.utils.AppUtil;
import com.sina.weibocamera.common.utils.Logger;
import com.sina.weibocamera.common.utils.PreferenceUtil;
import com.sina.weibocamera.common.utils.json.JsonUtil;
import com.sina.weibocamera.common.view.dialog.SimpleAlertDialog;
import com.sina.weibocamera.manager.push.NotifyManager;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Consumer;

public class NotifyPermissionManager {

    /**
     * Preference key under which the CheckStatus record is stored as a JSON string.
     */
    private static final String KEY_NEED_CHECK = "key_need_check";

    public static void checkPermission(Activity activity) {
        // With notifications already on, no preference is read or written, so the counter does not
        // advance.
        if (NotifyManager.stance.isNotificationEnabled()) {
            return;
        }
        // Each subscription either emits a single true or just completes, so only an emitted true
        // reaches the consumer and shows the dialog; the empty error consumer absorbs any error
        // from the chain so it never reaches RxJava's global error handler.
        Flowable.create((FlowableOnSubscribe<Boolean>) emitter -> {

            // State per version "4.2.2": the first call stores count 1 and calls onComplete() with
            // no value. The second raises count to 2, sets hasCheck and calls onNext(true). Every
            // later call passes no value. Example: stored {count 1, false} becomes {count 2, true}.
            String needCheck = PreferenceUtil.getString(KEY_NEED_CHECK);
            CheckStatus checkStatus;
            // isEmpty is true both for a missing key and for an empty stored string, so either
            // case starts a fresh record.
            if (TextUtils.isEmpty(needCheck)) {
                checkStatus = new CheckStatus();
                checkStatus.version = "4.2.2";
                checkStatus.count = 1;
                checkStatus.hasCheck = false;
                PreferenceUtil.setString(KEY_NEED_CHECK, JsonUtil.toJson(checkStatus));
                emitter.onComplete();
            } else {
                try {
                    checkStatus = JsonUtil.fromJson(needCheck, CheckStatus.class);
                    if ("4.2.2".equals(checkStatus.version)) {
                        // A record with hasCheck already true, or with count at 2 or more,
                        // completes silently, so once count reaches 2 this branch stops the prompt
                        // from repeating under the same version.
                        if (!checkStatus.hasCheck && checkStatus.count < 2) {
                            checkStatus.count++;
                            checkStatus.hasCheck = checkStatus.count >= 2;
                            // Written before onNext(true), so the counter has advanced even if the
                            // dialog never appears.
                            PreferenceUtil.setString(KEY_NEED_CHECK, JsonUtil.toJson(checkStatus));
                            emitter.onNext(true);
                        } else {
                            emitter.onComplete();
                        }
                    } else {
                        // A record tagged with any other version is replaced by a fresh one with
                        // count 1 and completes without a dialog, so the next call prompts as it
                        // would after a first call.
                        checkStatus.version = "4.2.2";
                        checkStatus.count = 1;
                        checkStatus.hasCheck = false;
                        PreferenceUtil.setString(KEY_NEED_CHECK, JsonUtil.toJson(checkStatus));
                        emitter.onComplete();
                    }
                } catch (Exception e) {
                    // Unparseable JSON, or any exception while reading the parsed fields (for
                    // example if fromJson returned null), resets the record exactly like a first
                    // call: count 1, no dialog.
                    checkStatus = new CheckStatus();
                    checkStatus.version = "4.2.2";
                    checkStatus.count = 1;
                    checkStatus.hasCheck = false;
                    PreferenceUtil.setString(KEY_NEED_CHECK, JsonUtil.toJson(checkStatus));
                    emitter.onComplete();
                }
            }
        }, BackpressureStrategy.DROP)
                .compose(RxUtil.new_main())
                .subscribe((Consumer<Boolean>) result -> {
                    // The message is the notify_tip text followed by the manufacturer hint from
                    // getTip, and only the hint gets styled.
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                    spannableStringBuilder.append(activity.getString(R.string.notify_tip));

                    // start and end bracket the appended hint: if notify_tip were 20 chars and the
                    // hint 15, both spans cover indices 20 to 35.
                    int start = spannableStringBuilder.length();
                    spannableStringBuilder.append(getTip(activity));
                    int end = spannableStringBuilder.length();

                    // Size 11 with dip set to true means 11 density-independent pixels, 0xFFBBBBBB
                    // is an opaque light grey, and EXCLUSIVE_EXCLUSIVE keeps text later inserted
                    // at either edge unstyled.
                    spannableStringBuilder.setSpan(new AbsoluteSizeSpan(11, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(0xFFBBBBBB), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The left button only dismisses; the right one dismisses first and then calls
                    // jumpSetting with the same activity.
                    SimpleAlertDialog.create(activity)
                            .setCancelable(false)
                            .setTitle(R.string.notify_tip_title)
                            .setMessage(spannableStringBuilder, Gravity.CENTER)
                            .setLeftButton(R.string.not_open, (dialog, which) -> dialog.dismiss())
                            .setRightButton(R.string.go_open, (dialog, which) -> {
                                dialog.dismiss();
                                jumpSetting(activity);
                            })
                            .create()
                            .showSafe();
                }, e -> {});
    }

    /**
     * A String switch compares with equals, so matching is case-sensitive: Huawei, OPPO, vivo and
     * Xiaomi get notify_open_tip_other, while Meizu and every unlisted maker share
     * notify_open_tip.
     */
    private static String getTip(Activity activity) {
        switch (Build.MANUFACTURER) {
            case Manufacturer.HUAWEI:
            case Manufacturer.OPPO:
            case Manufacturer.VIVO:
            case Manufacturer.XIAOMI:
                return activity.getString(R.string.notify_open_tip_other);
            case Manufacturer.MEIZU:
            default:
                return activity.getString(R.string.notify_open_tip);
        }
    }

    /**
     * Builds a manufacturer-specific intent for this package's permission or notification screen;
     * FLAG_ACTIVITY_NEW_TASK is added before the switch, so every branch carries it.
     */
    private static void jumpSetting(Activity activity) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        switch (Build.MANUFACTURER) {
            case Manufacturer.HUAWEI:
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"));
                intent.putExtra("packageName", "com.sina.weibocamera");
                break;
            case Manufacturer.MEIZU:
                intent.setAction("com.meizu.safe.security.SHOW_APPSEC");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("packageName", "com.sina.weibocamera");
                break;
            case Manufacturer.XIAOMI:
                // The MIUI version property picks the screen: V6/V7 and V8/V9, compared
                // case-insensitively, open different security-center activities, and any other
                // value falls back to the standard app details page.
                String rom = AppUtil.getSystemProperty("ro.miui.ui.version.name");
                if ("V6".equalsIgnoreCase(rom) || "V7".equalsIgnoreCase(rom)) {
                    intent.setAction("miui.intent.action.APP_PERM_EDITOR");
                    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                    intent.putExtra("extra_pkgname", "com.sina.weibocamera");
                } else if ("V8".equalsIgnoreCase(rom) || "V9".equalsIgnoreCase(rom)) {
                    intent.setAction("miui.intent.action.APP_PERM_EDITOR");
                    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                    intent.putExtra("extra_pkgname", "com.sina.weibocamera");
                } else {
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", "com.sina.weibocamera", null));
                }
                break;
            case Manufacturer.OPPO:
                intent.putExtra("pkg_name", "com.sina.weibocamera");
                intent.putExtra("app_name", activity.getString(R.string.app_name));
                intent.putExtra("class_name", "com.welab.notificationdemo.MainActivity");
                intent.setComponent(new ComponentName("com.coloros.notificationmanager", "com.coloros.notificationmanager.AppDetailPreferenceActivity"));
                break;
            case Manufacturer.LETV:
                intent.putExtra("packageName", "com.sina.weibocamera");
                intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.PermissionAndApps"));
                break;
            case Manufacturer.SONY:
                intent.putExtra("packageName", "com.sina.weibocamera");
                intent.setComponent(new ComponentName("com.sonymobile.cta", "com.sonymobile.cta.SomcCTAMainActivity"));
                break;
            case Manufacturer.LG:
                // Only the LG branch sets ACTION_MAIN together with its explicit component.
                intent.setAction(Intent.ACTION_MAIN);
                intent.putExtra("packageName", "com.sina.weibocamera");
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$AccessLockSummaryActivity"));
                break;
            // These makers are grouped with default and, like any unknown manufacturer, open the
            // standard app details settings addressed by a package URI.
            case Manufacturer.SAMSUNG:
            case Manufacturer.SMARTISAN:
            case Manufacturer.ZTE:
            case Manufacturer.LENOVO:
            case Manufacturer.YULONG:
            case Manufacturer.VIVO:
            default:
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", "com.sina.weibocamera", null));
                break;
        }
        // startActivity throws, typically ActivityNotFoundException, when no installed activity
        // matches the built intent, and the catch covers that case.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            //如果没有跳到应用然后跳到系统界面
            Logger.w("NotifyPermissionManager", "Don't support jumping permission page in the os:" + Build.MANUFACTURER);
            Intent settings = new Intent();
            settings.setAction("android.settings.SETTINGS");
            settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(settings);
        }
    }

    /**
     * Values must equal Build.MANUFACTURER exactly, casing included, such as lower-case "samsung"
     * and upper-case "LENOVO", or both switches fall to their default branch.
     */
    private interface Manufacturer {
        String XIAOMI = "Xiaomi";
        String HUAWEI = "Huawei";
        String MEIZU = "Meizu";
        String ZTE = "ZTE";
        String LENOVO = "LENOVO";
        String LETV = "Letv";
        String SAMSUNG = "samsung";
        String SMARTISAN = "Smartisan";
        String SONY = "Sony";
        String YULONG = "YuLong";
        String LG = "LG";
        String VIVO = "vivo";
        String OPPO = "OPPO";
    }

    /**
     * Persisted as JSON under KEY_NEED_CHECK; the SerializedName keys fix the stored field names,
     * and count defaults to 1.
     */
    public static class CheckStatus {
        @SerializedName("version")
        String version;

        @SerializedName("count")
        int count = 1;

        @SerializedName("hasCheck")
        boolean hasCheck;
    }
}
