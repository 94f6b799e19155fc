/*
 * Maps stored integer codes to the three play-mode singletons, each carrying a display label;
 * unknown codes fall back to LoopMode.
 */
package app.playmode

sealed class PlayMode(val mode: Int, val label: String) {

    object SingleLoopMode : PlayMode(2, "单曲循环")
    object ShuffleMode : PlayMode(1, "随机播放")
    object LoopMode : PlayMode(0, "循环")

    companion object {
        fun fromMode(mode: Int): PlayMode {
            return when (mode) {
                0 -> LoopMode
                1 -> ShuffleMode
                2 -> SingleLoopMode
                else -> LoopMode
            }
        }
    }

}
