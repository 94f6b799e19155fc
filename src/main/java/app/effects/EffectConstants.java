/*
 * Central table of asset paths, numeric template and effect ids, and particle shader uniform names
 * for the effects code. Mask handling links three forms: getMaskTypeCode maps a mask type to its
 * numeric code, getMaskPath maps it to an asset path, and parseMaskType maps a path back to a
 * type. The four mask kinds therefore round-trip between path and type, while anything else falls
 * to MASK_NONE, null or 0. particleTemplateIds is filled in the static initializer when the class
 * loads, and isParticleUniform recognizes the five particle uniform names.
 */
package app.effects;

import com.dordeno.mobile.engine.model.effect.EffectMaskInfo;

import java.util.ArrayList;

public class EffectConstants {
    /**
     * Each mask code has the same hex value as the file name of the matching mask asset path
     * below, so a code and a path describe one mask kind.
     */
    public static final long maskLinearCode = 0x4B00000000040001L;
    public static final long maskMirrorCode = 0x4B00000000040002L;
    public static final long maskRadialCode = 0x4B00000000040003L;
    public static final long maskRectangleCode = 0x4B00000000040004L;

    /**
     * Compares against the four mask kinds by identity. MASK_NONE, any other kind and null all
     * fall through to the zero code.
     */
    public static long getMaskTypeCode(EffectMaskInfo.MaskType maskType) {
        if (maskType == EffectMaskInfo.MaskType.MASK_LINEAR) {
            return maskLinearCode;
        } else if (maskType == EffectMaskInfo.MaskType.MASK_MIRROR) {
            return maskMirrorCode;
        } else if (maskType == EffectMaskInfo.MaskType.MASK_RADIAL) {
            return maskRadialCode;
        } else if (maskType == EffectMaskInfo.MaskType.MASK_RECTANGLE) {
            return maskRectangleCode;
        }
        // None of the four codes is zero, so a zero result means the type matched no mask kind.
        return 0l;
    }

    /* //////////////////////////////////////////////////////////////////////////////////////////////
     * ////////////////////////////////// Assets Path /////////////////////////
     * */
    public final static String filterPath = "assets_android://jallarix/filter/0x4B00000000080019.xyt";
    public final static String transitionPath = "assets_android://jallarix/transition/0300000000000000.xyt";

    public final static String imageEffectPath0400 = "assets_android://jallarix/imageeffect/0x0400000000000000.xyt";

    public final static String imageEffectPathDC = "assets_android://jallarix/imageeffect/0x04000000000002DC.xyt";
    public final static String imageEffectPath0D = "assets_android://jallarix/imageeffect/0x4B0000000000000D.xyt";
    public final static String imageEffectPath0C = "assets_android://jallarix/imageeffect/0x4B0000000000000C.xyt";
    public final static String imageEffectPath100C = "assets_android://jallarix/imageeffect/0x04B000000000100C.xyt";
    public final static String imageEffectPath8001 = "assets_android://jallarix/imageeffect/0x4B00000000080001.xyt";
    public final static String imageEffectPath000F = "assets_android://jallarix/imageeffect/0x4B0000000000000F.xyt";
    public final static String imageEffectPath1255 = "assets_android://jallarix/imageeffect/0x4B00000000001255.xyt";
    public final static String imageEffectPath0E = "assets_android://jallarix/imageeffect/0x4B0000000000000E.xyt";

    /**
     * A plain tag rather than an asset path, despite its place in this section.
     */
    public final static String musicTemplateTag = "EFFECT_MUSIC_TEMPLATE";

