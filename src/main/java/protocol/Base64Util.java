package protocol;

/**
 * Base64 encoding of up to three bytes at a time, without padding.
 */
public final class Base64Util {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /**
     * Encodes len (1 to 3) bytes of src from srcOff into len + 1 characters of dst from dstOff.
     */
    public static void encodeBlock(byte[] src, int srcOff, int len, byte[] dst, int dstOff) {
        // The bytes fill a 24-bit group from the top, and missing bytes stay zero. E.g. len 1 with
        // 0x4D gives 0x4D0000, encoded as "TQ".
        int bits = (src[srcOff] & 0xff) << 16;
        if (len > 1) {
            bits |= (src[srcOff + 1] & 0xff) << 8;
        }
        if (len > 2) {
            bits |= src[srcOff + 2] & 0xff;
        }
        // Writes len + 1 six-bit groups from the top, enough to cover 8 * len bits.
        for (int i = 0; i <= len; i++) {
            dst[dstOff + i] = (byte) ALPHABET.charAt((bits >> (18 - 6 * i)) & 0x3f);
        }
    }
}
