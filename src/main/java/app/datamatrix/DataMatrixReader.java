/*
 * Decodes a Data Matrix symbol from a binarized image with ZXing and packs the decoded text, raw
 * bytes, corner points and metadata into a Result. The one-argument decode passes null hints to
 * the two-argument one. That method takes one of two paths: a fast fixed-grid path (sampleGrid
 * with computeModuleSize) for pure images, or the full Detector for any other image. The pure path
 * measures the module size once, on the top row, and uses it for both axes. The only instance
 * state is the Decoder that both paths share, and reset does nothing.
 */
package app.datamatrix;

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
import com.google.zxing.datamatrix.decoder.Decoder;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.datamatrix.detector.Detector;

import java.util.List;
import java.util.Map;

public final class DataMatrixReader implements Reader {

  /**
   * Shared empty point array for the pure path, which locates no corner points to report.
   */
  public static final ResultPoint[] NO_POINTS = new ResultPoint[0];

  public final Decoder decoder = new Decoder();


  @Override
  public Result decode(BinaryBitmap image) throws NotFoundException, ChecksumException, FormatException {
    return decode(image, null);
  }

  @Override


  public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints)
      throws NotFoundException, ChecksumException, FormatException {

    DecoderResult decoderResult;
    ResultPoint[] points;
    // Only the presence of the PURE_BARCODE key is checked, not its value, so a key mapped to
    // false still selects the fast path.
    if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
      BitMatrix bits = sampleGrid(image.getBlackMatrix());
      decoderResult = decoder.decode(bits);
      points = NO_POINTS;
    } else {
      // The general path locates the symbol with Detector and keeps the corner points it reports,
      // which go into the Result.
      DetectorResult detectorResult = new Detector(image.getBlackMatrix()).detect();
      decoderResult = decoder.decode(detectorResult.getBits());
      points = detectorResult.getPoints();
    }

    Result result = new Result(decoderResult.getText(),
                             decoderResult.getRawBytes(),
                             points,
                             BarcodeFormat.DATA_MATRIX);
    // Each metadata entry is attached only when the decoder supplied it, so callers must expect
    // either key to be absent.
    List<byte[]> byteSegments = decoderResult.getByteSegments();
    if (byteSegments != null) {
      result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
    }
    String ecLevel = decoderResult.getECLevel();
    if (ecLevel != null) {
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
    }
    return result;
  }

  @Override
  public void reset() {
    // do nothing
  }

  /**
   * This method detects a code in a "pure" image -- that is, pure monochrome image
   * which contains only an unrotated, unskewed, image of a code, with some white border
   * around it. This is a specialized method that works exceptionally fast in this special
   * case.
   */
  public static BitMatrix sampleGrid(BitMatrix image) throws NotFoundException {

    // The outermost set pixels give the symbol's bounding box; an image with no set pixel yields
    // null here and is rejected.
    int[] leftTopBlack = image.getTopLeftOnBit();
    int[] rightBottomBlack = image.getBottomRightOnBit();
    if (leftTopBlack == null || rightBottomBlack == null) {
      throw NotFoundException.getNotFoundInstance();
    }

    // The module size is measured only along the top row, and the same value is then used for both
    // width and height.
    int moduleSize = computeModuleSize(leftTopBlack, image);

    int top = leftTopBlack[1];
    int bottom = rightBottomBlack[1];
    int left = leftTopBlack[0];
    int right = rightBottomBlack[0];

    // Dividing the inclusive span by the module size gives the grid size, and any remainder pixels
    // are dropped; e.g. a box from x=10 to x=129 with 6-pixel modules gives 120/6 = 20 columns.
    int matrixWidth = (right - left + 1) / moduleSize;
    int matrixHeight = (bottom - top + 1) / moduleSize;
    if (matrixWidth <= 0 || matrixHeight <= 0) {
      throw NotFoundException.getNotFoundInstance();
    }

    // Shifting by half a module makes each sample fall at the centre of a module rather than on
    // its boundary; with 6-pixel modules the first column is sampled at left+3.
    int nudge = moduleSize / 2;
    top += nudge;
    left += nudge;

    // Now just read off the bits
    BitMatrix bits = new BitMatrix(matrixWidth, matrixHeight);
    for (int y = 0; y < matrixHeight; y++) {
      int iOffset = top + y * moduleSize;
      for (int x = 0; x < matrixWidth; x++) {
        if (image.get(left + x * moduleSize, iOffset)) {
          bits.set(x, y);
        }
      }
    }
    return bits;
  }

  /**
   * Counts the run of set pixels going right from the top-left black pixel. The top row alternates
   * dark and light, starting dark (as DataMatrixWriter's buildMatrix lays it out), so that run is
   * one module wide; e.g. starting at x=10 with the first clear pixel at x=16 gives 6.
   */
  public static int computeModuleSize(int[] leftTopBlack, BitMatrix image) throws NotFoundException {
    int width = image.getWidth();
    int x = leftTopBlack[0];
    int y = leftTopBlack[1];
    // Walk out from the top left corner to find the top right corner
    while (x < width && image.get(x, y)) {
      x++;
    }
    // A run reaching the right edge of the image means no light module was found, so the size
    // can't be measured.
    if (x == width) {
      throw NotFoundException.getNotFoundInstance();
    }

    int moduleSize = x - leftTopBlack[0];
    if (moduleSize == 0) {
      throw NotFoundException.getNotFoundInstance();
    }
    return moduleSize;
  }

}
