/*
 * Holds one named on/off gatekeeper flag as an immutable value.
 */
package gatekeeper

data class GateKeeper(val name: String, val value: Boolean)
