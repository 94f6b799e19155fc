/*
 * Groups thin static wrappers around Android framework calls, with one nested class per minimum
 * API level and each method making a single framework call with its arguments unchanged. Callers
 * must check the device API level before using a class. @DoNotInline keeps each call inside its
 * nested class so that the newer API references stay out of the caller.
 */
package compat;

import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.DoNotInline;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.RestrictTo;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class CompatHelper {

    /**
     * setAutoCancel makes the animator cancel other running ObjectAnimators with the same target
     * and properties when it starts.
     */
    @RequiresApi(18)
    public static class Api18Impl {

        @DoNotInline
        public static void setAutoCancel(@NonNull ObjectAnimator objectAnimator, boolean autoCancel) {
            objectAnimator.setAutoCancel(autoCancel);
        }
    }

    @RequiresApi(15)
    public static class Api15Impl {

        /**
         * The result is written into outValue and nothing is returned.
         */
        @DoNotInline
        public static void getValueForDensity(@NonNull Resources resources, int id, int density,
                @NonNull TypedValue outValue, boolean resolveRefs) {
            resources.getValueForDensity(id, density, outValue, resolveRefs);
        }
    }

    @RequiresApi(21)
    public static class Api21Impl {

        @DoNotInline
        public static int getChangingConfigurations(@NonNull TypedArray typedArray) {
            return typedArray.getChangingConfigurations();
        }

        @DoNotInline
        public static void inflate(@NonNull Drawable drawable, @NonNull Resources res,
                @NonNull XmlPullParser parser, @NonNull AttributeSet attrs,
                @Nullable Resources.Theme t) throws IOException, XmlPullParserException {
            drawable.inflate(res, parser, attrs, t);
        }

        /**
         * Parser and I/O exceptions propagate unchanged to the caller.
         */
        @NonNull
        @DoNotInline
        public static Drawable createFromXmlInner(@NonNull Resources resources, @NonNull XmlPullParser parser,
                                           @NonNull AttributeSet attrs, @Nullable Resources.Theme theme) throws XmlPullParserException, IOException {
            return Drawable.createFromXmlInner(resources, parser, attrs, theme);
        }
    }
}
