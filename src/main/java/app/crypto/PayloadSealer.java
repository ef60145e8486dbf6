/*
 * Seals data by building a prefix of length-prefixed fields (the UTF-8 cid and the Base64-decoded
 * hmac and mt) plus keySalt, then hands it to a PayloadCipher chosen from the digest.
 */
package app.crypto;

import org.apache.commons.codec.binary.Base64;

import util.CryptoUtils;
import org.apache.commons.codec.binary.StringUtils;

public class PayloadSealer {

    private Base64 encoder = new Base64();

    private PayloadCipher cipher;

    public PayloadSealer(String digest) {
        this.cipher = PayloadCipherFactory.create(digest);
    }

    byte[] encodeField(String value) {
        return withLengthPrefix(encoder.decode(value));
    }

    public byte[] seal(byte[] data, int keySalt, String cid, String hmac, String mt) {
        byte[] prefix = CryptoUtils.concat(
            withLengthPrefix(StringUtils.getBytesUtf8(cid)),
            encodeField(hmac),
            encodeField(mt),
            CryptoUtils.toBytes(keySalt),
            CryptoUtils.EMPTY
        );
        return cipher.apply(data, keySalt, prefix);
    }

    /**
     * A null array is replaced by CryptoUtils.EMPTY so a length field is still written; 5 bytes
     * become toBytes(5) followed by those bytes.
     */
    byte[] withLengthPrefix(byte[] data) {
        if (data == null) {
            data = CryptoUtils.EMPTY;
        }
        return CryptoUtils.concat(
            CryptoUtils.toBytes(data.length),
            data
        );
    }
}
