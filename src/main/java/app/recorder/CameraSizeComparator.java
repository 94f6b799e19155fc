/*
 * Orders camera sizes by pixel count, largest first.
 */
package app.recorder;

import android.hardware.Camera;

import java.util.Comparator;

public class CameraSizeComparator implements Comparator<Camera.Size> {


    @Override
    public int compare(final Camera.Size sizeOne, final Camera.Size sizeTwo) {
        // compare by size
        if (sizeOne == null || sizeTwo == null) {
            // A null on either side is treated as equal to the other size.
            return 0;
        }
        final long pixelsOne = sizeOne.width * sizeOne.height;
        final long pixelsTwo = sizeTwo.width * sizeTwo.height;
        // For example 1920x1080 (2073600 pixels) sorts before 1280x720 (921600 pixels), returning
        // -1.
        if (pixelsOne > pixelsTwo) {
            return -1;
        } else {
            if (pixelsOne == pixelsTwo) {
                return 0;
            } else {
                return 1;
            }
        }
    }
}
