/*
 * Formats bytes and ints as upper-case hexadecimal text.
 */
package com.ralmeza.util;

public class Printing
{
    static final char[] hex = "0123456789ABCDEF".toCharArray();

    public Printing()
    {
    }

    public static String asHex(byte data[])
    {
        final int byte_length = 3;
        StringBuffer ret = new StringBuffer(data.length * byte_length);
        for(int i = 0; i < data.length; i++)
        {
            int b = data[i];
            if(b < 0)
            {
                // Maps a negative byte into 0..255, so -1 prints as 'FF'.
                b += 256;
            }
            // Each byte gives two digits and a space, so {10, -1} gives '0A FF ' with a trailing
            // space.
            ret.append(hex[b / 16]).append(hex[b % 16]).append(" ");
        }

        return ret.toString();
    }

    public static String asHex(byte b)
    {
        int val = b;
        if(val < 0)
        {
            val += 256;
        }
        return String.valueOf(hex[val / 16]) + String.valueOf(hex[val % 16]);
    }

    public static String asHex(int b)
    {
        byte bytes[] = new byte[4];
        // Takes the high byte first, so 0x1234 gives '00001234', with no spaces.
        bytes[0] = (byte)(b >> 24);
        bytes[1] = (byte)(b >> 16);
        bytes[2] = (byte)(b >> 8);
        bytes[3] = (byte)(b & 0xff);
        return asHex(bytes[0]) + asHex(bytes[1]) + asHex(bytes[2]) + asHex(bytes[3]);
    }
}
