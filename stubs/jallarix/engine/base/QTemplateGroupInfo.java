// Stand-in for the native video engine's jallarix.engine.base.QTemplateGroupInfo (the engine library is not available here): plain data
package jallarix.engine.base;

public class QTemplateGroupInfo {
<<<<<<< HEAD
    /** The template ids of the group. */
    public long[] mItem = new long[0];
=======
    public Object[] mItem = new Object[0];
>>>>>>> part/effects
}
