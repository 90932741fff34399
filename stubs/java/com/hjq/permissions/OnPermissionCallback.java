// Stand-in for XXPermissions (com.hjq.permissions): the answer to XXPermissions.request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** permissions were granted; all is true when every requested one was. */
    void onGranted(List<String> permissions, boolean all);

    /** permissions were refused; never is true when some were refused for good (no more asking). */
    void onDenied(List<String> permissions, boolean never);
}
