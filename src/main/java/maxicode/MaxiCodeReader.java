/*
 * Reads MaxiCode symbols only from pure images: without the PURE_BARCODE hint it reports
 * not-found. The black matrix's enclosing rectangle is sampled into a fixed 30-by-33 module grid
 * and handed to ZXing's MaxiCode Decoder. The decoded text and raw bytes are wrapped into a Result
 * with no result points, plus the error-correction level as metadata when the decoder gives one.
 */
package maxicode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;

import java.util.Map;

import com.google.zxing.maxicode.decoder.Decoder;

public final class MaxiCodeReader implements Reader {

    public static final ResultPoint[] EMPTY_RESULT_POINTS = new ResultPoint[0];
    public static final int ROWS = 33;
    public static final int COLS = 30;

    public final Decoder decoder = new Decoder();

    public MaxiCodeReader() {
    }

    @Override
    public Result decode(BinaryBitmap image) throws NotFoundException, ChecksumException, FormatException {
        return decode(image, null);
    }

    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints)
            throws NotFoundException, ChecksumException, FormatException {
        // Sampling relies on the symbol filling the image's black bounding box, so only pure
        // images are attempted.
        if (hints == null || !hints.containsKey(DecodeHintType.PURE_BARCODE)) {
            throw NotFoundException.getNotFoundInstance();
        }

        BitMatrix bits = sampleGrid(image.getBlackMatrix());
        DecoderResult decoderResult = decoder.decode(bits, hints);
        Result result =
                new Result(
                        decoderResult.getText(),
                        decoderResult.getRawBytes(),
                        EMPTY_RESULT_POINTS,
                        BarcodeFormat.MAXICODE);

        String ecLevel = decoderResult.getECLevel();
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return result;
    }

    /**
     * No state is kept between decodes, so there is nothing to reset.
     */
    @Override
    public void reset() {

    }

    // Samples the 30x33 module grid from the barcode's bounding box; odd rows are offset by half a module.
    public static BitMatrix sampleGrid(BitMatrix image) throws NotFoundException {
        // Holds left, top, width and height of all black pixels; it is null when the image has
        // none.
        int[] enclosingRectangle = image.getEnclosingRectangle();
        if (enclosingRectangle == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        int left = enclosingRectangle[0];
        int top = enclosingRectangle[1];
        int width = enclosingRectangle[2];
        int height = enclosingRectangle[3];

        BitMatrix bits = new BitMatrix(COLS, ROWS);
        for (int y = 0; y < ROWS; y++) {
            // Each sample sits at the centre of its cell. Example: width 60 and height 66 put row
            // 0 at top+1; in even rows x=0 samples left+1, and in odd rows left+2, half a 2-pixel
            // module further right.
            int iy = top + (y * height + height / 2) / ROWS;
            for (int x = 0; x < COLS; x++) {
                int ix = left + (x * width + width / 2 + (y & 0x01) * width / 2) / COLS;
                if (image.get(ix, iy)) {
                    bits.set(x, y);
                }
            }
        }
        return bits;
    }

}
