/*
 * Converts bytes to and from standard Base64 text with the A–Z, a–z, 0–9, '+', '/' alphabet and
 * '=' padding. The static block fills two lookup tables once. ENCODE_TABLE maps a 6-bit value to
 * its character, and DECODE_TABLE maps an ASCII character back to its value, with -1 for
 * characters outside the alphabet. encode works in 3-byte groups and pads the tail. decode strips
 * whitespace, needs a multiple of four characters, checks each one against DECODE_TABLE and lets
 * only the last group carry padding. Input that decode rejects yields null.
 */
package app.plugin;

public class Base64 {
    
    private static final int ALPHABET_SIZE = 64;

    private static final int ASCII_LIMIT = 128;

    private static final int BIT_SHIFT_16 = 16;

    private static final int BYTE_BITS = 8;

    private static final int CHAR_GROUP_SIZE = 4;

    private static final int GROUP_BITS = 24;

    /**
     * While false, the output buffer gets no extra room for line breaks.
     */
    private static final boolean LINE_BREAKS = false;

    private static final char PAD_CHAR = '=';

    /**
     * As an int, -128 keeps only bit 7 and the sign bits, so x & SIGN_BIT_MASK is non-zero exactly
     * when byte x is negative.
     */
    private static final int SIGN_BIT_MASK = -128;

    private static final byte[] DECODE_TABLE = new byte[ASCII_LIMIT];

    private static final char[] ENCODE_TABLE = new char[ALPHABET_SIZE];



