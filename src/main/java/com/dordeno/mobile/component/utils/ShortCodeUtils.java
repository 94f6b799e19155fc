package com.dordeno.mobile.component.utils;

/**
 * Converts between a long and a short string written in base CHARS.length() using the characters
 * of CHARS.
 */
public class ShortCodeUtils {
    public static String CHARS = "Xz75qh84fogl9abCdeIjk2nPr3s6T1Umv0wy";

    public static long stringToLong(String txt) {
        if (txt == null || txt.length() == 0) {
            return 0;
        }
        // Matching ignores case; a character not in CHARS gets index -1 and lowers the result.
        String elementsAll = CHARS.toLowerCase();
        String s = txt.toLowerCase();
        int indexOfE;
        int len = s.length();
        long result = 0;
        // The first character is the most significant digit.
        for (int i = 0; i < len; i++) {
            indexOfE = elementsAll.indexOf(s.substring(i, i + 1));
            result += (long) Math.pow(elementsAll.length(), len - 1 - i) * indexOfE;
        }
        return result;
    }

    public static String longToString(long id) {
        StringBuilder stringBuilder = new StringBuilder();
        // Collects the least significant digit first and reverses, so the first character is the
        // most significant, as stringToLong reads it; 0 gives "", and for negative ids Math.abs
        // folds the negative remainders onto CHARS.
        while (id != 0) {
            int charIndex = (int) (id % CHARS.length());
            stringBuilder.append(CHARS.charAt(Math.abs(charIndex)));
            id /= CHARS.length();
        }
        return stringBuilder.reverse().toString();
    }
}
