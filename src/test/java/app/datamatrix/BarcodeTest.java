/*
 * Round-trips text through the Data Matrix writer and reader and checks that MultiQrCodeReader
 * finds two QR codes in one image. Both tests paint ZXing bit matrices as black pixels on a white
 * ARGB canvas through draw, then wrap the pixels in an RGBLuminanceSource and HybridBinarizer for
 * decoding.
 */
package app.datamatrix;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import app.qrcode.multi.MultiQrCodeReader;

public class BarcodeTest {

    @Test
    public void dataMatrixRoundTrip() throws Exception {
        BitMatrix matrix = new DataMatrixWriter().encode("song-42 by AI", BarcodeFormat.DATA_MATRIX, 120, 120);
        // PURE_BARCODE suits the margin-0 image, where the symbol fills the whole bitmap; the
        // second decode, with a 20-pixel white border and no hints, has to locate the symbol
        // first.
        Result pure = new DataMatrixReader().decode(bitmap(matrix, 0),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE));
        assertEquals("song-42 by AI", pure.getText());
        assertEquals(BarcodeFormat.DATA_MATRIX, pure.getBarcodeFormat());

        Result detected = new DataMatrixReader().decode(bitmap(matrix, 20));
        assertEquals("song-42 by AI", detected.getText());
    }

    @Test
    public void multiQrReaderFindsEveryCode() throws Exception {
        BitMatrix a = new QRCodeWriter().encode("first", BarcodeFormat.QR_CODE, 120, 120);
        BitMatrix b = new QRCodeWriter().encode("second", BarcodeFormat.QR_CODE, 120, 120);
        // The 300 × 140 canvas holds both 120-pixel codes side by side: the first spans x 10 to
        // 130, the second 170 to 290, both y 10 to 130, so they neither overlap nor leave the
        // canvas.
        int w = 300;
        int h = 140;
        int[] pixels = new int[w * h];
        Arrays.fill(pixels, 0xFFFFFFFF);
        draw(pixels, w, a, 10, 10);
        draw(pixels, w, b, 170, 10);
        Result[] results = new MultiQrCodeReader().decodeMultiple(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
        String[] texts = {results[0].getText(), results[1].getText()};
        // The order of the reader's results is not asserted, so the texts are sorted before
        // comparing.
        Arrays.sort(texts);
        assertEquals(Arrays.asList("first", "second"), Arrays.asList(texts));
    }

    /**
     * The canvas is the matrix size plus the margin on each side, for example 120 + 2 × 20 = 160
     * pixels square.
     */
    private static BinaryBitmap bitmap(BitMatrix matrix, int margin) {
        int w = matrix.getWidth() + 2 * margin;
        int h = matrix.getHeight() + 2 * margin;
        int[] pixels = new int[w * h];
        Arrays.fill(pixels, 0xFFFFFFFF);
        draw(pixels, w, matrix, margin, margin);
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
    }

    /**
     * The matrix must fit the canvas at (left, top); each set bit lands at row times canvas width
     * plus column.
     */
    private static void draw(int[] pixels, int width, BitMatrix matrix, int left, int top) {
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    pixels[(top + y) * width + left + x] = 0xFF000000;
                }
            }
        }
    }
}
