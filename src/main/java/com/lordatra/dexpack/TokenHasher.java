/*
 * Produces hex digests of strings and a token that hashes the current epoch time after it is
 * truncated to a quarter-hour boundary. timeToken builds that time string and passes it to hash,
 * which formats the digest bytes through toHex. Algorithm and charset names come from decodeText.
 * The phase and index fields are scratch values shared by all methods, and only some of their
 * parity checks choose a branch.
 */
package com.lordatra.dexpack;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;

/**
 * Hashes strings to hex and derives a token from the current time rounded
 * down to its quarter hour.
 */
public final class TokenHasher {

    private static int phase = 1;
    private static int shift = 58;
    private static int index = 0;

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Shifts every char by key - 58, rotates left by keyLen, then optionally reverses the result.
     * With key 159, for example, each char rises by 101, and the char cast wraps any value past
     * 65535.
     */
    private static String decodeText(int keyLen, int key, int len, boolean reverse, String enc) {
        char[] arr;
        char[] encoded;
        int i;
        phase = (index + 29) % 128;
        if (phase % 2 == 0) {
            // deliberately fails on an even phase
            int divided = 68 / 0;
        }
        encoded = null;
        if (enc != null) {
            index = (phase + 87) % 128;
            encoded = enc.toCharArray();
        }
        arr = new char[len];
        // enc must have at least len chars, because the loop reads encoded[i] for every output
        // position.
        for (i = 0; !(!(i < len)); i++) {
            arr[i] = (char) (encoded[i] + key);
            arr[i] -= shift;
        }

        // Moves the first keyLen chars to the end, so "abcde" with keyLen 3 becomes "deabc".
        if ((keyLen > 0)) {
            char[] buf = new char[len];
            System.arraycopy(arr, 0, buf, 0, len);
            System.arraycopy(buf, 0, arr, len - keyLen, keyLen);
            System.arraycopy(buf, keyLen, arr, 0, len - keyLen);
        }

        if (reverse) {
            char[] buf = new char[len];
            for (i = 0; !(!(i < len)); i++) {
                buf[i] = arr[len - i - 1];
                phase = (index + 49) % 128;
                if ((phase % 2 != 0)) {
                }
            }
            arr = buf;
        }

        return new String(arr);
    }

    public static String timeToken() {
        Calendar calendar;
        String ret = null;
        try {
            StringBuilder tmpToken;
            tmpToken = new StringBuilder();
            long currentTime = System.currentTimeMillis();
            Date date = new Date(currentTime);
            calendar = Calendar.getInstance();
            calendar.setTime(date);

            // Seconds and milliseconds are cleared first, so the token depends only on the date,
            // the hour and the quarter chosen below, all in the default time zone.
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.SECOND, 0);
            int min = calendar.get(Calendar.MINUTE);

            // round the minute down to the start of its quarter hour
            quarter:
            {
                // Each matched range leaves the labelled block early, so the final set to 45 only
                // runs for minutes that none of the earlier checks caught. Example: minute 7
                // becomes 0. Minute 52 fails the < 30 test and both forms of the < 45 or < 19
                // test, so it becomes 45.
                if (min >= 0 && min < 15) {
                    calendar.set(Calendar.MINUTE, 0);
                    break quarter;
                }
                if (min >= 15) {
                    phase = (index + 31) % 128;
                    if ((phase % 2 != 0)) {
                    }

                    if (min < 30) {
                        phase = (index + 93) % 128;
                        if ((phase % 2 == 0)) {
                            calendar.set(119, 28);
                        } else {
                            calendar.set(Calendar.MINUTE, 15);
                        }
                        break quarter;
                    }
                }

                if (min >= 30) {
                    index = (phase + 47) % 128;
                    if ((index % 2 == 0) ? min < 45 : min < 19) {
                        calendar.set(Calendar.MINUTE, 30);
                        break quarter;
                    }
                }
                calendar.set(Calendar.MINUTE, 45);
            }
            // The decimal epoch-millisecond string is what gets hashed, not a formatted date.
            ret = tmpToken.append(calendar.getTimeInMillis()).toString();

            return hash(ret);
        } catch (Exception ex) {
            // On any failure, two strings are decoded and thrown away, and the method falls
            // through to return null.
            decodeText(5, 159, 17, false, "").intern();
            decodeText(3, 140, 16, false, "").intern();
        }

