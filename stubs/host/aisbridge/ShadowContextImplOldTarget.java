/*
 * Test-side Robolectric shadow, so the app can reach the AIS service stand-in: Android refuses a service Intent
 * named by action alone only for apps targeting API 21 or later, and logs a warning otherwise; Robolectric's
 * ShadowContextImpl refuses it always. This app targets API 18 and starts and binds its AIS service by action
 * (AisCommServiceManager), so the platform's rule is kept here. Listed under "shadows" in robolectric.properties.
 * Robolectric also connects a bind that nothing serves, with a null binder; a device without the AIS program
 * binds nothing, and so does this shadow until AisCommServiceStandIn.install hands the service in.
 */
package aisbridge;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.util.Log;
import cn.elnenix.mtnav.util.Constants;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowContextImplOldTarget extends ShadowContextImpl {
    /** The application (one a test) that AisCommServiceStandIn.install handed the AIS service to. */
    static Object aisInstalledFor;

    @Implementation
    @Override
    protected boolean bindService(Intent service, ServiceConnection conn, int flags) {
        if (Constants.AIS_SERVICE.equals(service.getAction()) && aisInstalledFor != RuntimeEnvironment.getApplication()) {
            return false;
        }
        return super.bindService(service, conn, flags);
    }

    @Override
    protected void validateServiceIntent(Intent service) {
        if (service.getComponent() == null && service.getPackage() == null
                && RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.LOLLIPOP) {
            Log.w("ContextImpl", "Implicit intents with startService are not safe: " + service);
            return;
        }
        super.validateServiceIntent(service);
    }
}
