// Stand-in for the RTL support library's helper under RtlViewPager (served by no reachable registry
// under this name): whether the user's language is written right to left.
package rtlsupport;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public final class RtlHelper {

    private RtlHelper() {
    }

    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
