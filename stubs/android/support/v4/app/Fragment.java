// Stand-in for the old support library's android.support.v4.app.Fragment (com.android.support):
// arouter-compiler 1.5.2 looks this type up while it reads every @Route, and fails when it is
// absent; on Gradle, jetifier renames it. Nothing in the program uses it.
package android.support.v4.app;

public class Fragment {
}
