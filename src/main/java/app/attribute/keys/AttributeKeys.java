/*
 * String keys naming the music AI beat-point, effect-attribute and clip-attribute entries.
 */
package app.attribute.keys;

public class AttributeKeys {
    public static String MUSIC_AI_POINT_DATA = "MUSIC_AI_POINT_AiDATA";//音乐AI踩点数据
    public static String KIT_EFFECT_ATTRIBUTE = "kitEffectAttribute";//特效属性
    public static String KIT_CLIP_ATTRIBUTE = "KitClipAttribute";//片段属性
}
