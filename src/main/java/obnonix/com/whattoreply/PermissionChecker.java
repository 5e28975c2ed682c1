/*
 * Reports whether this app is an enabled notification listener by checking the secure setting that
 * lists enabled listener components for this package name.
 */
package obnonix.com.whattoreply;

import android.content.Context;
import android.provider.Settings;

public class PermissionChecker {

    private Context context;

    PermissionChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    boolean isListenerEnabled() {
        String enabledListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return enabledListeners != null && enabledListeners.contains(context.getPackageName());
    }
}
