/*
 * Maps numeric effect parameter IDs to a category and a default value, tests type codes against
 * fixed sets, and reads an effect's type property. Constant names spell out their own values, and
 * several names share a value, for example CODE_0 and CODE_0_B, or CODE_1000 and CODE_1000_B.
 * getParamCategory and getDefaultParamValue switch over the same IDs, so adding a parameter
 * usually means adding a case to each. The three type-set tests are independent and do not use the
 * switch tables.
 */
package app.media;

import jallarix.engine.clip.QEffect;

public class EffectConstants {

    public static final String TMP_PROJECT_EXT = ".tmpprj";

    public static final int PARAM_30 = 30;
    public static final int PARAM_40 = 40;
    public static final int PARAM_35 = 35;
    public static final int PARAM_42 = 42;
    public static final int PARAM_50 = 50;
    public static final int PARAM_100 = 100;
    public static final int PARAM_105 = 105;
    public static final int PARAM_49 = 49;
    public static final int PARAM_51 = 51;
    public static final int PARAM_52 = 52;
    public static final int PARAM_53 = 53;
    public static final int PARAM_62 = 62;

    public static final int PARAM_163 = 163;

    public static final int CODE_1001 = 1001;
    public static final int CODE_2000 = 2000;

    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;

    public static final int ERROR_BASE = 10000;
    public static final int CODE_MINUS_1 = -1;
    public static final int CODE_MINUS_2 = -2;
    public static final int CODE_MINUS_3 = -3;
    public static final int CODE_MINUS_4 = -4;

    public static final int CODE_5 = 5;
    public static final int CODE_0_B = 0;
    public static final int CODE_MINUS_10 = -10;
    public static final int CODE_MINUS_11 = -11;
    public static final int CODE_MINUS_5 = -5;
    public static final int CODE_MINUS_6 = -6;
    public static final int CODE_MINUS_7 = -7;
    public static final int CODE_MINUS_8 = -8;
    @Deprecated
    public static final int LEGACY_MINUS_3 = -3;
    public static final int CODE_1_B = 1;
    public static final int CODE_2_B = 2;
    public static final int CODE_60 = 60;
    public static final int CODE_61 = 61;
    public static final int CODE_3_B = 3;
    public static final int CODE_4_B = 4;

    public static final int CODE_6 = 6;
    public static final int CODE_8 = 8;

    public static final int CODE_11_B = 11;
    public static final int CODE_15 = 15;
    public static final int CODE_16 = 16;
    public static final int CODE_20 = 20;

    /**
     * Both epsilons hold the same value and are not used elsewhere in this class.
     */
    public static final float EPSILON_A = 0.0005F;
    public static final float EPSILON_B = 0.0005F;

    public static final String DAT_EXT = ".dat";
    public static final String PKG_EXT = ".pkg";
    public static final String DAT1_EXT = ".dat1";
    public static final String DAT2_EXTS = ".dat2";

    /**
     * These are boxed Floats, so they are unboxed wherever getDefaultParamValue returns them.
     */
    public static final Float VALUE_MINUS_1_9 = -1.9F;
    public static final Float VALUE_MINUS_999 = -999.0F;

    public static final Float VALUE_MINUS_1_7 = -1.7F;
    public static final Float VALUE_1_0 = 1.0F;
    public static final Float VALUE_MINUS_1_5 = -1.5F;
    public static final Float VALUE_0_6 = 0.6F;
    public static final Float VALUE_0_7 = 0.7F;
    public static final Float VALUE_1_2 = 1.2F;
    public static final Float VALUE_1_5 = 1.5F;
    public static final Float VALUE_MINUS_2_0 = -2.0F;
    public static final Float VALUE_MINUS_2_1 = -2.1F;
    public static final Float VALUE_MINUS_1_6 = -1.6F;
    /**
     * Layer of a clip's animation effect (groups 200-202) and of its camera track effect (group
     * -11) inside the clip.
     */
    public static final Float ANIMATION_LAYER = VALUE_0_7;
    public static final Float CAMERA_TRACK_LAYER = VALUE_MINUS_1_7;

    /**
     * This field is mutable and not final, so any caller can change the shared value.
     */
    public static Boolean FLAG_DEFAULT_FALSE = Boolean.FALSE;

    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_100 = 100;
    public static final int CODE_40 = 40;
    public static final int CODE_50 = 50;
    public static final int CODE_100_B = 100;
    public static final int CODE_200 = 200;
    public static final int CODE_201 = 201;
    public static final int CODE_202 = 202;
    public static final int CODE_1000 = 1000;
    public static final int CODE_1500 = 1500;
    public static final int CODE_9999 = 9999;
    public static final int CODE_2200 = 2200;
    public static final int CODE_2100 = 2100;
    public static final int CODE_1000_B = 1000;


