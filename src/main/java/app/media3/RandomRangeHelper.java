package app.media3;

import java.util.Random;

public class RandomRangeHelper {
    /**
     * 随机区间算法
     *
     * @param min 最小值
     * @param max 最大值
     * @return 区间内的随机数
     */
    public static int randomInRange(int min, int max) {
        // With (3, 5), nextInt(3) gives 0 to 2, so results are 3 to 5.
        return new Random().nextInt(max - min + 1) + min;
    }
}
