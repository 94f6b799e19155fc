/*
 * Ascending comparator for ActivityTransition values that uses if-chains rather than subtraction,
 * so large or negative ints cannot overflow the result. Both arguments go through b8.l_2.r before
 * any getter is read.
 */
package com.google.android.gms.location;

import java.util.Comparator;

public final class r1_2
  implements Comparator
{
  // Orders by E0() first, then by F0().
  public final int compare(java.lang.Object paramLeft, java.lang.Object paramRight)
  {
    ActivityTransition localActivityTransition1 = (ActivityTransition)paramLeft;
    ActivityTransition localActivityTransition2 = (ActivityTransition)paramRight;
    b8.l_2.r(localActivityTransition1);
    b8.l_2.r(localActivityTransition2);
    int firstPrimary = localActivityTransition1.E0();
    int secondPrimary = localActivityTransition2.E0();
    // Example: E0() values of 2 and 5 return -1 without reading F0(); equal E0() values fall
    // through to the F0() check.
    if (firstPrimary != secondPrimary)
    {
      if (firstPrimary < secondPrimary)
        return -1;
      return 1;
    }
    int firstSecondary = localActivityTransition1.F0();
    int secondSecondary = localActivityTransition2.F0();
    if (firstSecondary == secondSecondary)
      return 0;
    if (firstSecondary < secondSecondary)
      return -1;
    return 1;
  }
}
