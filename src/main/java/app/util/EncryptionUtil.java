/*
 * Provides keyed hashing, Base64 output and a process-wide secure random generator. hashString,
 * hashWithKey and hashAll all narrow down to hmacSha256, which runs an HMAC over the UTF-8 bytes
 * of the strings and Base64-encodes the digest with toBase64. The random generator is chosen once,
 * when the class loads, and it also supplies the fallback value when hashString cannot hash.
 */
package app.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import protocol.Base64Util;

/**
 * Utility for encryption, hashing.
 */
public abstract class EncryptionUtil {

    private static final String FALLBACK_RNG_ALGORITHM = "SHA1PRNG";

    public static Random secureRandom;
    /**
     * Maps each of the 64 Base64 characters to its 6-bit value and is built once, when the class
     * loads.
     */
    public static int[] base64DecodeTable = buildDecodeTable();

    static {
        initSecureRandom();
    }

    public static String toBase64(byte[] data) {
        int dataLen = data.length;
        // rem ends as the number of '=' pad characters: 0 when the length is divisible by 3,
        // otherwise 3 minus the remainder.
        int rem = data.length % 3;
        if (rem != 0) {
            rem = 3 - rem;
        }
        // The array is sized to the unpadded output: for 5 bytes, 4*ceil(5/3)=8 minus 1 pad gives
        // 7 characters, and the single '=' appended below brings the result to 8.
        byte[] out = new byte[(4 * (int) Math.ceil(dataLen / 3.0)) - rem];

        int i;
        // The loop stops while 1 to 3 bytes remain, so the last group, full or partial, is always
        // encoded by the call after the loop.
        for (i = 0; i < data.length - 3; i += 3) {
            Base64Util.encodeBlock(data, i, 3, out, (i / 3) * 4);
        }
        Base64Util.encodeBlock(data, i, data.length - i, out, (i / 3) * 4);
        try {
            return new String(out, "UTF8") + "==".substring(0, rem);
        } catch (UnsupportedEncodingException e) {
            Log.error("EncryptionUtil", e.toString());
        }
        return null;
    }

    public static int[] buildDecodeTable() {
        String key = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        // The 123 slots cover indexes up to 'z' (122), and any character outside the alphabet
        // keeps the value 0.
        int[] table = new int[123];
        for (int i = 0; i < 64; i++) {
            table[key.charAt(i)] = i;
        }
        return table;
    }

    public static String hmacSha256(String[] dataToBeHashed, long uuid, byte[] key, String algorithm)
            throws app.transport.BridgeException {
        // A null algorithm means HmacSHA256, and the same name is used for both the key spec and
        // the Mac.
        if (algorithm == null) {
            algorithm = "HmacSHA256";
        }

        byte[] uuidBytes = null;
        // A nonzero uuid becomes eight big-endian bytes that are fed to the MAC ahead of the data;
        // for example, 258 gives 0,0,0,0,0,0,1,2. A uuid of zero feeds no prefix.
        if (uuid != 0L) {
            uuidBytes = new byte[8];
            uuidBytes[0] = (byte) (uuid >>> 56);
            uuidBytes[1] = (byte) (uuid >>> 48);
            uuidBytes[2] = (byte) (uuid >>> 40);
            uuidBytes[3] = (byte) (uuid >>> 32);
            uuidBytes[4] = (byte) (uuid >>> 24);
            uuidBytes[5] = (byte) (uuid >>> 16);
            uuidBytes[6] = (byte) (uuid >>> 8);
            uuidBytes[7] = (byte) uuid;
        }

        SecretKeySpec keySpec = new SecretKeySpec(key, algorithm);
        Mac mac = null;
        try {
            mac = Mac.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new app.transport.BridgeException(e);
        }
        try {
            mac.init(keySpec);
        } catch (InvalidKeyException e) {
            throw new app.transport.BridgeException(e);
        }

        // convert long uuid to byte[] and feed into mac.
        if (uuid != 0L) {
            mac.update(uuidBytes);
        }

        // feed "data" byte[] into mac.
        for (String dataString : dataToBeHashed) {
            // Null entries are skipped, and the rest are fed in array order as UTF-8, so the
            // digest covers their concatenation.
            if (dataString != null) {
                try {
                    mac.update(dataString.getBytes("UTF-8"));
                } catch (IllegalStateException e) {
                    throw new app.transport.BridgeException(e);
                } catch (UnsupportedEncodingException e) {
                    throw new app.transport.BridgeException(e);
                }
            }
        }

        // produce output from 'mac' and return the output.
        byte[] output = mac.doFinal();
        // With HmacSHA256, the 32-byte digest gives 43 Base64 characters plus one '=', 44 in all.
        return toBase64(output);
    }

