/*
 * Static helpers for converting dp to pixels, inflating zlib-compressed bytes into a string, and
 * producing a lowercase hex SHA-1 of a string. The hex encoder is private and used only by
 * sha1Hex. Failures in the dp and inflate helpers are caught and turned into 0 or an empty string.
 */
package com.brasario.mobile.text;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.InflaterInputStream;

public class Utilities {
    public static String preferencesName = "GBB_shared_preffs";

    private static final AtomicInteger idCounter = new AtomicInteger(1);




    /**
     * Multiplies by display density, e.g. 20 dp at density 2.0 gives 40 px; any exception, such as
     * a null context, returns 0.
     */
    public static float dpToPx(Context context, float dp) {
        try {
            Resources r = context.getResources();
            return dp * r.getDisplayMetrics().density;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Inflates the bytes with InflaterInputStream and decodes them with the platform default
     * charset; any failure, including null input, logs and returns an empty string.
     */
    public static String decompress(byte[] bais){
        try{
        //add 1 more padding byte to input
            byte[] orig = new byte[bais.length+1];
            System.arraycopy(bais, 0, orig, 0, bais.length);
            orig[bais.length] = 0;

            InputStream ins = new ByteArrayInputStream(orig);
        InflaterInputStream gis = new InflaterInputStream(ins);

            ByteArrayOutputStream bo = new ByteArrayOutputStream(512);

            int s;
            // Reads one byte at a time until the stream reports end of data.
            while ( (s=gis.read()) != -1)
                bo.write(s);

            String ret = bo.toString();
// Close everything
            bo.close();
            gis.close();
            ins.close();
            return ret;
        } catch (Exception e) {
            Log.e("IOException", "IOException at Utilities/unGzip.");
            return "";
        }

    }
    /**
     * Writes each byte as two lowercase hex digits, high nibble first. For 0x3A the high nibble 3
     * gives '3' and the low nibble 10 gives 'a'. The do-while runs exactly twice per byte.
     */
    private static String toHex(byte[] data) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            int halfByte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                if ((0 <= halfByte) && (halfByte <= 9))
                    sb.append((char) ('0' + halfByte));
                else
                    sb.append((char) ('a' + (halfByte - 10)));
                halfByte = data[i] & 0x0F;
            } while (two_halfs++ < 1);
        }
        return sb.toString();
    }

    /**
     * SHA-1 gives 20 bytes, so the result is 40 hex characters. The length passed to update is the
     * char count, which equals the byte count because ISO-8859-1 encodes each char as one byte.
     */
    public static String sha1Hex(String aString) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(aString.getBytes("iso-8859-1"), 0, aString.length());
        byte[] sha1hash = md.digest();
        return toHex(sha1hash);
    }

}