    /**
     * Sorts a parameter ID into category 1 or 3 and puts every other ID in 2. For example, 15
     * gives 1, 62 gives 3 and 7 gives 2. Java rejects duplicate case values, so an alias such as
     * CODE_2_B cannot be added next to CODE_2.
     */
    public static int getParamCategory(int paramId) {
        switch (paramId) {
            case CODE_2:
            case CODE_15:
            case CODE_16:
            case PARAM_51:
            case CODE_60:
            case CODE_61:
            case PARAM_42:
            case PARAM_105:
            case PARAM_163:
            case CODE_MINUS_10:
                return CODE_1;
            case CODE_1:
            case CODE_4:
            case CODE_11_B:
            case PARAM_52:
            case PARAM_62:
                return CODE_3;
            default:
                return CODE_2;
        }
    }


    /**
     * Int constants are widened to float and Float constants are unboxed. For example, 3 gives
     * 1000.0, 16 gives -1.9, 163 gives -999.0, and an unknown ID gives 0.0. Every ID that
     * getParamCategory lists in category 1 or 3 also has its own case here.
     */
    public static float getDefaultParamValue(int paramId) {
        switch (paramId) {
            case CODE_3:
                return CODE_1000_B;

            case CODE_1:
                return CODE_4;
            case CODE_2:
                return CODE_1;

            case CODE_4:
                return CODE_2;

            case CODE_11_B:
                return CODE_3;
            case CODE_15:
                return VALUE_1_5;
            case CODE_16:
                return VALUE_MINUS_1_9;

            case PARAM_42:
            case CODE_61:
                return VALUE_MINUS_2_0;

            case CODE_MINUS_10:
                return VALUE_MINUS_1_5;

            // The literals 8 and 6 have the same values as CODE_8 and CODE_6.
            case 8:
            case PARAM_30:
                return CODE_200;

            case 6:
                return CODE_100;

            case CODE_20:
            case PARAM_100:
                return CODE_50;

            case PARAM_40:
                return CODE_40;

            case PARAM_35:
                return CODE_1000;

            case PARAM_52:
            case PARAM_62:
                return CODE_4;

            case PARAM_51:
                return VALUE_MINUS_1_6;

            case PARAM_105:
                return VALUE_1_2;

            case PARAM_163:
                return VALUE_MINUS_999;

            case PARAM_50:
                return CODE_1500;

            case CODE_60:
                return VALUE_MINUS_2_1;
            default:
                return 0.0F;
        }
    }

    // Returns 1 for false and 0 for true
    public static int toInt(boolean flag) {
        return !flag ? 1 : 0;
    }


    /**
     * Returns true only for 35, 3, -8 and 5. Of these, 3, -8 and 5 also belong to both
     * isTypeGroupA and isTypeGroupB, while 35 belongs to neither.
     */
    public static boolean isSpecialTypeOne(int type) {
        boolean result;
        if (PARAM_35 != type && 3 != type && -8 != type && 5 != type) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Returns true for nine codes: 20, -8, -2, 8, -6, 40, 6, 3 and 5. Each of them is also in
     * isTypeGroupB.
     */
    public static boolean isTypeGroupA(int type) {
        boolean result;
        if (20 != type && -8 != type && -2 != type && 8 != type && -6 != type && 40 != type && 6 != type && 3 != type && 5 != type) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * This is group A plus 50, 105 and 163, for twelve codes in all. For example, 50 gives false
     * in group A and true here.
     */
    public static boolean isTypeGroupB(int type) {
        boolean result;
        if (20 != type && -8 != type && -2 != type && 8 != type && 50 != type && -6 != type && 40 != type && 6 != type && 3 != type && 105 != type && 5 != type && 163 != type) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }


    /**
     * Returns 0 when the effect is null or the property is missing. The cast unboxes through
     * Integer, so a stored value of another type throws ClassCastException.
     */
    public static int getEffectTypeProperty(QEffect tmpEffect) {
        if (tmpEffect == null) {
            return CODE_0;
        }
        Object paramData = tmpEffect.getProperty(4099);
        if (paramData == null) {
            return CODE_0;
        }
        return (int) paramData;
    }


}
