// Stand-in for the native video engine's jallarix.engine.base.QTemplateGroupInfo (the engine library is not available here): plain data
package jallarix.engine.base;

public class QTemplateGroupInfo {
    /** The template ids of the group. */
    public long[] mItem = new long[0];
}
