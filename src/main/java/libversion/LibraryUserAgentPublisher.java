/*
 * Builds a user agent from name/version pairs. A fixed part is computed once from the
 * LibraryVersion set the component container supplies. getUserAgent then appends whatever the
 * LibraryVersionRegistry singleton holds at call time, so versions registered later still appear.
 */
package libversion;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;
import com.google.firebase.platforminfo.UserAgentPublisher;

import java.util.Iterator;
import java.util.Set;

/** Publishes the user agent string for the SDKs in this app. */
public class LibraryUserAgentPublisher implements UserAgentPublisher {
  /**
   * Computed once in the constructor and never rebuilt; later additions come only from the
   * registry.
   */
  public final String userAgent;
  public final LibraryVersionRegistry registry;

  public LibraryUserAgentPublisher(Set<LibraryVersion> libraryversions, LibraryVersionRegistry registry) {
    this.userAgent = buildUserAgentString(libraryversions);
    this.registry = registry;
  }

  /**
   * Declares a dependency on the set of all LibraryVersion components, which the container passes
   * to create.
   */
  public static Component<UserAgentPublisher> component() {
    return Component.builder(UserAgentPublisher.class)
        .add(Dependency.setOf(LibraryVersion.class))
        .factory(container -> create(container))
        .build();
  }

  public static UserAgentPublisher create(ComponentContainer container) {
    return new LibraryUserAgentPublisher(
        container.setOf(LibraryVersion.class), LibraryVersionRegistry.getInstance());
  }

  /**
   * Returns a string that contains all string versions and names passed in the set of versions.
   */
  public static String buildUserAgentString(Set<LibraryVersion> versions) {
    StringBuilder builder = new StringBuilder();
    // Pairs are joined by single spaces with none trailing, in the set's iteration order, and an
    // empty set yields an empty string; for example, {a 1.0, b 2.0} gives a/1.0 b/2.0.
    for (Iterator<LibraryVersion> iterator = versions.iterator(); iterator.hasNext(); ) {
      LibraryVersion libraryVersion = iterator.next();
      builder.append(libraryVersion.getLibraryName()).append('/').append(libraryVersion.getVersion());
      if (iterator.hasNext()) {
        builder.append(' ');
      }
    }
    return builder.toString();
  }

  /** Returns the user agent string that will be published */
  @Override
  public String getUserAgent() {
    Set<LibraryVersion> libraryVersions = registry.getVersions();
    if (libraryVersions.isEmpty()) {
      return userAgent;
    }

    return userAgent + ' ' + buildUserAgentString(registry.getVersions());
  }
}
