/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and turns strings into
 * truncated hex SHA-256 digests. encrypt and decrypt both go through process, which copies the
 * caller's key and IV text as UTF-8 bytes into this instance's fixed 32- and 16-byte buffers,
 * initialises the one shared Cipher and converts to or from Base64. The key, IV and cipher are
 * instance state that every call rewrites.
 */
package app.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    /**
     * Key buffer; its 32 bytes make the SecretKeySpec an AES-256 key, and key text longer than 32
     * UTF-8 bytes is cut at 32.
     */
    byte[]                      key       = new byte[32];
    /**
     * IV buffer sized to the 16-byte AES block, which CBC requires for its IV.
     */
    byte[]                      iv        = new byte[16];
    /**
     * Created when the object is built, which is why the constructor declares the getInstance
     * exceptions.
     */
    Cipher                      cipher    = Cipher.getInstance("AES/CBC/PKCS5Padding");

    public AesCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
    }

    private enum CipherMode {
        ENCRYPT, DECRYPT
    };

    /**
     * The digest is 32 bytes, so the hex string is 64 characters long. A size above 64 returns all
     * of it; otherwise the first size characters are returned, so size 8 gives the first 8 hex
     * digits. A negative size makes substring throw.
     */
    public static String sha256Hex(String plainText, final int size) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(plainText.getBytes("UTF-8"));
        byte[] digest = md.digest();

        StringBuffer hexString = new StringBuffer();
        for (byte by: digest) {
            // %02x keeps leading zeros, so byte 0x0a becomes "0a" and every byte adds exactly two
            // characters.
            hexString.append(String.format("%02x", by));
        }

        String retVal;
        if (size > hexString.toString().length()){
            retVal = hexString.toString();
        }
        else{
            retVal = hexString.toString().substring(0, size );
        }
        return retVal;
    }

    private  String process(String data, String keyVal, CipherMode mode, String ivVal) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {

        int keyValLen = keyVal.getBytes("UTF-8").length;

        // The copy length is capped at the buffer size: a 40-byte key copies 32 bytes, and a
        // 10-byte key copies 10.
        keyValLen =  (keyVal.getBytes("UTF-8").length > key.length) ? key.length : keyValLen;

        int ivValLen =  ivVal.getBytes("UTF-8").length;

        ivValLen =  (ivVal.getBytes("UTF-8").length > iv.length) ? iv.length : ivValLen;

        System.arraycopy(keyVal.getBytes("UTF-8"), 0, key, 0, keyValLen);
        System.arraycopy(ivVal.getBytes("UTF-8"), 0, iv, 0, ivValLen);

        SecretKeySpec sKey   = new SecretKeySpec(key, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);  
          
        String retVal= "";

        // initialize cipher
        if (mode.equals(CipherMode.ENCRYPT)) {
            // Encrypt path: UTF-8 plaintext, then Base64 with DEFAULT flags, which inserts line
            // breaks into long output.
            cipher.init(Cipher.ENCRYPT_MODE, sKey, ivSpec );
            byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
            retVal = Base64.encodeToString(encrypted,Base64.DEFAULT);
        }
        
        if (mode.equals(CipherMode.DECRYPT)) {
            // Decrypt path runs encrypt in reverse, Base64 decoding before decrypting; altered
            // data or a wrong key can fail the padding check in doFinal and throw
            // BadPaddingException.
            cipher.init(Cipher.DECRYPT_MODE, sKey, ivSpec );
            byte[] decoded = Base64.decode(data.getBytes(),Base64.DEFAULT);
            byte[] decrypted = cipher.doFinal(decoded);
            retVal = new String(decrypted);
        }

        return retVal;

    }

    public String decrypt(String data, String secretKey, String iv) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        return process(data, secretKey, CipherMode.DECRYPT, iv);
    }

    public String encrypt(String data, String secretKey, String iv) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        return process(data, secretKey, CipherMode.ENCRYPT, iv);
    }


}
