/*
 * A final class with no members; it holds and does nothing.
 */
package com.dordeno.mobile.engine.kit;

public final class KitHelper {
}
