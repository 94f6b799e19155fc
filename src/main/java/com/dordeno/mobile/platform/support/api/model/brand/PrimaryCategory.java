/*
 * A model class with no fields, kept by @Keep for shrinking.
 */
package com.dordeno.mobile.platform.support.api.model.brand;

import androidx.annotation.Keep;

@Keep
public class PrimaryCategory {
}
