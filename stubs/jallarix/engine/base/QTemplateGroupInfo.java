// Stand-in for the native video engine's jallarix.engine.base.QTemplateGroupInfo (the engine library is not available here): plain data
package jallarix.engine.base;

public class QTemplateGroupInfo {
    public Object[] mItem = new Object[0];
}
