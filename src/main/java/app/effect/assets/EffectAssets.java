/*
 * Holds one constant: the asset path of an image effect resource.
 */
package app.effect.assets;

public class EffectAssets {
    /**
     * 特效资源
     */
    public static final String EFFECT_ASSET_URL = "assets_android://jallarix/imageeffect/0x04000000100000CD.xyt";
}
