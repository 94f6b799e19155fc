/*
 * Checks that stringToLong undoes longToString for the value 1234567.
 */
package com.dordeno.mobile.component.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ShortCodeUtilsTest {

    @Test
    public void aCodeDecodesToTheNumberItWasMadeFrom() {
        assertEquals(1234567L, ShortCodeUtils.stringToLong(ShortCodeUtils.longToString(1234567L)));
    }
}
