/*
 * Its one method, notifyCallback, has an empty body and ignores its arguments.
 */
package route;

import com.dordeno.mobile.platform.route.RouteCallback;

public final class RouteCallbackHelper {

    public static void notifyCallback(RouteCallback callback, int resultType) {
    }
}
