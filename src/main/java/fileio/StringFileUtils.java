package fileio;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class StringFileUtils {
    public static final int BUFFER_SIZE = 4096;

    /**
     * Read the contents of a file into a String. The file is always closed.
     *
     * @param file     the file to read, may be {@code null}
     * @param encoding the charset name of the text
     * @return the file contents, or {@code null} on error, a {@code null} file or a file larger than 2 MB
     */
    public static String readFileToString(File file, String encoding) {
        if (file == null) {
            return null;
        }
        byte[] buffer = new byte[BUFFER_SIZE];
        FileInputStream input = null;
        ByteArrayOutputStream output = new ByteArrayOutputStream(BUFFER_SIZE);
        String result = null;
        try {
            input = new FileInputStream(file);
            int n = 0;
            while (-1 != (n = input.read(buffer))) {
                output.write(buffer, 0, n);
                // The same 2 MB cap as the XOR reader applies: the limit is 2,097,152 bytes,
                // checked after each chunk.
                if (output.size() > 2 * 1024 * 1024) {
                    Log.e("IoUtils", "File too large, maybe not a string. " + file.getAbsolutePath());
                    // Returning here still runs finally, so the stream is closed.
                    return null;
                }
            }
            // An unknown charset name throws UnsupportedEncodingException, an IOException, so the
            // method returns null.
            result = output.toString(encoding);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (null != input) {
                try {
                    input.close();
                } catch (IOException e) {

                }
            }
            try {
                output.close();
            } catch (IOException e) {

            }
        }
        return result;
    }

    /**
     * 将字符串写入文件
     * @param content  要写入的字符串
     * @param file     目标文件
     * @param encoding 字符集名称
     * @return 写入成功返回 true
     */
    public static boolean writeStringToFile(String content, File file, String encoding) {
        if (file == null || content == null) {
            return false;
        }
        OutputStream output = null;
        try {
            output = new FileOutputStream(file);
            // Opening the file already truncated it, so if the write fails the old contents are
            // lost.
            output.write(content.getBytes(encoding));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != output) {
                try {
                    output.close();
                } catch (IOException e) {

                }
            }
        }
        return false;
    }

}
