package com.privirix.qcsdk.auth;

/**
 * Encodes a string to standard Base64 with '=' padding. Both lookup tables are filled once in the
 * static block below.
 */
public final class Base64Encoder {
    // standard encoding has a 64 character alphabet
    public static char[] encodeTable = new char[64];
    // maps an ASCII character to its 6-bit value, -1 for characters outside the alphabet
    public static byte[] decodeTable = new byte[128];

    static {
        // for decoding, mark everything as invalid
        for (int i = 0; i < 128; i++) {
            decodeTable[i] = -1;
        }

        // add mapping for A-Z
        for (int i = 'Z'; i >= 'A'; i--) {
            char c = (char) i;
            decodeTable[i] = (byte) (c - 'A');
        }

        // add offset for a-z
        for (int i = 'z'; i >= 'a'; i--) {
            char c = (char) i;
            decodeTable[i] = (byte) (26 + (c - 'a'));
        }
        // add mapping for digits
        for (int i = '9'; i >= '0'; i--) {
            char c = (char) i;
            decodeTable[i] = (byte) (52 + (c - '0'));
        }
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;

        // build encoding table
        // add mapping for A-Z
        for (int i = 0; i <= 25; i++) {
            char c = (char) (i);
            encodeTable[i] = (char) ('A' + c);
        }
        // add offset for a - z
        for (int i = 26; i <= 51; i++) {
            char c = (char) (i - 26);
            encodeTable[i] = (char) ('a' + c);
        }
        // add numbers and special characters
        for (int i = 52; i <= 61; i++) {
            char c = (char) (i - 52);
            encodeTable[i] = (char) ('0' + c);
        }
        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }


    public static String encode(final String str) {
        // getBytes() uses the platform default charset, so the output for non-ASCII text depends
        // on that charset.
        byte[] data = str.getBytes();
        if (data == null) {
            return null;
        }
        try {
            // input length in bits
            int len = (data.length) * 8;
            if (len == 0) {
                return "";
            }
            // number of 24-bit groups, a partial group is rounded up and padded with '='
            int b64chars = (len - (len % 24)) / 24 + (len % 24 != 0 ? 1 : 0);
            // each group yields four base64 characters
            int b64Bitlength = b64chars * 4;
            // For example, 5 bytes is 40 bits: one full group plus a 16-bit remainder, so 2 groups
            // and 8 characters ending in one '='.
            char[] c = new char[b64Bitlength];
            // Only full 3-byte groups are handled here. a advances by 3 input bytes and e by 4
            // output characters.
            for (int a = 0, b = 0, e = 0; b < len / 24; b++) {
                byte m1 = data[a++];
                byte m2 = data[a++];
                byte m3 = data[a++];
                byte bb1 = (byte) (m2 & 0x0F);
                byte bb2 = (byte) (m1 & 0x03);
                // Java's >> sign-extends negative bytes, and the XOR clears the copied sign bits.
                // For example, 0xF0 >> 2 gives -4, and XOR 0xC0 gives 60, the top six bits of
                // 0xF0.
                byte e1 = (byte) ((m1 & -128) == 0 ? (m1 >> 2) : ((m1 >> 2) ^ (byte) 0xc0));
                // The same correction keeps only the top four bits of m2, and the next line keeps
                // the top two bits of m3.
                byte e2 = (byte) ((m2 & -128) == 0 ? (m2 >> 4) : ((m2 >> 4) ^ (byte) 0xf0));
                byte e3 = (byte) ((m3 & -128) == 0 ? (m3 >> 6) : ((m3 >> 6) ^ (byte) 0xfc));
                c[e] = encodeTable[e1];
                c[e + 1] = encodeTable[e2 | (bb2 << 4)];
                c[e + 2] = encodeTable[e3 | (bb1 << 2)];
                c[e + 3] = encodeTable[m3 & 0x3F];
                e += 4;
            }

            // A trailing partial group is written into the last four slots after the loop.
            if (len % 24 == 8) {
                // one remaining byte: two characters followed by two padding characters
                byte m1 = data[(len / 8) - 1];
                byte bb2 = (byte) (m1 & 0x03);
                byte e1 = (byte) ((m1 & -128) == 0 ? (m1 >> 2) : ((m1 >> 2) ^ (byte) 0xc0));
                c[b64Bitlength - 4] = encodeTable[e1];
                c[b64Bitlength - 3] = encodeTable[(bb2 << 4)];
                c[b64Bitlength - 2] = '=';
                c[b64Bitlength - 1] = '=';
            } else if (len % 24 == 16) {
                // two remaining bytes: three characters followed by one padding character
                byte m1 = data[(len / 8) - 2];
                byte m2 = data[(len / 8) - 1];
                byte bb1 = (byte) (m2 & 0x0F);
                byte bb2 = (byte) (m1 & 0x03);
                byte e1 = (byte) ((m1 & -128) == 0 ? (m1 >> 2) : ((m1 >> 2) ^ (byte) 0xc0));
                byte e2 = (byte) ((m2 & -128) == 0 ? (m2 >> 4) : ((m2 >> 4) ^ (byte) 0xf0));
                c[b64Bitlength - 4] = encodeTable[e1];
                c[b64Bitlength - 3] = encodeTable[e2 | (bb2 << 4)];
                c[b64Bitlength - 2] = encodeTable[(bb1 << 2)];
                c[b64Bitlength - 1] = '=';
            }
            return new String(c);
        } catch (Exception e) {
            e.printStackTrace();
            return new String();
        }
    }
}
