/* Replacement for the XXPermissions library's callback: the answer to a permission request. */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** all: every asked permission is granted. */
    void onGranted(List<String> permissions, boolean all);

    /** never: Android will not ask the user again for at least one of them. */
    void onDenied(List<String> permissions, boolean never);
}