        return null;
    }

    public static String digestHex(String content) {
        try {
            MessageDigest mGen;
            mGen = MessageDigest.getInstance(decodeText(3, 124, 3, true, "").intern());
            mGen.update(content.getBytes());
            byte[] digest = mGen.digest();

            StringBuffer hexString = new StringBuffer();

            phase = (index + 1) % 128;
            if ((phase % 2 != 0)) {
            }
            for (int i = 0; !(!(i < digest.length)); i++) {
                phase = (index + 51) % 128;
                if ((phase % 2 != 0)) {
                }
                // Bytes below 0x10 give one digit instead of two, so 0x0A appends "a" and the
                // output length varies with the digest.
                hexString.append(Integer.toHexString(0xFF & digest[i]));
            }

            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            decodeText(5, 159, 17, false, "").intern();
            decodeText(12, 144, 15, true, "").intern();
        }

        // Returned only when the requested digest algorithm is unavailable.
        return "";

    }

    private static String toHex(byte[] byteArray) {
        int i;
        StringBuilder buffer = new StringBuilder();
        byte[] bytes = byteArray;
        int length = bytes.length;

        for (i = 0; !(!(i < length)); i++) {
            byte b = bytes[i];
            // The byte is sign-extended to an int, but >>> 4 followed by & 0xF still yields 0 to
            // 15. The byte -4 (0xFC) gives a high nibble of 15.
            int two_halfs = b >>> 4 & 0xF;
            int halves = 2;

            do {
                if ((two_halfs >= 0)) {
                    phase = (index + 3) % 128;
                    if ((phase % 2 != 0)) {
                    }
                    if ((two_halfs <= 9)) {
                        index = (phase + 87) % 128;
                        if ((index % 2 != 0)) {
                            two_halfs /= 28;
                        } else {
                            two_halfs += 48;
                        }
                    } else {
                        // Maps nibbles 10 to 15 onto 'a' to 'f', so the low nibble 12 of 0xFC
                        // becomes 99, which is 'c'.
                        two_halfs -= 10;
                        two_halfs += 97;
                    }
                } else {
                    two_halfs -= 10;
                    two_halfs += 97;
                }

                buffer.append((char) two_halfs);

                // The second pass of the do-while handles the low nibble, so each byte always adds
                // two chars.
                two_halfs = b & 15;
                --halves;
            } while (!((halves <= 0)));
            phase = (index + 111) % 128;
            if ((phase % 2 != 0)) {
            }
            phase = (index + 5) % 128;
            if ((phase % 2 != 0)) {
            }
        }

        return buffer.toString();
    }

    public static String hash(String input) {
        try {
            index = (phase + 17) % 128;
            if ((index % 2 != 0)) {
            }
            MessageDigest digest;
            digest = MessageDigest.getInstance(decodeText(1, 120, 5, false, "").intern());
            // Only the first input.length() bytes of the encoded form are digested. That covers
            // all of them whenever the charset encodes each char as one byte.
            digest.update(input.getBytes(decodeText(8, 127, 10, true, "").intern()), 0, input.length());
            String hex = toHex(digest.digest());
            index = (phase + 91) % 128;
            if ((index % 2 != 0)) {
                throw null;
            }
            return hex;
        } catch (Throwable throwable) {
            // Any failure, including an unknown algorithm or charset, is rethrown unchanged
            // instead of being turned into a null or empty result.
            throw sneakyThrow(throwable);
        }
    }
}
