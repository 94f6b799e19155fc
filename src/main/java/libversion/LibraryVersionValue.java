/*
 * Concrete value type behind LibraryVersion.create: holds a non-null name and version, and derives
 * equality, hashing and text form from those two fields alone.
 */
package libversion;

import javax.annotation.Nonnull;

public final class LibraryVersionValue extends LibraryVersion {
  public final String libraryName;
  public final String version;

  public LibraryVersionValue(
      String libraryName,
      String version) {
    // A null name or version fails fast with NullPointerException, so equals and hashCode can
    // dereference both fields.
    if (libraryName == null) {
      throw new NullPointerException("Null libraryName");
    }
    this.libraryName = libraryName;
    if (version == null) {
      throw new NullPointerException("Null version");
    }
    this.version = version;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any LibraryVersion and compares through its getters, so equality is by value across
    // implementations.
    if (o instanceof LibraryVersion) {
      LibraryVersion that = (LibraryVersion) o;
      return this.libraryName.equals(that.getLibraryName())
          && this.version.equals(that.getVersion());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= libraryName.hashCode();
    h$ *= 1000003;
    h$ ^= version.hashCode();
    return h$;
  }

  @Override
  @Nonnull
  public String getLibraryName() {
    return libraryName;
  }

  @Override
  @Nonnull
  public String getVersion() {
    return version;
  }

  @Override
  public String toString() {
    return "LibraryVersion{"
        + "libraryName=" + libraryName + ", "
        + "version=" + version
        + "}";
  }
}
