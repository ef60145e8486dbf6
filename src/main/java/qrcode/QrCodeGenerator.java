package qrcode;

import java.util.HashMap;

import barcode.BarcodeException;
import barcode.BarcodeFormat;
import barcode.BarcodeWriter;
import barcode.EncodeHintType;

import matrix.BitMatrix;

import image.ImageFormat;

/**
 * Subclasses must assign writer before encode is called, or encode throws NullPointerException.
 */
public abstract class QrCodeGenerator
{
    protected int width = 125;
    protected int height = 125;
    protected ImageFormat format = ImageFormat.PNG;
    protected BarcodeWriter writer;

    /**
     * The same map is passed to the writer on every encode, so hints persist between calls.
     */
    protected final HashMap<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();

    public BitMatrix encode(String text) throws BarcodeException {
        return writer.encode(text, BarcodeFormat.QR_CODE, width, height, hints);
    }
}
