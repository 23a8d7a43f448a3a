// Stand-in for the AndPermission runtime permission library (called members only, own code): requests
// read the device's grants (see Request); the library's dialogs are plain AlertDialogs.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.List;

public final class AndPermission {

    private AndPermission() {
    }

    public static Request with(Activity activity) {
        return new Request(activity);
    }

    /** Tells why the permissions are needed; "继续" resumes the request, "取消" cancels it. */
    public static AlertDialog rationaleDialog(Context context, final Rationale rationale) {
        return new AlertDialog.Builder(context)
                .setTitle("权限申请")
                .setMessage("此功能需要您授予相应的权限。")
                .setCancelable(false)
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rationale.resume();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rationale.cancel();
                    }
                })
                .create();
    }

    /** True when one of the denied permissions has no rationale left to show (denied for good). */
    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> deniedPermissions) {
        for (String permission : deniedPermissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /** Offers the app's details screen in the system settings, opened for the given request code. */
    public static AlertDialog defaultSettingDialog(final Activity activity, final int requestCode) {
        return new AlertDialog.Builder(activity)
                .setTitle("权限申请")
                .setMessage("所需权限已被拒绝，请在设置中打开。")
                .setCancelable(false)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivityForResult(intent, requestCode);
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }
}
