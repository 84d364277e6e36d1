/*
 * Encodes bytes to standard Base64 text with '=' padding and decodes that text back, using two
 * lookup tables filled once in the static block. byteToString walks the input in 3-byte blocks,
 * turns each block into four 6-bit table indexes, and pads a final tail of one or two bytes.
 * StringToByte first compacts out spaces, tabs and line breaks, then requires a length divisible
 * by four. It decodes every group but the last, and it accepts padding only in that last group.
 * Null input gives null from both methods.
 */
package cn.selsatra.pay.util;

public final class AlipayEncrypt {


    /**
     * Used to decode Base64 values.
     */
    private static final byte[] DECODE_TABLE = new byte[128];
    /**
     * Used to encode values.
     */
    private static final char[] ENCODE_TABLE = new char[64];

    /**
     * Number of characters in one encoded group, also the shift of a nibble
     */
    private static final int CHARS_PER_GROUP = 4;

    /**
     * Number of bits left over when the input ends with two bytes
     */
    private static final int TWO_BYTE_BITS = 16;

    /**
     * Number of bits in a 24-bit block, 1Byte = 8bit
     */
    private static final int BLOCK_BITS = 3 * 8;

    /**
     * The number of bits in the Byte
     */
    private static final int BYTE_BITS = 8;

    /**
     * char[64]
     * 26:A-Z
     * 26:a-z
     * 10:0-9
     */
    private static final int ENCODE_TABLE_SIZE = 64;

    /**
     * Size of the decode table; characters at or above it are not Base64
     */
    private static final int ASCII_LIMIT = 128;

    /**
     * Mask that is non-zero for a negative byte
     */
    private static final int SIGN_BIT_MASK = -128;

    /**
     * Padding character
     */
    private static final char PAD_CHAR = '=';

