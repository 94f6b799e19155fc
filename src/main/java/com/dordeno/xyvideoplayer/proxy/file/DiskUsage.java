/*
 * Declares a touch operation on a file that may throw IOException.
 */
package com.dordeno.xyvideoplayer.proxy.file;

import java.io.File;
import java.io.IOException;

public interface DiskUsage {

    void touch(File file) throws IOException;
}
