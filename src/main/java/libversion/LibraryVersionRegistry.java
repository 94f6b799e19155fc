/*
 * Keeps a process-wide set of registered library versions behind a lazily created singleton. Reads
 * and writes lock on the set itself, and equal name/version pairs collapse into one entry.
 */
package libversion;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LibraryVersionRegistry {

  public static volatile LibraryVersionRegistry instance = null;

  public final Set<LibraryVersion> versions = new HashSet<LibraryVersion>();

  /**
   * The volatile field lets the unlocked fast path see a fully built instance, and the second
   * check under the class lock stops two threads from creating two registries.
   */
  public static LibraryVersionRegistry getInstance() {
    LibraryVersionRegistry result = instance;
    if (result == null) {
      synchronized (LibraryVersionRegistry.class) {
        result = instance;
        if (result == null) {
          instance = result = new LibraryVersionRegistry();
        }
      }
    }
    return result;
  }

  public Set<LibraryVersion> getVersions() {
    synchronized (versions) {
      // A read-only copy of the set taken under the lock, so callers can iterate it safely.
      return Collections.unmodifiableSet(new HashSet<LibraryVersion>(versions));
    }
  }

  public void registerVersion(String libraryName, String version) {
    synchronized (versions) {
      versions.add(LibraryVersion.create(libraryName, version));
    }
  }
}
