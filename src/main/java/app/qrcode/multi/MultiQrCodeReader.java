/*
 * Finds every QR code candidate in one image and decodes each one on its own. Candidates that fail
 * to decode are dropped. When any decoded code carries structured-append data,
 * mergeStructuredAppend also adds one combined result. The combined text and bytes are built from
 * the parts in sequence order. ResultOrderComparator supplies that ordering by comparing sequence
 * numbers.
 */
package app.qrcode.multi;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.multi.MultipleBarcodeReader;
import com.google.zxing.qrcode.decoder.QRCodeDecoderMetaData;

import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.DetectorResult;

import com.google.zxing.multi.qrcode.detector.MultiDetector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.google.zxing.qrcode.QRCodeReader;

/**
 * This implementation can detect and decode multiple QR Codes in an image.
 */
public final class MultiQrCodeReader extends QRCodeReader implements MultipleBarcodeReader {

  /**
   * Shared empty arrays are returned so that callers get an empty array instead of null.
   */
  public static final Result[] EMPTY_RESULTS = new Result[0];
  public static final ResultPoint[] EMPTY_POINTS = new ResultPoint[0];

  @Override
  public Result[] decodeMultiple(BinaryBitmap image) throws NotFoundException {
    // Null hints mean the detector and decoder use their defaults.
    return decodeMultiple(image, null);
  }

  @Override
  public Result[] decodeMultiple(BinaryBitmap image, Map<DecodeHintType,?> hints)
      throws NotFoundException {
    List<Result> results = new ArrayList<>();
    // NotFoundException from binarizing or detecting propagates to the caller; it is not caught
    // below.
    DetectorResult[] detectorResults = new MultiDetector(image.getBlackMatrix()).detectMulti(hints);
    for (DetectorResult detectorResult : detectorResults) {
      try {
        // A ReaderException from one candidate is swallowed, so a single unreadable code does not
        // discard the others.
        DecoderResult decoderResult = getDecoder().decode(detectorResult.getBits(), hints);
        ResultPoint[] points = detectorResult.getPoints();
        // The correction reorders the points in place when the code was read mirrored, so the
        // result reports corner positions for the code as it appears in the image.
        if (decoderResult.getOther() instanceof QRCodeDecoderMetaData) {
          ((QRCodeDecoderMetaData) decoderResult.getOther()).applyMirroredCorrection(points);
        }
        Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.QR_CODE);
        List<byte[]> byteSegments = decoderResult.getByteSegments();
        if (byteSegments != null) {
          result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = decoderResult.getECLevel();
        if (ecLevel != null) {
          result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        // The sequence number and parity are stored as metadata, and mergeStructuredAppend later
        // uses the sequence number to find and order the parts.
        if (decoderResult.hasStructuredAppend()) {
          result.putMetadata(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE, decoderResult.getStructuredAppendSequenceNumber());
          result.putMetadata(ResultMetadataType.STRUCTURED_APPEND_PARITY, decoderResult.getStructuredAppendParity());
        }
        results.add(result);
      } catch (ReaderException re) {
        // ignore and continue
      }
    }
    // An empty list skips merging and returns the shared empty array.
    if (results.isEmpty()) {
      return EMPTY_RESULTS;
    } else {
      results = mergeStructuredAppend(results);
      return results.toArray(new Result[results.size()]);
    }
  }

  public static List<Result> mergeStructuredAppend(List<Result> results) {
    // The first pass only decides whether merging is needed; without any structured-append part
    // the input list is returned unchanged.
    boolean hasSA = false;

    // first, check, if there is at least one SA result in the list
    for (Result result : results) {
      if (result.getResultMetadata().containsKey(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE)) {
        hasSA = true;
        break;
      }
    }
    if (!hasSA) {
      return results;
    }

    // start with a new list for the real results and sort the SA parts into their own list
    List<Result> newResults = new ArrayList<>();
    List<Result> saResults = new ArrayList<>();
    for (Result result : results) {
      // Every result, the parts included, is kept, and the merged result is appended at the end.
      // Example: parts with sequence 2, 0 and 1 and texts "C", "A" and "B" yield those three
      // results plus one reading "ABC".
      newResults.add(result);
      if (result.getResultMetadata().containsKey(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE)) {
        saResults.add(result);
      }
    }

    // order the SA parts by their sequence number
    Collections.sort(saResults, new ResultOrderComparator());
    StringBuilder concatedText = new StringBuilder();
    // The first loop only adds up lengths so the arrays below can be allocated at their exact size
    // before the second loop copies into them.
    int rawBytesLen = 0;
    int byteSegmentLength = 0;
    for (Result saResult : saResults) {
      concatedText.append(saResult.getText());
      rawBytesLen += saResult.getRawBytes().length;
      if (saResult.getResultMetadata().containsKey(ResultMetadataType.BYTE_SEGMENTS)) {
        for (byte[] segment : (Iterable<byte[]>) saResult.getResultMetadata().get(ResultMetadataType.BYTE_SEGMENTS)) {
          byteSegmentLength += segment.length;
        }
      }
    }

    byte[] newRawBytes = new byte[rawBytesLen];
    byte[] newByteSegment = new byte[byteSegmentLength];
    int newRawBytesIndex = 0;
    int byteSegmentIndex = 0;
    // The copy order matches the sorted order used for the text, so bytes and text line up part by
    // part.
    for (Result saResult : saResults) {
      System.arraycopy(saResult.getRawBytes(), 0, newRawBytes, newRawBytesIndex, saResult.getRawBytes().length);
      newRawBytesIndex += saResult.getRawBytes().length;
      if (saResult.getResultMetadata().containsKey(ResultMetadataType.BYTE_SEGMENTS)) {
        for (byte[] segment : (Iterable<byte[]>) saResult.getResultMetadata().get(ResultMetadataType.BYTE_SEGMENTS)) {
          System.arraycopy(segment, 0, newByteSegment, byteSegmentIndex, segment.length);
          byteSegmentIndex += segment.length;
        }
      }
    }

    // The merged result has no single location in the image, so it gets an empty point array.
    Result newResult = new Result(concatedText.toString(), newRawBytes, EMPTY_POINTS,
            BarcodeFormat.QR_CODE);

    // All byte segments are flattened into one array, and it is attached only when at least one
    // byte was collected.
    if (byteSegmentLength > 0) {
      List<byte[]> byteSegmentList = new ArrayList<>();
      byteSegmentList.add(newByteSegment);
      newResult.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegmentList);
    }
    newResults.add(newResult);

    return newResults;
  }


  public static final class ResultOrderComparator implements Serializable, Comparator<Result> {

    @Override
    public int compare(Result a, Result b) {
      Map<ResultMetadataType, Object> aMeta = a.getResultMetadata();
      // The cast unboxes the sequence number; it is only safe because only results holding that
      // key are sorted.
      int valA = (Integer) aMeta.get(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE);
      Map<ResultMetadataType, Object> bMeta = b.getResultMetadata();
      int valB = (Integer) bMeta.get(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE);
      return Integer.compare(valA, valB);
    }

  }

}
