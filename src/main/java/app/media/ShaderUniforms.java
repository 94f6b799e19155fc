/*
 * Names the shader uniform variables as string constants and exposes the same strings through
 * getters on a single shared INSTANCE. The getters return their own literals rather than the
 * constants. Renaming a uniform therefore means changing both the constant and its matching
 * getter, or the two will no longer agree. Each of the 28 constants has exactly one getter
 * returning the same text, but the getters are listed in a different order.
 */
package app.media;

import org.jetbrains.annotations.NotNull;

/**
 * The class keeps no instance state, so any instance, including one built with the implicit public
 * constructor, behaves the same as INSTANCE.
 */
public final class ShaderUniforms {
   /**
    * The getters are instance methods, so callers reach them through this object. The constants
    * can be read directly.
    */
   @NotNull
   public static final ShaderUniforms INSTANCE = new ShaderUniforms();
   /**
    * This is the only name here without the "u_" prefix, so it must not be built by adding a
    * prefix to a base name.
    */
   @NotNull
   public static final String UNIFORM_AUDIO_GAIN = "audio_gain";
   @NotNull
   public static final String UNIFORM_ANGLE_L = "u_angleL";
   @NotNull
   public static final String UNIFORM_ANGLE_Z = "u_angleZ";
   /**
    * The center and radius names use underscores while the others use camelCase, so each spelling
    * has to be copied exactly.
    */
   @NotNull
   public static final String UNIFORM_CENTER_X = "u_center_x";
   @NotNull
   public static final String UNIFORM_CENTER_Y = "u_center_y";
   @NotNull
   public static final String UNIFORM_COLOR_NUM = "u_colorNum";
   /**
    * The start, middle and ended names each come as R, G and B triplets, so changing one colour
    * stop means updating all three channels.
    */
   @NotNull
   public static final String UNIFORM_ENDED_B = "u_endedB";
   @NotNull
   public static final String UNIFORM_ENDED_G = "u_endedG";
   @NotNull
   public static final String UNIFORM_ENDED_R = "u_endedR";
   @NotNull
   public static final String UNIFORM_HAS_ANIM = "u_hasAnim";
   @NotNull
   public static final String UNIFORM_MIDDLE_B = "u_middleB";
   @NotNull
   public static final String UNIFORM_MIDDLE_G = "u_middleG";
   @NotNull
   public static final String UNIFORM_MIDDLE_R = "u_middleR";
   @NotNull
   public static final String UNIFORM_OPACITY_A = "u_opacityA";
   @NotNull
   public static final String UNIFORM_RADIUS_1 = "u_radius_1";
   @NotNull
   public static final String UNIFORM_RADIUS_2 = "u_radius_2";
   @NotNull
   public static final String UNIFORM_REVERSED = "u_reversed";
   @NotNull
   public static final String UNIFORM_ROTATION = "u_rotation";
   @NotNull
   public static final String UNIFORM_ROUND = "u_round";
   @NotNull
   public static final String UNIFORM_SCALE_X = "u_scaleX";
   @NotNull
   public static final String UNIFORM_SCALE_Y = "u_scaleY";
   @NotNull
   public static final String UNIFORM_SHIFT_X = "u_shiftX";
   @NotNull
   public static final String UNIFORM_SHIFT_Y = "u_shiftY";
   @NotNull
   public static final String UNIFORM_SOFTNESS = "u_softness";
   @NotNull
   public static final String UNIFORM_START_B = "u_startB";
   @NotNull
   public static final String UNIFORM_START_G = "u_startG";
   @NotNull
   public static final String UNIFORM_START_R = "u_startR";
   @NotNull
   public static final String UNIFORM_STRENGTH = "u_strength";


   /**
    * The getter order does not follow the constants, and this one comes first although the other
    * start channels are at the end.
    */
   @NotNull
   public final String getStartR() {
      return "u_startR";
   }

   @NotNull
   public final String getStrength() {
      return "u_strength";
   }

   @NotNull
   public final String getAngleL() {
      return "u_angleL";
   }

   @NotNull
   public final String getAngleZ() {
      return "u_angleZ";
   }

   @NotNull
   public final String getAudioGain() {
      return "audio_gain";
   }

   @NotNull
   public final String getCenterX() {
      return "u_center_x";
   }

   @NotNull
   public final String getCenterY() {
      return "u_center_y";
   }

   @NotNull
   public final String getColorNum() {
      return "u_colorNum";
   }

   @NotNull
   public final String getHasAnim() {
      return "u_hasAnim";
   }

   @NotNull
   public final String getEndedB() {
      return "u_endedB";
   }

   @NotNull
   public final String getEndedG() {
      return "u_endedG";
   }

   @NotNull
   public final String getEndedR() {
      return "u_endedR";
   }

   @NotNull
   public final String getMiddleB() {
      return "u_middleB";
   }

   @NotNull
   public final String getMiddleG() {
      return "u_middleG";
   }

   @NotNull
   public final String getMiddleR() {
      return "u_middleR";
   }

   @NotNull
   public final String getOpacityA() {
      return "u_opacityA";
   }

   /**
    * The getter names drop the underscore, so getRadius1 returns "u_radius_1".
    */
   @NotNull
   public final String getRadius1() {
      return "u_radius_1";
   }

   @NotNull
   public final String getRadius2() {
      return "u_radius_2";
   }

   @NotNull
   public final String getReversed() {
      return "u_reversed";
   }

   @NotNull
   public final String getRotation() {
      return "u_rotation";
   }

   @NotNull
   public final String getRound() {
      return "u_round";
   }

   @NotNull
   public final String getScaleX() {
      return "u_scaleX";
   }

   @NotNull
   public final String getScaleY() {
      return "u_scaleY";
   }

   @NotNull
   public final String getShiftX() {
      return "u_shiftX";
   }

   @NotNull
   public final String getShiftY() {
      return "u_shiftY";
   }

   @NotNull
   public final String getSoftness() {
      return "u_softness";
   }

   @NotNull
   public final String getStartB() {
      return "u_startB";
   }

   @NotNull
   public final String getStartG() {
      return "u_startG";
   }
}
