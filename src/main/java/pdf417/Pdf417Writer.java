/*
 * Encodes text as a PDF_417 barcode through ZXing's Writer interface. encode applies optional
 * hints to a PDF417 encoder and sets an error-correction level (default 2) and a margin (default
 * 30). buildBarcode then generates the symbol, rotates it when the target box and the symbol
 * differ in orientation, and picks the largest whole-number scale that fits. addQuietZone copies
 * the result into a BitMatrix with the margin on all four sides.
 */
package pdf417;

import java.nio.charset.Charset;
import java.util.Map;

import com.google.zxing.WriterException;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.EncodeHintType;

import com.google.zxing.common.BitMatrix;

import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.pdf417.encoder.PDF417;

public final class Pdf417Writer implements Writer {

  private static BitMatrix buildBarcode(PDF417 hlEncoder, String msg, int errCorrLevel, int width, int height, int margin) throws WriterException {
    hlEncoder.generateBarcodeLogic(msg, errCorrLevel);
    // Base scale 1 across and 4 down, so each symbol row is four pixels tall.
    byte[][] originalScale = hlEncoder.getBarcodeMatrix().getScaledMatrix(1, 4);

    byte[][] rotatedScale = null;
    boolean rotated = false;
    // Rotates when exactly one of "target taller than wide" and "symbol taller than wide" holds; a
    // 400×200 target with a wide symbol makes both false, so no rotation.
    if ((height > width) ^ (originalScale[0].length < originalScale.length)) {
      rotatedScale = rotateMatrix(originalScale);
      rotated = true;
    } else {
      rotatedScale = originalScale;
    }

    // Integer division: 600 px over 150 columns gives 4, 300 px over 100 rows gives 3, so the
    // scale is 3. A target smaller than the symbol gives 0 and falls back to the base matrix,
    // which is then larger than requested.
    int scaleX = width / rotatedScale[0].length;
    int scaleY = height / rotatedScale.length;
    int scale = Math.min(scaleX, scaleY);

    if (scale > 1) {
      // scale << 2 is 4 × scale, which keeps the 1:4 module shape; the matrix is regenerated
      // unrotated, so it is rotated again when needed.
      originalScale = hlEncoder.getBarcodeMatrix().getScaledMatrix(scale, scale << 2);
      if (rotated) {
        originalScale = rotateMatrix(originalScale);
      }
    } else {
      originalScale = rotatedScale;
    }

    return addQuietZone(originalScale, margin);
  }

  /**
   * Matrix row 0 goes to the lowest row inside the margin, because top starts at height − margin −
   * 1 and decreases, so rows come out in reverse order. Columns shift right by the margin, and
   * only cells equal to 1 are set.
   */
  private static BitMatrix addQuietZone(byte[][] matrix, int quietZone) {
    BitMatrix newBitMatrix = new BitMatrix(matrix[0].length + 2 * quietZone,
        matrix.length + 2 * quietZone);
    newBitMatrix.clear();
    int top = (newBitMatrix.getHeight() - quietZone) - 1;
    for (int y = 0; y < matrix.length; y++, top--) {
      for (int x = 0; x < matrix[0].length; x++) {
        if (matrix[y][x] == 1) {
          newBitMatrix.set(x + quietZone, top);
        }
      }
    }
    return newBitMatrix;
  }

  /**
   * Moves cell (y, x) to (x, rows − 1 − y), a quarter turn: a 2×3 matrix becomes 3×2, and its
   * [0][0] lands at [0][1].
   */
  private static byte[][] rotateMatrix(byte[][] matrix) {
    byte[][] rotatedScale = new byte[matrix[0].length][matrix.length];
    for (int y = 0; y < matrix.length; y++) {
      int rotatedY = matrix.length - y - 1;
      for (int x = 0; x < matrix[0].length; x++) {
        rotatedScale[x][rotatedY] = matrix[y][x];
      }
    }
    return rotatedScale;
  }

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height)
      throws WriterException {
    return encode(contents, format, width, height, null);
  }

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
      Map<EncodeHintType,?> hints) throws WriterException {

    // Any other format is rejected with IllegalArgumentException.
    if (format != BarcodeFormat.PDF_417) {
      throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
    }

    PDF417 encoder = new PDF417();

    int errorCorrectionLevel = 2;
    int margin = 30;

    if (hints != null) {
      if (hints.containsKey(EncodeHintType.PDF417_COMPACT)) {
        // Hint values are read through toString(), so either a string or a typed value is
        // accepted; a MARGIN or ERROR_CORRECTION value that is not numeric makes parseInt throw
        // NumberFormatException.
        encoder.setCompact(Boolean.valueOf(hints.get(
            EncodeHintType.PDF417_COMPACT).toString()));
      }

      if (hints.containsKey(EncodeHintType.PDF417_COMPACTION)) {
        encoder.setCompaction(Compaction.valueOf(hints.get(
            EncodeHintType.PDF417_COMPACTION).toString()));
      }

      if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
        // Unlike the others, this hint must be a Dimensions instance, or the cast fails.
        Dimensions dimensions = (Dimensions) hints.get(
            EncodeHintType.PDF417_DIMENSIONS);
        encoder.setDimensions(dimensions.getMinCols(), dimensions.getMinRows(),
            dimensions.getMaxCols(), dimensions.getMaxRows());
      }

      if (hints.containsKey(EncodeHintType.MARGIN)) {
        margin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
      }

      if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
        errorCorrectionLevel = Integer.parseInt(hints.get(
            EncodeHintType.ERROR_CORRECTION).toString());
      }

      if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
        // An unknown charset name makes Charset.forName throw.
        Charset encoding = Charset.forName(hints.get(
            EncodeHintType.CHARACTER_SET).toString());
        encoder.setEncoding(encoding);
      }
    }

    return buildBarcode(encoder, contents, errorCorrectionLevel, width, height, margin);
  }
}
