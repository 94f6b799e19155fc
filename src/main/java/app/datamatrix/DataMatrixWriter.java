/*
 * Encodes a non-empty string as a Data Matrix symbol and renders it into a scaled BitMatrix.
 * encode first checks its arguments and reads the optional shape and min/max size hints. It then
 * runs ZXing's steps in a fixed order: high-level encoding into codewords, symbol size lookup,
 * error-correction codewords, and placement of codeword bits into the data area. buildMatrix then
 * surrounds every data region with its solid and alternating edges. Finally renderResult scales
 * the module grid by a whole-number factor and centres it in the requested size.
 */
package app.datamatrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Dimension;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.datamatrix.encoder.DefaultPlacement;
import com.google.zxing.datamatrix.encoder.ErrorCorrection;
import com.google.zxing.datamatrix.encoder.HighLevelEncoder;
import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.encoder.ByteMatrix;

import java.util.Map;

public final class DataMatrixWriter implements Writer {

  @Override
  public BitMatrix encode(String contents,
                                 BarcodeFormat format,
                                 int width,
                                 int height) {
    // Null hints make every hint take its default.
    return encode(contents, format, width, height, null);
  }

  @Override
  public BitMatrix encode(String contents,
                                    BarcodeFormat format,
                                    int width,
                                    int height,
                                    Map<EncodeHintType,?> hints) {

    if (contents.isEmpty()) {
      throw new IllegalArgumentException("Found empty contents");
    }

    if (format != BarcodeFormat.DATA_MATRIX) {
      throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got " + format);
    }

    // Zero dimensions are allowed; renderResult then falls back to the symbol's own module size.
    if (width < 0 || height < 0) {
      throw new IllegalArgumentException("Requested dimensions can't be negative: " + width + 'x' + height);
    }

    // Try to get force shape & min / max size
    SymbolShapeHint shape = SymbolShapeHint.FORCE_NONE;
    Dimension minSize = null;
    Dimension maxSize = null;
    if (hints != null) {
      SymbolShapeHint requestedShape = (SymbolShapeHint) hints.get(EncodeHintType.DATA_MATRIX_SHAPE);
      if (requestedShape != null) {
        shape = requestedShape;
      }
      minSize = (Dimension) hints.get(EncodeHintType.MIN_SIZE);
      if (minSize == null) {
        minSize = null;
      }
      maxSize = (Dimension) hints.get(EncodeHintType.MAX_SIZE);
      if (maxSize == null) {
        maxSize = null;
      }
    }

    //1. step: Data encodation
    String encoded = HighLevelEncoder.encodeHighLevel(contents, shape, minSize, maxSize);

    // Picks a symbol that can hold the encoded codewords within the shape and size limits; its
    // dimensions drive the placement and the edge layout below.
    SymbolInfo symbolInfo = SymbolInfo.lookup(encoded.length(),
                                       shape,
                                       minSize,
                                       maxSize,
                                       true);

    //2. step: ECC generation
    String codewords = ErrorCorrection.encodeECC200(encoded, symbolInfo);

    //3. step: Module placement in Matrix
    DefaultPlacement placement = new DefaultPlacement(codewords,
        symbolInfo.getSymbolDataWidth(), symbolInfo.getSymbolDataHeight());
    // place() must run before buildMatrix reads bits from this placement.
    placement.place();

    //4. step: low-level encoding
    return buildMatrix(placement, symbolInfo, width, height);
  }

  /**
   * Builds a matrix of the necessary size
   * (height * width of bit matrix)
   */
  public static BitMatrix buildMatrix(DefaultPlacement placement,
                                     SymbolInfo symbolInfo,
                                     int width,
                                     int height) {
    // The data width and height count only data modules across all regions, while getSymbolWidth
    // and getSymbolHeight also include the edges; e.g. a 10x10 symbol has one region with an 8x8
    // data area.
    int symbolWidth = symbolInfo.getSymbolDataWidth();
    int symbolHeight = symbolInfo.getSymbolDataHeight();

    ByteMatrix matrix = new ByteMatrix(symbolInfo.getSymbolWidth(), symbolInfo.getSymbolHeight());

    // matrixY advances separately from y because each region band adds a top row and a bottom row
    // to the output.
    int matrixY = 0;

    for (int y = 0; y < symbolHeight; y++) {
      // Fill the top edge with alternate 0 / 1
      int matrixX;
      // Each region band starts with a row that is dark at even columns; for a 10-wide symbol that
      // is columns 0, 2, 4, 6 and 8.
      if ((y % symbolInfo.matrixHeight) == 0) {
        matrixX = 0;
        for (int x = 0; x < symbolInfo.getSymbolWidth(); x++) {
          matrix.set(matrixX, matrixY, (x % 2) == 0);
          matrixX++;
        }
        matrixY++;
      }
      matrixX = 0;
      for (int x = 0; x < symbolWidth; x++) {
        // Fill the left edge with full 1
        if ((x % symbolInfo.matrixWidth) == 0) {
          matrix.set(matrixX, matrixY, true);
          matrixX++;
        }
        matrix.set(matrixX, matrixY, placement.getBit(x, y));
        matrixX++;
        // Fill the right edge with alternate 0 / 1
        if ((x % symbolInfo.matrixWidth) == symbolInfo.matrixWidth - 1) {
          matrix.set(matrixX, matrixY, (y % 2) == 0);
          matrixX++;
        }
      }
      matrixY++;
      // Fill the bottom edge with full 1
      if ((y % symbolInfo.matrixHeight) == symbolInfo.matrixHeight - 1) {
        matrixX = 0;
        for (int x = 0; x < symbolInfo.getSymbolWidth(); x++) {
          matrix.set(matrixX, matrixY, true);
          matrixX++;
        }
        matrixY++;
      }
    }

    return renderResult(matrix, width, height);
  }

  // Scales the module matrix into the requested output size, centred with padding
  public static BitMatrix renderResult(ByteMatrix matrix, int width, int height) {
    int matrixWidth = matrix.getWidth();
    int matrixHeight = matrix.getHeight();
    // The output is never smaller than the module grid.
    int outputWidth = Math.max(width, matrixWidth);
    int outputHeight = Math.max(height, matrixHeight);

    // The scale factor is the largest whole number that fits both axes; e.g. a 10x10 grid in
    // 105x64 gives min(10, 6) = 6, leaving 45 and 4 spare pixels, which give a left padding of 22
    // and a top padding of 2.
    int multiple = Math.min(outputWidth / matrixWidth, outputHeight / matrixHeight);

    int leftPadding = (outputWidth - (matrixWidth * multiple)) / 2;
    int topPadding = (outputHeight - (matrixHeight * multiple)) / 2;

    BitMatrix output;

    // remove padding if requested width and height are too small
    if (height < matrixHeight || width < matrixWidth) {
      leftPadding = 0;
      topPadding = 0;
      output = new BitMatrix(matrixWidth, matrixHeight);
    } else {
      output = new BitMatrix(width, height);
    }

    output.clear();
    for (int inputY = 0, outputY = topPadding; inputY < matrixHeight; inputY++, outputY += multiple) {
      // Write the contents of this row of the bytematrix
      for (int inputX = 0, outputX = leftPadding; inputX < matrixWidth; inputX++, outputX += multiple) {
        if (matrix.get(inputX, inputY) == 1) {
          // Each dark module fills a square of multiple-by-multiple pixels; light modules stay
          // clear.
          output.setRegion(outputX, outputY, multiple, multiple);
        }
      }
    }
    return output;
  }
}
