package app.effect

/**
 * Base of the effect operations that create or query effects outside the project's history: the
 * worker neither resizes the player nor saves after them.
 */
abstract class EffectCreateOperate : EffectOperate() {
    /** Index of the effect in its group, -1 when the operation names none. */
    open val index: Int
        get() = -1

    open val isAvailable: Boolean
        get() = true

    open val isDelayed: Boolean
        get() = false
}
