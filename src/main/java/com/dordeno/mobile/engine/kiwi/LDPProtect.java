/*
 * Empty marker annotation; lacking @Retention, it defaults to class retention, invisible to
 * runtime reflection.
 */
package com.dordeno.mobile.engine.kiwi;

public @interface LDPProtect {
}
