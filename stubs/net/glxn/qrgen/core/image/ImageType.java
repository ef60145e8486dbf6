// Stand-in for QRGen's net.glxn.qrgen.core.image.ImageType (QRGen is not served by Maven Central):
// the image formats a generated QR code can be written in; only the constant the code uses.
package net.glxn.qrgen.core.image;

public enum ImageType {
    PNG
}
