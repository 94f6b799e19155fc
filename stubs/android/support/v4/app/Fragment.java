// Stand-in for the old support library's Fragment: ARouter's route compiler (arouter-compiler)
// looks this type up by name and fails when the class path has none. Nothing uses it.
package android.support.v4.app;

public class Fragment {
}
