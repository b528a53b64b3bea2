// Stand-in for pub.devrel.easypermissions.EasyPermissions (EasyPermissions 2.x for the support
// library, which Maven Central does not serve). Only the one call the app makes: hasPermissions.
package pub.devrel.easypermissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class EasyPermissions {

    /** True when every given permission is granted (always true before Android 6.0). */
    public static boolean hasPermissions(Context context, String... perms) {
        // No null-context check; EasyPermissions throws IllegalArgumentException for a null
        // context.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
