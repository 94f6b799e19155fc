// Stand-in for the native video engine's jallarix.engine.base.QDrawLayerPaintPen (the engine library is not available here): plain data
package jallarix.engine.base;

public class QDrawLayerPaintPen {
    public int nType;
    public float fLineThickness;
    public int nLineColor;
    public int nLineType;
    public float fDottedLine;
    public boolean bEnableLight;
    public float fLightRadius;
    public int nLightColor;
    public float fEdgeFeathering;
}
