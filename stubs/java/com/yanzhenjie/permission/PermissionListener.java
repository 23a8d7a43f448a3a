// Stand-in for the AndPermission runtime permission library (own code): the outcome of a request.
package com.yanzhenjie.permission;

import java.util.List;

public interface PermissionListener {

    void onSucceed(int requestCode, List<String> grantPermissions);

    void onFailed(int requestCode, List<String> deniedPermissions);
}
