/*
 * Computes MD5 digests of a byte array or of a file's contents and renders them as lowercase hex.
 * Both paths report failure by returning null rather than throwing.
 */
package com.welvitix.android.lib.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    /**
     * 客户端名称
     */
    public static String clientName = "YOUR_CLIENT_NAME";
    /**
     * 应用类型的key
     */
    public static String apiKey = "YOUR_API_KEY";

    /**
     * Returns null for a null source or when the MD5 algorithm is unavailable; otherwise it
     * returns a 32-character lowercase hex string.
     */
    public static String md5(byte[] source) {
        String restult = null;
        if (source != null) {
            MessageDigest md5;
            try {
                md5 = MessageDigest.getInstance("MD5");
                md5.update(source);
                restult =  toHexString(md5.digest());
            } catch (NoSuchAlgorithmException e) {
            }
        }
        return restult;
    }

    public static String toHexString(byte[] b) {  
        StringBuilder sb = new StringBuilder();  
        for (int i = 0; i < b.length; i++) {  
            String plainText = Integer.toHexString(0xFF & b[i]);  
            // Integer.toHexString drops leading zeros, so a one-digit result is padded, e.g. byte
            // 0x0A gives "a" and is written as "0a".
            if (plainText.length() == 1)  
                sb.append('0');  
            sb.append(plainText);  
        }  
        return sb.toString();  
    }  

    /** 
     * 取得文件的md5值 
     * @param fileName 文件路径 
     * @return 若有异常，则返回null 
     */  
    public static String md5File(String fileName) {  

        InputStream fis = null;
        String hashValue = null;
        try {
            fis = new FileInputStream(fileName);
            byte[] buffer = new byte[1024];  
            int len = 0;  
            MessageDigest digest = MessageDigest.getInstance("MD5");  

            // read returns -1 at end of file, which ends the loop; a return of 0 is skipped
            // without touching the digest.
            while (len != -1){  
                len = fis.read(buffer);  
                if (len > 0){  
                    digest.update(buffer, 0, len);  
                }  
            }  

            hashValue = toLowerHexString(digest.digest());

        } catch(Exception e) {  
            // Any failure, such as a missing file, returns null, and the finally block still
            // closes the stream.
            return hashValue;
        } finally {  
            try {  
                if(fis != null){  
                    fis.close();  
                }  
            } catch(Exception e) {  

            }  
        }  

        return hashValue;
    }

    private static String toLowerHexString(byte[] b){
        String result = "";
        for (int i=0;i<b.length;i++)
        {
            // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, e.g. 0x0A
            // becomes "10a" and then "0a", so each byte yields exactly two characters, the same
            // output as toHexString.
            result +=Integer.toString( (b[i] & 0xff) + 0x100, 16).substring( 1);
        }
        return result.toLowerCase();
    }
}
