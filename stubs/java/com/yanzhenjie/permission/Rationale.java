// Stand-in for the AndPermission runtime permission library (own code): a request waiting on the user's
// answer to the reason shown for it.
package com.yanzhenjie.permission;

public interface Rationale {

    void cancel();

    void resume();
}
