/*
 * Holds five static Feature constants, each with version 1, and collects them in the array f in
 * the order a, b, c, d, e.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.Feature;

public final class x1_2
{
  public static final Feature c = new Feature("support_context_feature_id", 1L);
  public static final Feature d;
  public static final Feature e = new Feature("get_last_activity_feature_id", 1L);
  public static final Feature[] f;
  public static final Feature b;
  public static final Feature a = new Feature("name_ulr_private", 1L);

  /**
   * Runs after the field initializers of c, e and a, and assigns b and d here, so all five are set
   * before f is built.
   */
  static
  {
    b = new Feature("name_sleep_segment_request", 1L);
    d = new Feature("get_current_location", 1L);
    Feature[] arrayOfFeature = new Feature[5];
    arrayOfFeature[0] = a;
    arrayOfFeature[1] = b;
    arrayOfFeature[2] = c;
    arrayOfFeature[3] = d;
    arrayOfFeature[4] = e;
    f = arrayOfFeature;
  }
}
