/*
 * Typed response wrapping a LocationSettingsResult, produced as the value of m_2.H's task; g may
 * return null, as annotated, and reads through c().E0().
 */
package com.google.android.gms.location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class i_2 extends com.google.android.gms.common.api.k_2<LocationSettingsResult> {
    public i_2() {
    }

    public i_2(@NonNull LocationSettingsResult locationSettingsResult) {
        super(locationSettingsResult);
    }

    @Nullable
    public LocationSettingsStates g() {
        return c().E0();
    }
}
