// Stand-in for the AndPermission runtime permission library (own code): the permission groups asked for.
package com.yanzhenjie.permission;

import android.Manifest;

public final class Permission {

    public static final String[] CAMERA = {Manifest.permission.CAMERA};

    public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Permission() {
    }
}
