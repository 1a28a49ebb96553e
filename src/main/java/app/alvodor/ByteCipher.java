/*
 * Reversibly scrambles bytes: encode interleaves front and back bytes, then adds the password's
 * UTF-8 bytes cyclically. decode subtracts the same bytes and undoes the interleave, so
 * decode(encode(x, p), p) returns x. The text variants wrap these with UTF-8 conversion.
 */
package app.alvodor;

import app.process.AppUtils;

// Interleaves bytes from both ends, then shifts each byte by the password's bytes.
public class ByteCipher {

    public static byte[] encode(byte[] bytes, String password){
        int len = bytes.length;

        byte[] restult = new byte[len];
        int pos = 0;

        // count is len / 2 rounded up, so the middle byte of an odd length is taken once:
        // [a,b,c,d,e] becomes [a,e,b,d,c].
        int count = len / 2;
        if(count * 2 != len)
            count++;

        for(int i = 0; i < count; i++){
            restult[pos] = bytes[i];
            pos++;

            if(pos != len){
                restult[pos] = bytes[len - i - 1];
                pos++;
            }
        }

        //encrypt
        byte[] passBytes = AppUtils.toUtf8Bytes(password);
        pos = 0;
        for(int j = 0; j < len; j++) {
            // Byte addition wraps modulo 256 through the cast; a 3-byte password is applied at
            // offsets 0,1,2,0,1 and so on.
            restult[j] = (byte) (restult[j] + passBytes[pos]);
            if(pos == passBytes.length - 1)
                pos = 0;
            else
                pos++;
        }

        return restult;
    }

    public static byte[] encodeText(String text, String password){
        byte[] bytes = AppUtils.toUtf8Bytes(text);
        return encode(bytes, password);
    }

    /**
     * Works in place on the input array, so the caller's ciphertext is overwritten.
     */
    public static byte[] decode(byte[] bytes, String password){
        int len = bytes.length;
        byte[] restult = new byte[len];
        int pos = 0;

        //decrypt
        byte[] passBytes = AppUtils.toUtf8Bytes(password);
        pos = 0;
        for (int j = 0; j < len; j++) {
            if(bytes[j] < 0) {
                bytes[j] = (byte) (AppUtils.toByte(255) + bytes[j]);
                bytes[j] += AppUtils.toByte(1);
            }
            bytes[j] = (byte) (bytes[j] - passBytes[pos]);
            if (pos == passBytes.length - 1)
                pos = 0;
            else
                pos++;
        }

        int count = len / 2;
        if(count * 2 != len)
            count++;

        // Undoes the interleave: [a,e,b,d,c] puts a at 0, e at 4, b at 1, d at 3 and c at 2.
        pos = 0;
        for(int i = 0; i < count; i++){
            restult[i] = bytes[pos];
            pos++;

            if(pos != len){
                restult[len - i - 1] = bytes[pos];
                pos++;
            }
        }

        return restult;
    }

    public static String decodeText(byte[] bytes, String password){
        return AppUtils.bytesToUtf8String( decode(bytes, password) );
    }

}
