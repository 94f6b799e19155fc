/*
 * Maps a URL string to a file name through generate.
 */
package com.dordeno.xyvideoplayer.proxy.file;

public interface FileNameGenerator {

    String generate(String url);
}
