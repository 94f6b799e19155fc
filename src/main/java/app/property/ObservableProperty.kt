package app.property

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The constructor value is stored directly, so neither callback runs for the initial value.
 */
abstract class ObservableProperty<V> constructor(private var value: V): ReadWriteProperty<Any?, V>{

    override fun getValue(thisRef: Any?, property: KProperty<*>): V {
        return value
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: V) {
        val oldValue = this.value
        // If beforeChange rejects the change, the value stays and afterChange is skipped.
        if (!beforeChange(property, oldValue, value)) {
            return
        }
        // There is no equality check, so setting an equal value still runs both callbacks.
        this.value = value
        afterChange(property, oldValue, value)
    }

    /**
     * The callback which is called before the change of the property is made.
     * The value of the property has not been changed yet.
     * If the callback returns `true` the value of the property will be assigned to the new value,
     * and if the callback returns `false` the new value will be rejected and
     * the property will keep its current value.
     *
     * By default callback returns `true`.
     */
    protected open fun beforeChange(
        property: KProperty<*>,
        oldValue: V,
        newValue: V
    ): Boolean = true

    /** The callback which is called after the change of the property is made. The value of the
     * property has already been changed when this callback is invoked.
     */
    protected open fun afterChange(
        property: KProperty<*>,
        oldValue: V,
        newValue: V
    ) {}

    override fun toString(): String = "ObservableProperty(value=$value)"
}
