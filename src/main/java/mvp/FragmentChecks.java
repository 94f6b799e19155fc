/*
 * Skip hook for IFragment that returns false, so no fragment is skipped.
 */
package mvp;

import com.dordeno.mobile.component.utils.mvp.IFragment;

public final class FragmentChecks {

    public static boolean shouldSkipFragment(IFragment fragment) {
        return false;
    }
}
