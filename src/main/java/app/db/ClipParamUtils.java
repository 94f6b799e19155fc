/*
 * Holds three nullable text values, each starting as an empty string, read and written through
 * plain getters and setters. A setter may store null, so callers of the getters must handle null
 * as well as empty text.
 */
package app.db;

import org.jetbrains.annotations.Nullable;

public final class ClipParamUtils {
  @Nullable
  public String firstText = "";

  @Nullable
  public String secondText = "";

  @Nullable
  public String thirdText = "";

  @Nullable
  public final String getSecondText() {
    return secondText;
  }

  @Nullable
  public final String getFirstText() {
    return firstText;
  }

  @Nullable
  public final String getThirdText() {
    return thirdText;
  }

  public final void setSecondText(@Nullable String localRepeated) {
    this.secondText = localRepeated;
  }

  public final void setFirstText(@Nullable String localRepeated) {
    this.firstText = localRepeated;
  }

  public final void setThirdText(@Nullable String localRepeated) {
    this.thirdText = localRepeated;
  }
}