    /**
     * Initialize a secure random number generator to use. This is currently using a hardcoded implementation
     * of {@code NativePRNG}.
     */
    public static void initSecureRandom() {
        final String SECURE_RANDOM_GENERATOR_ALGORITHM = "NativePRNG";
        try {
            // Tries NativePRNG first, then SHA1PRNG, then the platform default, logging a warning
            // and then an error as each choice fails.
            secureRandom = SecureRandom.getInstance(SECURE_RANDOM_GENERATOR_ALGORITHM);
        } catch (NoSuchAlgorithmException e) {
            Log.warning(
                    "EncryptionUtil",
                    String.format("No random generator algorithm %s available, fall back to %s",
                            SECURE_RANDOM_GENERATOR_ALGORITHM, FALLBACK_RNG_ALGORITHM));
            try {
                secureRandom = SecureRandom.getInstance(FALLBACK_RNG_ALGORITHM);
            } catch (NoSuchAlgorithmException e1) {
                Log.error(
                        "EncryptionUtil",
                        String.format("No default random generator algorithm %s, security may be compromised",
                                FALLBACK_RNG_ALGORITHM));
                secureRandom = new SecureRandom();
            }
        }
    }

    /**
     * Hash a {@link String} value. If the hashing implementation fails, this method will return an encoded value
     * based on the secure random number algorithm used by the utility.
     */
    public static String hashString(String dataToBeHashed) {
        String hashedString;
        try {
            hashedString = EncryptionUtil.hashWithKey(dataToBeHashed, 0L);
        } catch (app.transport.BridgeException e) {
            // hashing failed, fall back to an encoded secure random number
            hashedString = EncryptionUtil.toBase64(String.valueOf(secureRandom.nextLong()).getBytes());
        }
        return hashedString;
    }

    /**
     * Hash a String value with a provided key.
     */
    public static String hashWithKey(String dataToBeHashed, long uuid)
            throws app.transport.BridgeException {
        String[] xs = new String[1];
        xs[0] = dataToBeHashed;
        return hashAll(xs, uuid);
    }

    /**
     * Hash a list of string values with the provided key.
     */
    public static String hashAll(String[] dataToBeHashed, long uuid)
            throws app.transport.BridgeException {
        // Null or empty input is rejected before any key work is done; an array holding only nulls
        // still passes and hashes no data.
        if (dataToBeHashed == null || dataToBeHashed.length == 0) {
            throw new app.transport.BridgeException(new InvalidParameterException("Cannot hash null data"));
        }
        // The uuid itself is the HMAC key, as eight big-endian bytes; for example,
        // 0x0102030405060708 gives key bytes 1 through 8.
        byte[] key = new byte[8];
        key[0] = (byte) (uuid >>> 56);
        key[1] = (byte) (uuid >>> 48);
        key[2] = (byte) (uuid >>> 40);
        key[3] = (byte) (uuid >>> 32);
        key[4] = (byte) (uuid >>> 24);
        key[5] = (byte) (uuid >>> 16);
        key[6] = (byte) (uuid >>> 8);
        key[7] = (byte) uuid;

        // Passing uuid 0 here means no prefix bytes are fed, and the null algorithm selects
        // HmacSHA256.
        return hmacSha256(dataToBeHashed, 0L, key, null);
    }

}
