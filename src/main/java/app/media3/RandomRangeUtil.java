/*
 * Returns a uniformly random int between min and max, both inclusive.
 */
package app.media3;

import java.util.Random;

public class RandomRangeUtil {

    public static int randomInRange(int min, int max) {
        return new Random().nextInt(max - min + 1) + min;
    }
}
