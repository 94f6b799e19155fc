package fileio;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class XorFileUtils {
    public static final int BUFFER_SIZE = 4096;
    /**
     * XOR with a single key is its own inverse. The same key both writes and reads a file.
     */
    public static final byte XOR_KEY = (byte) 0x09;

    /**
     * 将源字节数组的每个字节与秘钥作异或运算（原地修改）.
     *
     * @param source 需要加密的源
     * @param key    秘钥
     * @return 加密后的字节数组
     */
    public static byte[] xorBytes(byte[] source, byte key) throws Exception {
        // The array is modified in place, and the same array is returned.
        for (int i = 0; i < source.length; i++) {
            source[i] = (byte) (source[i] ^ key);
        }
        return source;
    }

    public static byte[] xorEncodeString(String value, byte key, String charset)
            throws Exception {
        byte[] bts = value.getBytes(charset);
        for (int offset = 0; offset < bts.length; offset++) {
            bts[offset] = (byte) (bts[offset] ^ key);
        }

        return bts;
    }

    /**
     * Read the XOR-encoded contents of a file into a String. The file is always closed.
     *
     * @param file     the file to read, may be {@code null}
     * @param encoding the charset name of the decoded text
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
                // The whole buffer is XORed, including stale bytes past n, but only the first n
                // are written. The buffer is refilled on every read, so stale bytes never reach
                // the output.
                output.write(XorFileUtils.xorBytes(buffer, XOR_KEY), 0, n);
                // The cap is checked after each write, so a file of exactly 2,097,152 bytes is
                // accepted and one byte more returns null.
                if (output.size() > 2 * 1024 * 1024) {
                    Log.e("IoUtils", "File too large, maybe not a string. " + file.getAbsolutePath());
                    return null;
                }
            }
            result = output.toString(encoding);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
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
     * 将字符串异或编码后写入文件
     *
     * @param content  要写入的字符串
     * @param file     目标文件
     * @param encoding 字符集名称
     * @return 写入成功返回 true
     */
    public static boolean writeStringToFile(String content, File file,
                                            String encoding) {
        if (file == null || content == null) {
            return false;
        }
        OutputStream output = null;
        try {
            output = new FileOutputStream(file);
            // The whole encoded text is built in memory before writing. An unknown charset throws
            // before any byte is written.
            output.write(XorFileUtils.xorEncodeString(content, XOR_KEY,
                    encoding));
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
        // FileOutputStream truncates the file on open, so a failure after opening can leave an
        // empty or partial file.
        return false;
    }

}
