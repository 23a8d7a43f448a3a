// Stand-in for the AndPermission runtime permission library (own code): asked to show why a denied
// permission is needed.
package com.yanzhenjie.permission;

public interface RationaleListener {

    void showRequestPermissionRationale(int requestCode, Rationale rationale);
}
