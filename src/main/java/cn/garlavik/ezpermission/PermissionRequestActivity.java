/*
 * Hosts the system permission prompt for a request built by EzPermission. start parks the missing
 * permissions and the callback in static fields instead of the intent, then launches this
 * activity. onCreate copies them into instance fields, flattens every group into one array of
 * names and asks for all of them at once. onRequestPermissionsResult closes the screen, clears the
 * statics if they still belong to this request, and reports either the first group still not
 * granted or onGranted.
 */
package cn.garlavik.ezpermission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Invisible screen that shows the system permission prompt for one request, reports the outcome
 * to the request's callback and closes.
 */
public class PermissionRequestActivity extends Activity {
    private static final int REQUEST_CODE = 0x7e01;

    /**
     * Hand-off from start to onCreate; these are cleared in onRequestPermissionsResult.
     */
    private static List<Permission> sPending;
    private static PermissionCallback sCallback;

    private List<Permission> mPermissions;
    private PermissionCallback mCallback;

    static void start(Context context, List<Permission> permissions, PermissionCallback callback) {
        sPending = permissions;
        sCallback = callback;
        context.startActivity(EzPermission.newIntent(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPermissions = sPending;
        mCallback = sCallback;
        // Reached when the activity is created with nothing pending, such as after an earlier
        // result cleared the statics. The screen then closes without calling anything.
        if (mPermissions == null || mCallback == null) {
            finish();
            return;
        }
        List<String> names = new ArrayList<>();
        for (Permission permission : mPermissions) {
            for (String name : permission.permissions) {
                names.add(name);
            }
        }
        // On a recreation savedInstanceState is non-null, so the request made by the first
        // instance is not sent a second time.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, names.toArray(new String[0]), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // finish comes first, so the screen closes even when there is nothing left to report.
        finish();
        if (mPermissions == null || mCallback == null) {
            return;
        }
        // Clears the statics only if no newer start has replaced them since this screen read them,
        // so a later request is not wiped.
        if (sCallback == mCallback) {
            sPending = null;
            sCallback = null;
        }
        for (Permission permission : mPermissions) {
            // Grant state is read again from the system rather than from grantResults, so each
            // group is judged as a whole.
            if (!permission.isGranted(this)) {
                boolean askAgain = false;
                for (String name : permission.permissions) {
                    // If the system would still show a rationale for any name in the group, the
                    // user can be asked again. If it would for none, the refusal is reported with
                    // neverAskAgain true.
                    askAgain |= ActivityCompat.shouldShowRequestPermissionRationale(this, name);
                }
                if (askAgain) {
                    mCallback.onDenied(permission);
                } else {
                    mCallback.onDenied(permission, true);
                }
                // Only the first refused group is reported; groups after it are not checked.
                return;
            }
        }
        mCallback.onGranted();
    }
}