    static {
        // Every slot starts at -1, so any ASCII character not assigned below fails
        // isValidBase64Char.
        for (int i = 0; i < ASCII_LIMIT; i++) {
            DECODE_TABLE[i] = (byte) -1;
        }
        for (int i = 'Z'; i >= 'A'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }
        for (int i = 'z'; i >= 'a'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }
        for (int i = '9'; i >= '0'; i--) {
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;

        for (int i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (char) ('A' + i);
        }
        for (int i = 26, j = 0; i <= 51; i++, j++) {
            ENCODE_TABLE[i] = (char) ('a' + j);
        }
        for (int i = 52, j = 0; i <= 61; i++, j++) {
            ENCODE_TABLE[i] = (char) ('0' + j);
        }
        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    private static boolean isWhitespace(char c) {
        return c == ' ' || c == '\r' || c == '\n' || c == '\t';
    }

    private static boolean isPadding(char c) {
        return c == PAD_CHAR;
    }


    private static boolean isValidBase64Char(char c) {
        return c < ASCII_LIMIT && DECODE_TABLE[c] != -1;
    }

    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        // Example: 5 bytes are 40 bits. 40 % 24 leaves 16 fill bits, so there is one full group of
        // 4 chars plus 4 more for the two leftover bytes, 8 chars in all.
        int bits = data.length * BYTE_BITS;

        if (bits == 0) {
            return "";
        }
        else {
            // 确定填充
            int fillBits = bits % GROUP_BITS;
            int dataBits = bits - fillBits;

            // 编码数据长度
            int dataChars = dataBits / BYTE_BITS;
            int groups = dataBits / GROUP_BITS;
            int totalChars = fillBits == 0 ? CHAR_GROUP_SIZE * groups
                    : CHAR_GROUP_SIZE * (groups + 1);

            // Init output
            char[] chars = new char[totalChars
                    + (LINE_BREAKS ? (totalChars - 1) / 60 : 0)];

            byte val1 = 0; // first byte, then its high 6 bits
            byte val2 = 0; // second byte
            byte val3 = 0; // third byte
            byte val4 = 0; // low 4 bits of second byte
            byte val5 = 0; // low 2 bits of first byte
            byte val6 = 0; // high 4 bits of second byte
            byte val7 = 0; // high 2 bits of third byte
            int cIndex = 0;
            int charIndex = 0;
            
            // Encode the data
            for (int i = 0; i < groups; i++) {
                val1 = data[cIndex++];
                val2 = data[cIndex++];
                val3 = data[cIndex++];
                
                val4 = (byte) (val2 & 0xf);
                val5 = (byte) (val1 & 0x3);
                // Java's >> copies the sign bit, so for a negative byte the XOR clears the copied
                // bits and leaves the unsigned top 6 bits. Example: 0xFF >> 2 stays 0xFF as a
                // byte, and XOR 0xc0 gives 0x3F (63).
                val1 = (val1 & SIGN_BIT_MASK) == 0 ? (byte) (val1 >> 2)
                        : (byte) ((val1) >> 2 ^ 0xc0);
                // Same sign correction for the top 4 bits of the second byte (0xf0) and the top 2
                // bits of the third byte (0xfc). For 0xFF these give 15 and 3.
                val6 = (val2 & SIGN_BIT_MASK) == 0 ? (byte) (val2 >> 4)
                        : (byte) ((val2) >> 4 ^ 0xf0);
                val7 = (val3 & SIGN_BIT_MASK) == 0 ? (byte) (val3 >> 6)
                        : (byte) ((val3) >> 6 ^ 0xfc);

                // Append the Base64 characters
                chars[charIndex++] = ENCODE_TABLE[val1];
                // The second character joins the first byte's low 2 bits, moved up to bits 4–5,
                // with the second byte's high 4 bits. The third character joins the second byte's
                // low 4 bits with the third byte's high 2 bits. The fourth is the third byte's low
                // 6 bits.
                chars[charIndex++] = ENCODE_TABLE[val6 | (val5 << 4)];
                chars[charIndex++] = ENCODE_TABLE[val4 << 2 | val7];
                chars[charIndex++] = ENCODE_TABLE[val3 & 0x3f];
            }

            // Handle left over data
            if (fillBits == BYTE_BITS) { // 1 byte left
                // A single leftover byte gives two characters, the second holding just its low 2
                // bits at the top of a 6-bit value, followed by two pads.
                val1 = data[cIndex];                
                val5 = (byte) (val1 & 0x3);                
                val1 = (val1 & SIGN_BIT_MASK) == 0 ? (byte) (val1 >> 2)
                        : (byte) ((val1) >> 2 ^ 0xc0);

                // Append as Base64 chars
                chars[charIndex++] = ENCODE_TABLE[val1];
                chars[charIndex++] = ENCODE_TABLE[val5 << 4];
                // Append as Base64 padding
                chars[charIndex++] = PAD_CHAR;
                chars[charIndex++] = PAD_CHAR;
            }
            else if (fillBits == BIT_SHIFT_16) { // 2 bytes left
                // Two leftover bytes give three characters and one pad. Here val6 holds the second
                // byte's low 4 bits, which the third character shifts up by two.
                val1 = data[cIndex];
                val2 = data[cIndex + 1];                
                val6 = (byte) (val2 & 0xf);
                val5 = (byte) (val1 & 0x3);                
                val1 = (val1 & SIGN_BIT_MASK) == 0 ? (byte) (val1 >> 2)
                        : (byte) ((val1) >> 2 ^ 0xc0);
                val2 = (val2 & SIGN_BIT_MASK) == 0 ? (byte) (val2 >> 4)
                        : (byte) ((val2) >> 4 ^ 0xf0);

                // Append as Base64 digit
                chars[charIndex++] = ENCODE_TABLE[val1];
                chars[charIndex++] = ENCODE_TABLE[val2 | (val5 << 4)];

                // Append last 2 bits
                chars[charIndex++] = ENCODE_TABLE[val6 << 2];
                // Append as Base64 padding
                chars[charIndex++] = PAD_CHAR;
            }

            // 返回数据字符串
            return new String(chars);
        }
    }

    public static byte[] decode(String s) {
        if (s == null) {
            return null;
        }

        char[] charArray = s.toCharArray();
        // Whitespace is dropped in place in the array from toCharArray, which is a copy, so s is
        // untouched. The returned count bounds every later read.
        int length = removeWhitespace(charArray);

        // A count not divisible by 4 cannot form whole groups. An empty or all-whitespace string
        // passes here and returns an empty array.
        if (length % CHAR_GROUP_SIZE != 0) {
            return null;
        } 

        int chunks = length / CHAR_GROUP_SIZE;

        if (chunks == 0) {
            return new byte[0];
        }
        int index = 0;

        byte val1 = 0;
        byte val2 = 0;
        byte val3 = 0;
        byte val4 = 0;
        char char1 = 0;
        char char2 = 0;
        char char3 = 0;
        char char4 = 0;
        int charIndex = 0;
        int byteIndex = 0;

        // Sized for full groups; a padded last group returns a shorter copy instead.
        byte[] dataArray = new byte[chunks * 3];       

        // 解码除最后一组以外的数据
        for (; index < chunks - 1; index++) {          
            char1 = charArray[charIndex++];
            char2 = charArray[charIndex++];
            char3 = charArray[charIndex++];
            char4 = charArray[charIndex++];
            if (!isValidBase64Char(char1) || !isValidBase64Char(char2)
                    || !isValidBase64Char(char3) || !isValidBase64Char(char4)) {
                return null;
            }

          
            val1 = DECODE_TABLE[char1];
            val2 = DECODE_TABLE[char2];
            val3 = DECODE_TABLE[char3];
            val4 = DECODE_TABLE[char4];

            // 解码接下来的4个base64字符 (如6bits)
            dataArray[byteIndex++] = (byte) ((val1 << 2) | (val2 >> 4));
            dataArray[byteIndex++] = (byte) (((val2 & 0xf) << 4) | ((val3 >> 2) & 0xf));
            dataArray[byteIndex++] = (byte) ((val3 << 6) | (val4));
        }

        
        // The last group is read in halves because its third and fourth characters may be padding.
        char1 = charArray[charIndex++];
        char2 = charArray[charIndex++];

        if (!isValidBase64Char(char1) || !isValidBase64Char(char2)) {
            return null; 
        }

        val1 = DECODE_TABLE[char1];
        val2 = DECODE_TABLE[char2];
        char3 = charArray[charIndex++];
        char4 = charArray[charIndex++];

        // 判断 char3 char4 是否填充值
        if (isValidBase64Char(char3) && isValidBase64Char(char4)) {
            val3 = DECODE_TABLE[char3];
            val4 = DECODE_TABLE[char4];
            // 解码
            dataArray[byteIndex++] = (byte) ((val1 << 2) | (val2 >> 4));
            dataArray[byteIndex++] = (byte) (((val2 & 0xf) << 4) | ((val3 >> 2) & 0xf));
            dataArray[byteIndex++] = (byte) ((val3 << 6) | (val4));
        } // 若 char3 char4 均为填充字符
        else if (isPadding(char3) && isPadding(char4)) {
            // 判断 val2 低4位是否为0
            if ((val2 & 0xf) != 0) { 
                return null;
            }

            // After the loop, index is chunks - 1 and byteIndex is index * 3, so the copy keeps
            // all full groups and adds one byte.
            byte[] tmp = new byte[index * 3 + 1];
            System.arraycopy(dataArray, 0, tmp, 0, index * 3);
            tmp[byteIndex] = (byte) ((val1 << 2) | (val2 >> 4));
            return tmp;
        }
        // char3 非填充, char4 为填充
        else if (!isPadding(char3) && isPadding(char4)) { 
            val3 = DECODE_TABLE[char3];
            // 判断 v3 是否是4的倍数
            if ((val3 & 3) != 0) {
                return null;
            }

            byte[] tmp = new byte[index * 3 + 2];
            System.arraycopy(dataArray, 0, tmp, 0, index * 3);
            tmp[byteIndex++] = (byte) ((val1 << 2) | (val2 >> 4));
            tmp[byteIndex] = (byte) (((val2 & 0xf) << 4) | ((val3 >> 2) & 0xf));
            return tmp;
        } else {
            return null; 
        }

        // 返回解码数据
        return dataArray;
    }

    // 去除空格
    private static int removeWhitespace(char[] chars) {
        // Compacts non-whitespace characters to the front of the same array and returns their
        // count; slots past that count still hold old characters and must be ignored.
        if (chars == null) {
            return 0;
        }
        int newSize = 0;
        int length = chars.length;       
        for (int i = 0; i < length; i++) {
            if (!isWhitespace(chars[i])) {
                chars[newSize++] = chars[i];
            }
        }
        return newSize;
    }    
}