    public final static String bubblePath0 = "assets_android://jallarix/bubbleframe/0x0900000000000000.xyt";
    public final static String bubblePath1 = "assets_android://jallarix/bubbleframe/0x09000000000012CE.xyt";
    public final static String bubblePath2 = "assets_android://jallarix/bubbleframe/0x090000000000105D.xyt";
    public final static String bubblePath3 = "assets_android://jallarix/bubbleframe/0x0900000000000001.xyt";
    public final static String bubblePath25D = "assets_android://jallarix/bubbleframe/0x090000000000025D.xyt";
    // mask
    public final static String maskLinearPath = "assets_android://jallarix/mask/0x4B00000000040001.xyt";
    public final static String maskMirrorPath = "assets_android://jallarix/mask/0x4B00000000040002.xyt";
    public final static String maskRadialPath = "assets_android://jallarix/mask/0x4B00000000040003.xyt";
    public final static String maskRectanglePath = "assets_android://jallarix/mask/0x4B00000000040004.xyt";
    //model mixer
    public final static String mixModelPath1 = "assets_android://jallarix/mixmodel/0x4B000000000F0001.xyt";
    public final static String mixModelPath2 = "assets_android://jallarix/mixmodel/0x4B000000000F0002.xyt";
    public final static String mixModelPath3 = "assets_android://jallarix/mixmodel/0x4B000000000F0003.xyt";
    public final static String mixModelPath4 = "assets_android://jallarix/mixmodel/0x4B000000000F0004.xyt";
    public final static String mixModelPath5 = "assets_android://jallarix/mixmodel/0x4B000000000F0005.xyt";
    public final static String mixModelPath6 = "assets_android://jallarix/mixmodel/0x4B000000000F0006.xyt";
    public final static String mixModelPath7 = "assets_android://jallarix/mixmodel/0x4B000000000F0007.xyt";
    public final static String mixModelPath8 = "assets_android://jallarix/mixmodel/0x4B000000000F0008.xyt";

    public final static String mixModelPath9 = "assets_android://jallarix/mixmodel/0x4B000000000F0009.xyt";
    public final static String mixModelPath10 = "assets_android://jallarix/mixmodel/0x4B000000000F000A.xyt";
    public final static String mixModelPath11 = "assets_android://jallarix/mixmodel/0x4B000000000F000B.xyt";
    public final static String mixModelPath12 = "assets_android://jallarix/mixmodel/0x4B000000000F000C.xyt";

    /**
     * Each collage path has a numeric counterpart, collageId1 and collageId2, with the same hex
     * value.
     */
    public static final String collagePath1 = "assets_android://jallarix/collage/0x4B00000000010001.xyt";
    public static final String collagePath2 = "assets_android://jallarix/collage/0x4B000000000F000B.xyt";

    public static final String paintPath = "assets_android://jallarix/paint/0x0400700000000321.xyt";

    /* //////////////////////////////////////////////////////////////////////////////////////////////
     * ////////////////////////////////// Code /////////////////////////
     * */

    public final static long templateId4400000000180001 = 0x4400000000180001L;
    public final static long imageEffectId0400 = 0x0400000000000000L;
    public final static long bubbleId25D = 0x090000000000025DL;
    public final static long templateId0100 = 0x0100000000000000L;
    /**
     * The text form of templateId0100's hex value, usable where ids are compared as strings, as
     * particleTemplateIds does.
     */
    public final static String stringTypeCode = "0x0100000000000000";
    public final static long transitionId = 0x0300000000000000L;

    public final static long imageEffectId0C = 0x4B0000000000000CL;
    public final static long imageEffectId100C = 0x04B000000000100CL;

    public final static long imageEffectId0E = 0x4B0000000000000EL;
    public final static long imageEffectId1255 = 0x4B00000000001255L;
    public final static long imageEffectId000F = 0x4B0000000000000FL;
    public final static long templateId0400030000000038 = 0x0400030000000038L;

    public final static long imageEffectId0D = 0x4B0000000000000DL;
    public final static long imageEffectId8001 = 0x4B00000000080001L;

    public final static long collageId1 = 0x4B00000000010001L;
    public final static long collageId2 = 0x4B000000000F000BL;
    public final static long imageEffectIdDC = 0x04000000000002DCL;
    public final static long filterId = 0x4B00000000080019L;

    public final static long maskFlagBase = 0x0000F00000000000L;

    /**
     * flagNone and modeNone both equal zero. modeOne and modeTwo are the single-bit values 1 and
     * 2, so they do not overlap under bitwise OR.
     */
    public final static int flagNone = 0x00000000;
    public final static int modeNone = 0x00000000;
    public final static int modeOne = 0x00000001;
    public final static int modeTwo = 0x00000002;
    public final static int code1025 = 1025;
    public final static int code1033 = 1033;
    public final static int defaultCount = 4;
    public final static int defaultCountAlt = 4;

    /**
     * These are the names exactly as isParticleUniform matches them; the comparison is
     * case-sensitive.
     */
    public final static String uniformParticleDensity = "u_particleDensity";
    public final static String uniformParticleOpacity = "u_particleOpacity";
    public final static String uniformParticleAngle = "u_particleAngle";
    public final static String uniformParticleSize = "u_particleSize";
    public final static String uniformParticleLivetime = "u_particleLivetime";

    /**
     * Particle template ids are kept as hex strings, not longs, so a lookup must use the same
     * uppercase 0x-prefixed text.
     */
    public final static ArrayList<String> particleTemplateIds = new ArrayList<>();

