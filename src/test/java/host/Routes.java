package host;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host stand-in: on a device ARouter is set up once in the program's process, with its
 * Application; Robolectric runs each test's program in the same JVM, where ARouter would keep the
 * first test's Application. This sets ARouter up again for the test's own Application.
 */
public final class Routes {

    private Routes() {
    }

    public static void restart(Application app) throws ClassNotFoundException {
        ReflectionHelpers.setStaticField(ARouter.class, "hasInit", false);
        ReflectionHelpers.setStaticField(Class.forName("com.alibaba.android.arouter.launcher._ARouter"), "hasInit", false);
        ReflectionHelpers.setStaticField(com.alibaba.android.arouter.core.InterceptorServiceImpl.class, "interceptorHasInit", false);
        ReflectionHelpers.callStaticMethod(Class.forName("com.alibaba.android.arouter.core.Warehouse"), "clear", new ClassParameter[0]);
        ARouter.init(app);
    }
}
