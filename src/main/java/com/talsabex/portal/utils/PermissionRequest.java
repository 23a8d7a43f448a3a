/*
 * Asks for the camera permission through AndPermission. Each instance binds an activity to one
 * callback. Each request() call starts a fresh request whose grant or denial is passed on to
 * onSuccessful or onFailure.
 */
package com.talsabex.portal.utils;

import android.app.Activity;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

/**
 * Asks for the camera permission and tells the callback the outcome.
 */
public class PermissionRequest {

    /**
     * Fixed request code passed to AndPermission. The listener does not check it.
     */
    private static final int REQUEST_CODE_CAMERA = 102;
    private final Activity activity;
    private final PermissionCallback callback;

    public PermissionRequest(Activity activity, PermissionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Returns at once. The outcome arrives later through the listener.
     */
    public void request() {
        AndPermission.with(activity)
                .requestCode(REQUEST_CODE_CAMERA)
                .permission(Permission.CAMERA)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantPermissions) {
                        // Called with the granted list, which is not passed on.
                        callback.onSuccessful();
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        // The denied list is dropped, so the caller only learns that the request
                        // failed.
                        callback.onFailure();
                    }
                })
                .start();
    }

    /**
     * Implemented by the caller. onSuccessful follows a grant and onFailure follows a denial.
     */
    public interface PermissionCallback {
        void onSuccessful();

        void onFailure();
    }
}
