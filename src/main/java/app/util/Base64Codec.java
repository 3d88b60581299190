/*
 * Encodes bytes to standard Base64 text with '=' padding and decodes such text back, using two
 * lookup tables filled once in the static initializer. decode removes spaces, tabs, CR and LF and
 * requires a multiple of four characters. It converts every group but the last directly, then
 * handles the last group as full, one '=' or two '='. A bad character, misplaced padding or
 * non-zero unused bits make decode return null rather than throw. encode works on three-byte
 * groups and pads a one- or two-byte tail.
 */
package app.util;

final class Base64Codec {

    private static char PAD = '=';
    private static byte[] DECODE_TABLE = new byte[128];
    private static char[] ENCODE_TABLE = new char[64];

    public static byte[] decode(String data) {
        if (data == null) {
            return null;
        }
        char[] chars = data.toCharArray();
        // Compacts the array in place and returns the kept count, so only the first len entries
        // are valid from here on.
        int len = stripWhitespace(chars);
        // Example: "TWE=" has length 4, one group; "TWE" returns null.
        if (len % 4 != 0) {
            return null;
        }
        int num = len / 4;
        // Empty or whitespace-only input decodes to an empty array, not null.
        if (num == 0) {
            return new byte[0];
        }
        int index = 0;
        // Sized for full groups; the padded cases below copy into a shorter array.
        byte[] raw = new byte[3 * num];
        int rawIndex = 0;
        int end = num - 1;
        // All groups but the last must be four alphabet chars; '=' maps to -1 in DECODE_TABLE, so
        // padding here returns null.
        for (int i = 0; i < end; i++) {
            char c3 = chars[index++];
            if (!isBase64Char(c3)) {
                return null;
            }
            char c4 = chars[index++];
            if (!isBase64Char(c4)) {
                return null;
            }
            char c5 = chars[index++];
            if (!isBase64Char(c5)) {
                return null;
            }
            char c6 = chars[index++];
            if (!isBase64Char(c6)) {
                return null;
            }
            byte b3 = DECODE_TABLE[c3];
            byte b4 = DECODE_TABLE[c4];
            byte b5 = DECODE_TABLE[c5];
            byte b6 = DECODE_TABLE[c6];
            // Four 6-bit values give 24 bits, split into three bytes; table values are 0..63, so
            // the shifts never meet a sign bit.
            raw[rawIndex++] = (byte) ((b3 << 2) | (b4 >> 4));
            raw[rawIndex++] = (byte) (((b4 & 0xf) << 4) | ((b5 >> 2) & 0xf));
            raw[rawIndex++] = (byte) ((b5 << 6) | b6);
        }

        //process the last 4 chars
        char c1 = chars[index++];
        char c2 = chars[index++];
        // Only the first two chars of the last group must be data; the last two may be '='.
        if (!isBase64Char(c1) || !isBase64Char(c2)) {
            return null;
        }
        char c3 = chars[index++];
        char c4 = chars[index++];
        byte b1 = DECODE_TABLE[c1];
        byte b2 = DECODE_TABLE[c2];
        if (isBase64Char(c3) && isBase64Char(c4)) {
            //"AAAA"
            byte b3 = DECODE_TABLE[c3];
            byte b4 = DECODE_TABLE[c4];
            raw[rawIndex++] = (byte) ((b1 << 2) | (b2 >> 4));
            raw[rawIndex++] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
            raw[rawIndex++] = (byte) ((b3 << 6) | b4);
        } else if (isPadding(c3) && isPadding(c4)) {
            //"AA=="
            if ((b2 & 0xf) != 0) {
                return null;
            }
            // Full groups plus one byte; rawIndex equals 3*end at this point.
            byte[] result = new byte[3 * end + 1];
            System.arraycopy(raw, 0, result, 0, 3 * end);
            result[rawIndex] = (byte) ((b1 << 2) | (b2 >> 4));
            return result;
        } else if (!isPadding(c3) && isPadding(c4)) {
            //"AAA="
            byte b3 = DECODE_TABLE[c3];
            if ((b3 & 0x3) != 0) {
                return null;
            }
            byte[] result = new byte[3 * end + 2];
            System.arraycopy(raw, 0, result, 0, 3 * end);
            result[rawIndex++] = (byte) ((b1 << 2) | (b2 >> 4));
            result[rawIndex] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
            return result;
        } else {
            // Any other last group, such as '=' before a data char or a char outside the alphabet,
            // is rejected.
            return null;
        }
        return raw;
    }

    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        // Bit count; mod is 0, 8 or 16, telling whether zero, one or two bytes remain after the
        // full three-byte groups.
        int len = data.length * 8;
        if (len == 0) {
            return "";
        }
        int mod = len % 24;
        int num = len / 24;
        char[] out;
        // A one- or two-byte tail still takes a whole four-char block; for example, 2 bytes give 4
        // chars.
        if (mod != 0) {
            out = new char[(num + 1) * 4];
        } else {
            out = new char[num * 4];
        }
        byte val1;
        byte val2;
        byte val3;
        byte val4;
        int index = 0;
        int outIndex = 0;
        int i = 0;
        while (i < num) {
            val1 = data[index++];                   //8
            val2 = data[index++];                   //8
            val3 = data[index++];                   //8 ==>3*8=24
            val4 = (byte) (val2 & 0xf);             //4
            byte val5 = (byte) (val1 & 0x3);        //2
             //off over 128, change to int before >>
            int n1 = (val1 >> 2);                   //6
            if ((val1 & (byte) 0x80) != 0) {
                n1 ^= 0xc0;
            }
            byte tmp1 = (byte) n1;
            int n2 = val2 >> 4;                     //4
            if ((val2 & (byte) 0x80) != 0) {
                n2 ^= 0xf0;
            }
            byte tmp2 = (byte) n2;
            byte tmp3;
            int n3 = val3 >> 6;                     //2
            if ((val3 & (byte) 0x80) != 0) {
                n3 ^= 0xfc;
            }
            tmp3 = (byte) n3;

            out[outIndex++] = ENCODE_TABLE[tmp1];
            // Joins the low 2 bits of the first byte, moved up by 4, with the high 4 bits of the
            // second byte.
            out[outIndex++] = ENCODE_TABLE[tmp2 | (val5<<4)];
            out[outIndex++] = ENCODE_TABLE[tmp3 | (val4<<2)];
            out[outIndex++] = ENCODE_TABLE[(val3 & 0x3f)];
            i++;
        }
        // One-byte tail: 77 gives 'T', then (77&3)<<4=16 gives 'Q', then two pads, giving "TQ==".
        if (mod / 8 == 1) {
            val1 = data[index];
            byte val5 = (byte) (val1 & 0x3);
            int n1 = val1 >> 2;
            if ((val1 & (byte) 0x80) != 0) {
                n1 ^= 0xc0;
            }
            val1 = (byte) n1;
            out[outIndex++] = ENCODE_TABLE[val1];
            out[outIndex++] = ENCODE_TABLE[(val5<<4)];
            out[outIndex++] = PAD;
            out[outIndex] = PAD;
        } else if (mod / 8 == 2) {
            val1 = data[index++];
            val2 = data[index];
            val4 = (byte) (val2 & 0xf);
            byte val5 = (byte) (val1 & 0x3);
            int n1 = val1 >> 2;
            if ((val1 & (byte) 0x80) != 0) {
                n1 ^= 0xc0;
            }
            val1 = (byte) n1;
            int n2 = val2 >> 4;
            if ((val2 & (byte) 0x80) != 0) {
                n2 ^= 0xf0;
            }
            val2 = (byte) n2;
            out[outIndex++] = ENCODE_TABLE[val1];
            out[outIndex++] = ENCODE_TABLE[(val2 | (val5 << 4))];
            out[outIndex++] = ENCODE_TABLE[(val4 << 2)];
            out[outIndex] = PAD;

        }
        return new String(out);
    }


    private static boolean isBase64Char(char c) {
        // The c < 128 test keeps non-ASCII chars from indexing past the 128-entry table.
        return c < 128 && DECODE_TABLE[c] != -1;
    }

    private static boolean isPadding(char c) {
        return c == PAD;
    }

    /**
     * Returns 0 for null, which decode then treats as empty input.
     */
    private static int stripWhitespace(char[] c) {
        if (c == null) {
            return 0;
        }
        int ret = 0;
        int len = c.length;
        for (int i = 0; i < len; i++) {
            if (!isWhitespace(c[i])) {
                c[ret++] = c[i];
            }
        }
        return ret;
    }

    private static boolean isWhitespace(char c) {
        return (c == ' ' || c == '\r' || c == '\n' || c == '\t');
    }

    static {
        //set [A-Z][a-z]
        for (int k = 0; k < 128; k++) {
            // Every entry starts at -1, the value isBase64Char treats as outside the alphabet; '='
            // keeps it.
            DECODE_TABLE[k] = -1;
        }
        for (int k = 'Z'; k >= 'A'; k--) {
            DECODE_TABLE[k] = (byte) (k - 'A');
        }
        for (int k = 'z'; k >= 'a'; k--) {
            DECODE_TABLE[k] = (byte) (k - 'a' + 26);
        }
        //set [0-9]
        for (int k = '9'; k >= '0'; k--) {
            DECODE_TABLE[k] = (byte) (k - '0' + 52);
        }
        //set '+' '/'
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;

        //A-Z  0 ~ 25
        int k = 0;
        // Fills ENCODE_TABLE as the inverse of DECODE_TABLE for values 0..63.
        for (; k <= 25; k++) {
            ENCODE_TABLE[k] = (char) ('A' + k);
        }
        //a-z  26 ~ 51
        for (int ci = 0; k <= 51; k++) {
            ENCODE_TABLE[k] = (char) ('a' + ci++);
        }
        //0-9  52 ~ 61
        for (int ci = 0; k <= 61; k++) {
            ENCODE_TABLE[k] = (char) ('0' + ci++);
        }
        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }
}