    static {
        // Fill each byte with -1 to indicate that the value does not exist
        for (int i = 0; i < ASCII_LIMIT; i++) {
            DECODE_TABLE[i] = -1;
        }
        // The values from 'A' to 'Z' are 0 to 25
        for (int i = 'Z'; i >= 'A'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }
        // The values from 'a' to 'z' are 26 to 51
        for (int i = 'z'; i >= 'a'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }
        // The values from '0' to '9' are 52 to 61
        for (int i = '9'; i >= '0'; i--) {
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }
        // '+' is 62 and '/' is 63
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;

        // For 0 - 25 is 'A' - 'Z'
        for (int i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (char) ('A' + i);
        }
        // Indexes 26 - 51 are 'a' - 'z'
        for (int i = 26, j = 0; i <= 51; i++, j++) {
            ENCODE_TABLE[i] = (char) ('a' + j);
        }
        // Indexes 52 - 61 are '0' - '9'
        for (int i = 52, j = 0; i <= 61; i++, j++) {
            ENCODE_TABLE[i] = (char) ('0' + j);
        }
        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    /**
     * Is a white space character
     *
     * @param ch character being checked
     * @return true if the character is a whitespace character
     */
    private static boolean isWhitespace(final char ch) {
        return ch == ' ' || ch == '\r' || ch == '\n' || ch == '\t';
    }

    /**
     * Is padded character
     *
     * @param ch character being checked
     * @return true if the character is the padding character
     */
    private static boolean isPadding(final char ch) {
        return ch == PAD_CHAR;
    }

    /**
     * Is valid base64 character
     *
     * @param ch character being checked
     * @return true if the character's decoding value is not -1
     */
    private static boolean isValidBase64Char(final char ch) {
        // The range check comes first, so a character at or above 128 never indexes past the
        // table. '=' maps to -1, so it counts as invalid here.
        return ch < ASCII_LIMIT && DECODE_TABLE[ch] != -1;
    }

    //byte[] -> String
    public static String byteToString(byte[] bytes) {
        String result;
        if (bytes == null) {
            result = null;
        } else {
            // For 4 bytes, bitNum is 32 and remainder is 8, giving one full block and two groups.
            // The output is eight chars, and the last two are '='.
            final int bitNum = BYTE_BITS * bytes.length;
            if (bitNum == 0) {
                result = "";
            } else {
                int remainder = bitNum % BLOCK_BITS;
                int numberOfBlocks = bitNum / BLOCK_BITS;
                final int numberOfGroups = (remainder != 0) ? numberOfBlocks + 1 : numberOfBlocks;
                final char[] encodedValue = new char[numberOfGroups * CHARS_PER_GROUP];
                byte b1;
                byte b2;
                byte b3;
                byte c1;
                byte c2;
                byte c3;

                int encodedIndex = 0;
                int dataIndex = 0;
                for (int i = 0; i < numberOfBlocks; i++) {
                    b1 = bytes[dataIndex++];
                    b2 = bytes[dataIndex++];
                    b3 = bytes[dataIndex++];
                    c1 = (byte) (b2 & 0x0F);
                    c2 = (byte) (b1 & 0x03);
                    // Right-shifting a negative byte sign-extends, and the XOR clears the copied
                    // sign bits. For 0x80, -128 >> 2 is -32, and ^ 0xC0 leaves 0x20, the same as
                    // an unsigned shift. b2 and b3 get the same treatment, with masks sized to
                    // their shifts.
                    c3 = ((b1 & SIGN_BIT_MASK) == 0) ? (byte) (b1 >> 2)
                            : (byte) ((b1) >> 2 ^ 0xC0);
                    b1 = ((b2 & SIGN_BIT_MASK) == 0) ? (byte) (b2 >> 4)
                            : (byte) ((b2) >> 4 ^ 0xF0);
                    byte b4 = ((b3 & SIGN_BIT_MASK) == 0) ? (byte) (b3 >> 6)
                            : (byte) ((b3) >> 6 ^ 0xFC);
                    encodedValue[encodedIndex++] = ENCODE_TABLE[c3];
                    // Each block splits 24 bits into four 6-bit indexes: the top 6 bits of b1, the
                    // low 2 of b1 with the top 4 of b2, the low 4 of b2 with the top 2 of b3, and
                    // the low 6 of b3. For example, "Man" (0x4D 0x61 0x6E) gives 19, 22, 5 and 46,
                    // which is "TWFu".
                    encodedValue[encodedIndex++] = ENCODE_TABLE[c2 << CHARS_PER_GROUP | b1];
                    encodedValue[encodedIndex++] = ENCODE_TABLE[c1 << 2 | b4];
                    encodedValue[encodedIndex++] = ENCODE_TABLE[b3 & 0x3F];
                }

                // A one-byte tail yields two chars and "==", so 0x4D gives "TQ==". A two-byte tail
                // yields three chars and one '=', so 0x4D 0x61 gives "TWE=".
                if (remainder == BYTE_BITS) {
                    b1 = bytes[dataIndex];
                    c2 = (byte) (b1 & 0x03);
                    c3 = ((b1 & SIGN_BIT_MASK) == 0) ? (byte) (b1 >> 2)
                            : (byte) ((b1) >> 2 ^ 0xC0);
                    encodedValue[encodedIndex++] = ENCODE_TABLE[c3];
                    encodedValue[encodedIndex++] = ENCODE_TABLE[c2 << CHARS_PER_GROUP];
                    encodedValue[encodedIndex++] = PAD_CHAR;
                    encodedValue[encodedIndex] = PAD_CHAR;
                } else if (remainder == TWO_BYTE_BITS) {
                    b1 = bytes[dataIndex];
                    b2 = bytes[dataIndex + 1];
                    c1 = (byte) (b2 & 0x0F);
                    c2 = (byte) (b1 & 0x03);
                    c3 = ((b1 & SIGN_BIT_MASK) == 0) ? (byte) (b1 >> 2)
                            : (byte) ((b1) >> 2 ^ 0xC0);
                    b1 = ((b2 & SIGN_BIT_MASK) == 0) ? (byte) (b2 >> 4)
                            : (byte) ((b2) >> 4 ^ 0xF0);
                    encodedValue[encodedIndex++] = ENCODE_TABLE[c3];
                    encodedValue[encodedIndex++] = ENCODE_TABLE[c2 << CHARS_PER_GROUP | b1];
                    encodedValue[encodedIndex++] = ENCODE_TABLE[c1 << 2];
                    encodedValue[encodedIndex] = PAD_CHAR;
                }
                result = new String(encodedValue);
            }
        }
        return result;
    }

    //String -> byte[]
    public static byte[] StringToByte(String str) {
        byte[] result;
        if (str == null) {
            result = null;
        } else {
            char[] encodedString = str.toCharArray();
            // Compacts the copied array in place; keptLength is the count of kept characters.
            final int keptLength = stripWhitespace(encodedString);

            // The length is counted after whitespace removal, so "TW E=" passes while "TWE"
            // returns null.
            if (keptLength % CHARS_PER_GROUP != 0) {
                result = null;
            } else {
                final int numberOfBlocks = keptLength / CHARS_PER_GROUP;
                // Empty or whitespace-only text decodes to an empty array, not null.
                if (numberOfBlocks == 0) {
                    result = new byte[0];
                } else {
                    // Sized for full groups only. When the last group has padding, a shorter copy
                    // is returned instead of this array.
                    final byte[] decodedValue = new byte[numberOfBlocks * (BLOCK_BITS / BYTE_BITS)];
                    byte b1;
                    byte b2;
                    byte b3;
                    byte b4;
                    char c1;
                    char c2;
                    char c3;
                    char c4;
                    int j = 0;
                    // Stops one group short so the last group, the only place padding is accepted,
                    // can be handled on its own. A '=' in any earlier group fails the validity
                    // check and returns null.
                    for (int i = 0; i < numberOfBlocks - 1; i++) {
                        c1 = encodedString[j++];
                        c2 = encodedString[j++];
                        c3 = encodedString[j++];
                        c4 = encodedString[j++];
                        if (!isValidBase64Char(c1) || !isValidBase64Char(c2) || !isValidBase64Char(c3) || !isValidBase64Char(c4)) {
                            return null;
                        }
                        b1 = DECODE_TABLE[c1];
                        b2 = DECODE_TABLE[c2];
                        b3 = DECODE_TABLE[c3];
                        b4 = DECODE_TABLE[c4];
                        // Rebuilds 24 bits from four 6-bit values. Every table value is below 64,
                        // so b2 >> 4 and b3 >> 2 stay under 16 and the & 0x0F masks change
                        // nothing.
                        decodedValue[i * (BLOCK_BITS / BYTE_BITS)] = (byte) (b1 << 2 | b2 >> 4);
                        decodedValue[i * (BLOCK_BITS / BYTE_BITS) + 1] = (byte) ((b2 & 0x0F) << 4 | b3 >> 2 & 0x0F);
                        decodedValue[i * (BLOCK_BITS / BYTE_BITS) + 2] = (byte) (b3 << 6 | b4);
                    }
                    c1 = encodedString[j++];
                    c2 = encodedString[j++];
                    if (!isValidBase64Char(c1) || !isValidBase64Char(c2)) {
                        result = null;
                    } else {
                        b1 = DECODE_TABLE[c1];
                        b2 = DECODE_TABLE[c2];
                        c3 = encodedString[j++];
                        c4 = encodedString[j];
                        if (!isValidBase64Char(c3) || !isValidBase64Char(c4)) {
                            // Bytes decoded from all groups before the last one
                            final int fullLength = (numberOfBlocks - 1) * (BLOCK_BITS / BYTE_BITS);
                            if (isPadding(c3) && isPadding(c4)) {
                                // With "==" only one byte is encoded, so the low 4 bits of the
                                // second char must be zero. "TQ==" decodes to 0x4D, while "TR=="
                                // returns null.
                                if ((b2 & 0x0F) != 0) {
                                    result =  null;
                                } else {
                                    result = new byte[fullLength + 1];
                                    System.arraycopy(decodedValue, 0, result, 0, fullLength);
                                    result[result.length - 1] = (byte) (b1 << 2 | b2 >> 4);
                                }
                            } else if (!isPadding(c3) && isPadding(c4)) {
                                b3 = DECODE_TABLE[c3];
                                // With one '=' two bytes are encoded, so the low 2 bits of the
                                // third char's value must be zero. "TWE=" decodes to 0x4D 0x61.
                                if ((b3 & 0x03) != 0) {
                                    result = null;
                                } else {
                                    result = new byte[fullLength + 2];
                                    System.arraycopy(decodedValue, 0, result, 0, fullLength);
                                    result[result.length - 2] = (byte) (b1 << 2 | b2 >> 4);
                                    result[result.length - 1] = (byte) ((b2 & 0x0F) << 4 | b3 >> 2 & 0x0F);
                                }
                            } else {
                                // Any other mix in the last two positions returns null, such as
                                // '=' followed by a data char.
                                result = null;
                            }
                        } else {
                            b3 = DECODE_TABLE[c3];
                            b4 = DECODE_TABLE[c4];
                            // With no padding, the last group fills the final three slots and the
                            // whole array is returned.
                            decodedValue[decodedValue.length - 3] = (byte) (b1 << 2 | b2 >> 4);
                            decodedValue[decodedValue.length - 2] = (byte) ((b2 & 0xF) << 4 | b3 >> 2 & 0x0F);
                            decodedValue[decodedValue.length - 1] = (byte) (b3 << 6 | b4);
                            result = decodedValue;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Moves the kept characters to the front of the same array and returns their count. Slots past
     * that count keep stale characters and must not be read. A null array gives 0.
     */
    private static int stripWhitespace(final char[] chars) {
        int keptCount = 0;
        if (chars != null) {
            for (char c : chars) {
                if (!isWhitespace(c)) {
                    chars[keptCount++] = c;
                }
            }
        }
        return keptCount;
    }
}