    static {
        // In this first group, DF, E0 and E1 are added again in the second group. The list
        // therefore holds repeats: contains ignores them, but size counts them.
        particleTemplateIds.add("0x06000000000000DF");
        particleTemplateIds.add("0x06000000000000E0");
        particleTemplateIds.add("0x06000000000000E1");
        particleTemplateIds.add("0x0600000000000134");
        particleTemplateIds.add("0x0600000000000135");
        particleTemplateIds.add("0x0600000000000136");
        particleTemplateIds.add("0x0600000000000137");
        particleTemplateIds.add("0x0600000000000138");
        particleTemplateIds.add("0x0600000000000139");
        particleTemplateIds.add("0x060000000000013A");
        particleTemplateIds.add("0x060000000000013B");
        particleTemplateIds.add("0x060000000000013C");
        particleTemplateIds.add("0x060000000000013D");
        particleTemplateIds.add("0x060000000000013E");

        particleTemplateIds.add("0x06000000000000A4");
        particleTemplateIds.add("0x06000000000000A5");
        particleTemplateIds.add("0x06000000000000A6");
        particleTemplateIds.add("0x06000000000000A7");
        particleTemplateIds.add("0x06000000000000DF");
        particleTemplateIds.add("0x06000000000000E0");
        particleTemplateIds.add("0x06000000000000E1");
        particleTemplateIds.add("0x06000000000000E2");
        particleTemplateIds.add("0x06000000000000E3");
        particleTemplateIds.add("0x06000000000000E4");
        particleTemplateIds.add("0x06000000000000E5");
        particleTemplateIds.add("0x06000000000000E6");
        particleTemplateIds.add("0x06000000000000E7");
        particleTemplateIds.add("0x06000000000000E8");
        particleTemplateIds.add("0x06000000000000E9");
        particleTemplateIds.add("0x060000000000014B");
        particleTemplateIds.add("0x060000000000014C");
        particleTemplateIds.add("0x060000000000014D");
        particleTemplateIds.add("0x060000000000014E");
        particleTemplateIds.add("0x060000000000014F");
        particleTemplateIds.add("0x0600000000000150");
        particleTemplateIds.add("0x0600000000000151");
        particleTemplateIds.add("0x0600000000000152");
        particleTemplateIds.add("0x0600000000000153");
        particleTemplateIds.add("0x0600000000000154");
    }

    /**
     * equals is called on the constants, so a null uniform returns false instead of throwing.
     */
    public static boolean isParticleUniform(String uniform) {
        return uniformParticleDensity.equals(uniform)
                || uniformParticleOpacity.equals(uniform)
                || uniformParticleAngle.equals(uniform)
                || uniformParticleSize.equals(uniform)
                || uniformParticleLivetime.equals(uniform);
    }

    /**
     * Matches by exact string equality against the four mask paths. A null, differently cased or
     * unknown path returns MASK_NONE rather than null.
     */
    public static EffectMaskInfo.MaskType parseMaskType(String maskPath) {
        if (maskLinearPath.equals(maskPath)) {
            return EffectMaskInfo.MaskType.MASK_LINEAR;
        } else if (maskMirrorPath.equals(maskPath)) {
            return EffectMaskInfo.MaskType.MASK_MIRROR;
        } else if (maskRadialPath.equals(maskPath)) {
            return EffectMaskInfo.MaskType.MASK_RADIAL;
        } else if (maskRectanglePath.equals(maskPath)) {
            return EffectMaskInfo.MaskType.MASK_RECTANGLE;
        }
        return EffectMaskInfo.MaskType.MASK_NONE;
    }

    /**
     * Inverse of parseMaskType for the four mask kinds, so getMaskPath(parseMaskType(p)) returns p
     * for any of the four mask paths.
     */
    public static String getMaskPath(EffectMaskInfo.MaskType maskType) {
        if (maskType == EffectMaskInfo.MaskType.MASK_LINEAR) {
            return maskLinearPath;
        } else if (maskType == EffectMaskInfo.MaskType.MASK_MIRROR) {
            return maskMirrorPath;
        } else if (maskType == EffectMaskInfo.MaskType.MASK_RADIAL) {
            return maskRadialPath;
        } else if (maskType == EffectMaskInfo.MaskType.MASK_RECTANGLE) {
            return maskRectanglePath;
        }
        // MASK_NONE and null both yield null here, while getMaskTypeCode yields 0 for them, so
        // callers must check for null before using the path.
        return null;
    }

}
