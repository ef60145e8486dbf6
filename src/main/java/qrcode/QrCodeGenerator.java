/*
 * Holds QR encoding settings: a 125×125 size, PNG image type and a mutable hint map. encode passes
 * the text, size and hints to the writer, which a subclass must assign before encode is called.
 */
package qrcode;

import java.util.HashMap;

import com.google.zxing.WriterException;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.EncodeHintType;

import com.google.zxing.common.BitMatrix;

import net.glxn.qrgen.core.image.ImageType;

public abstract class QrCodeGenerator
{
    protected int width = 125;
    protected int height = 125;
    protected ImageType format = ImageType.PNG;
    protected Writer writer;

    protected final HashMap<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();

    public BitMatrix encode(String text) throws WriterException {
        return writer.encode(text, BarcodeFormat.QR_CODE, width, height, hints);
    }
}
