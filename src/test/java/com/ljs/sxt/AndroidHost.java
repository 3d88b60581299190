package com.ljs.sxt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The host's part that Robolectric leaves out: Android creates a service when a screen binds it. */
public final class AndroidHost {
    private AndroidHost() {
    }

    /** Creates the service as Android would and hands its binder to every bindService for it. */
    public static <T extends Service> T provideService(Class<T> type) {
        // Call this before the screen binds. The binder is registered under the component name of
        // the given class.
        T service = Robolectric.buildService(type).create().get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type),
                service.onBind(new Intent(app, type)));
        return service;
    }

    /** The intent with which the home screen starts the app: the manifest's MAIN/LAUNCHER activity. */
    public static Intent launcher() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first matching activity is taken; with none, get(0) throws
        // IndexOutOfBoundsException.
        ResolveInfo start = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
        return intent.setClassName(app, start.activityInfo.name);
    }

    /**
     * Android's part when the program asked for a service to be started (startService or
     * startForegroundService): creates it, delivers the start command and serves its binder; null
     * when nothing was asked.
     */
    public static Service startRequestedService() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent == null) {
            return null;
        }
        // The started intent must name its component. For an implicit intent getComponent() is
        // null and this line throws.
        Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        // The start command uses flags 0 and start id 1, as for a service's first start.
        Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
        return service;
    }
}
