/*
 * Wraps a list of beat positions as a serializable value.
 */
package com.dordeno.mobile.engine.model

import java.io.Serializable

class PointDataSave(var beatPos: List<Float>) : Serializable {
}
