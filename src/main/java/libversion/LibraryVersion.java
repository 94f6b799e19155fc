package libversion;

import com.google.auto.value.AutoValue;

import javax.annotation.Nonnull;

@AutoValue
public abstract class LibraryVersion {
  /** Creates a LibraryVersion */
  public static LibraryVersion create(String libraryName, String version) {
    return new LibraryVersionValue(libraryName, version);
  }

  /** Gets the library name. */
  @Nonnull
  public abstract String getLibraryName();

  /** Gets the library version. */
  @Nonnull
  public abstract String getVersion();
}
