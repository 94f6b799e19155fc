/*
 * Groups the string keys that bind effects to audio and to subtitles, each in its own nested
 * holder class that also exposes a static INSTANCE. The keys are compile-time constants, so
 * callers can read them without touching INSTANCE.
 */
package app.attribute.keys;

import org.jetbrains.annotations.NotNull;

public final class BindKeys {

    /**
     * 音频特效绑定key
     */
    public static final class AudioBindKeys {
        /**
         * 音频特效key
         */
        @NotNull
        public static final String AUDIO_EFFECT_KEY = "key_bind_audio_effect";

        @NotNull
        public static final AudioBindKeys INSTANCE = new AudioBindKeys();
    }


    /**
     * 字幕特效绑定key
     */
    public static final class SubtitleBindKeys {
        /**
         * 字幕特效key
         */
        @NotNull
        public static final String SUBTITLE_EFFECT_KEY = "key_bind_subtitle_effect";

        @NotNull
        public static final SubtitleBindKeys INSTANCE = new SubtitleBindKeys();
    }

}
