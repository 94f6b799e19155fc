/*
 * Comparator for DetectedActivity that sorts by E0() in descending order, because the first
 * compareTo swaps its arguments, and then by F0() in ascending order.
 */
package com.google.android.gms.location;

import java.util.Comparator;

public final class u1_2
  implements Comparator
{
  public final int compare(java.lang.Object paramLeft, java.lang.Object paramRight)
  {
    DetectedActivity localDetectedActivity1 = (DetectedActivity)paramLeft;
    DetectedActivity localDetectedActivity2 = (DetectedActivity)paramRight;
    b8.l_2.r(localDetectedActivity1);
    b8.l_2.r(localDetectedActivity2);
    Integer localInteger1 = Integer.valueOf(localDetectedActivity2.E0());
    // Example: with E0() of 80 on the left and 20 on the right this gives -1, so higher values
    // sort first; ties fall to F0().
    int result = localInteger1.compareTo(Integer.valueOf(localDetectedActivity1.E0()));
    if (result == 0)
    {
      Integer localInteger2 = Integer.valueOf(localDetectedActivity1.F0());
      result = localInteger2.compareTo(Integer.valueOf(localDetectedActivity2.F0()));
    }
    return result;
  }
}
