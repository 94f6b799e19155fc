package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import androidx.media3.session.MediaSession;
import androidx.media3.session.MediaSessionService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Host stand-in: on a device the system creates a bound service of the app and hands its binder to
 * the one who binds; Robolectric hands over a binder only for the services it is told of. This
 * creates the service that the intent names and tells Robolectric of it before the bind, as the
 * Application's media controller binds MusicMediaService in onCreate. A service that a test has told
 * Robolectric of itself is left to it; the media session of one left from an earlier test's
 * program is released first, as it ends with the program's process on a device.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowBoundServices extends ShadowContextImpl {

    private static final Map<ComponentName, ServiceController<? extends Service>> created = new HashMap<>();

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        createService(intent);
        return super.bindService(intent, connection, flags);
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, int flags, Executor executor, ServiceConnection connection) {
        createService(intent);
        return super.bindService(intent, flags, executor, connection);
    }

    private static void createService(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            return;
        }
        ShadowInstrumentation instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        Map<Intent.FilterComparison, ?> told = ReflectionHelpers.getField(instrumentation, "serviceConnectionDataForIntent");
        if (told.containsKey(new Intent.FilterComparison(intent))) {
            return;
        }
        Class<? extends Service> type;
        try {
            type = Class.forName(component.getClassName()).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            return;
        }
        ServiceController<? extends Service> earlier = created.remove(component);
        if (earlier != null && earlier.get() instanceof MediaSessionService) {
            for (MediaSession session : ((MediaSessionService) earlier.get()).getSessions()) {
                session.release();
            }
            // the service lists only sessions that a controller has connected to: one that it
            // holds before that is released too
            for (java.lang.reflect.Field field : earlier.get().getClass().getDeclaredFields()) {
                if (field.getType() == MediaSession.class) {
                    MediaSession session = ReflectionHelpers.getField(earlier.get(), field.getName());
                    if (session != null) {
                        session.release();
                    }
                }
            }
        }
        ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create();
        created.put(component, controller);
        Service service = controller.get();
        shadowOf(RuntimeEnvironment.getApplication())
                .setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent));
    }
}
