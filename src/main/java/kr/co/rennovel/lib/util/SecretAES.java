/*
 * Encrypts and decrypts strings and files with AES. The key is always the caller's key with a
 * string from native code appended. Strings encrypt to lowercase hex text, and decrypt reads that
 * same hex form back. Files are read line by line as UTF-8 and written through a cipher stream.
 * All three operations build the same SecretKeySpec from the default-charset bytes of key +
 * companyKey, so data only round-trips when both sides produce identical combined key bytes. The
 * native library has to be loaded before this class initializes, because companyKey is read by the
 * static initializer.
 */
package kr.co.rennovel.lib.util;

import app.AppConfig;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * The Class SecretAES.
 */
public abstract class SecretAES {
    
    /**
     * Read once, when the class is initialized, and fixed for the life of the process; every key
     * built below depends on it.
     */
    public static final String companyKey = SecretAES.getCompanyJNI();    
    
    /**
     * getCompanyJNI.<br/>
     * Native Code 내 company String Value를 return 한다.
     * 
     * @return String Company String
     */
    public static native String getCompanyJNI();

    /**
     * withCompanyKey.<br/>
     * key 뒤에 companyKey를 concat 한다.
     * 
     * @param key String
     * @return String key + companyKey
     */
    public static String withCompanyKey(String key) {
        // String concatenation turns a null key into the text "null" followed by companyKey. The
        // combined byte length must be 16, 24 or 32 for AES, or cipher.init throws
        // InvalidKeyException.
        return key + companyKey;
    }

    /**
     * decrypt.<br/>
     * companyKey 를 key뒤에 concat 하여 key 형식을 만든다 (key + companyKey)
     * 
     * @param key the key
     * @param textHex the text hex
     * @return String 복호화된 String
     * @throws InvalidKeyException The Class InvalidKeyException
     * @throws NoSuchAlgorithmException The Class NoSuchAlgorithmException
     * @throws BadPaddingException The Class BadPaddingException
     * @throws IllegalBlockSizeException The Class IllegalBlockSizeException
     * @throws NoSuchPaddingException The Class NoSuchPaddingException
     */
    public static String decrypt(String key, String textHex) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // getBytes() uses the platform default charset, so a key with non-ASCII characters can
        // change byte length between platforms and fail the AES length rule.
        SecretKeySpec skeySpec = new SecretKeySpec(withCompanyKey(key).getBytes(), "AES");

        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decodedBytes = null;
        // A null or empty textHex leaves decodedBytes null, and that null is what doFinal
        // receives.
        if (textHex != null && textHex.length() != 0) {
            // Each output byte comes from two hex digits, so an odd-length string silently drops
            // its last character. For example, "0aff" decodes to {0x0a, (byte) 0xff}. A non-hex
            // pair throws NumberFormatException, which is unchecked and not declared.
            decodedBytes = new byte[textHex.length() / 2];
            for (int i = 0; i < decodedBytes.length; i++) {
                int startIndex = i * 2;
                int endIndex = startIndex + 2;
                decodedBytes[i] = (byte) Integer.parseInt(textHex.substring(startIndex, endIndex), 16);
            }
        }
        // doFinal removes the PKCS5 padding; a wrong key usually surfaces here as
        // BadPaddingException.
        byte[] originalBytes = cipher.doFinal(decodedBytes);
        // Decoded with the default charset, the same one encrypt used to turn the text into bytes.
        String original = new String(originalBytes);
        return original;
    }

    /**
     * encrypt.<br/>
     * companyKey 를 key뒤에 concat 하여 key 형식을 만든다 (key + companyKey)
     * 
     * @param key the key
     * @param text the text
     * @return String 암호화된 AES String Hex
     * @throws InvalidKeyException The Class InvalidKeyException
     * @throws NoSuchAlgorithmException The Class NoSuchAlgorithmException
     * @throws BadPaddingException The Class BadPaddingException
     * @throws IllegalBlockSizeException The Class IllegalBlockSizeException
     * @throws NoSuchPaddingException The Class NoSuchPaddingException
     */
    public static String encrypt(String key, String text) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Leading and trailing whitespace is removed before encryption, so decrypting never gives
        // it back. A null text throws NullPointerException here.
        text = text.trim();
        SecretKeySpec skeySpec = new SecretKeySpec(withCompanyKey(key).getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        // PKCS5 padding rounds the output up to the next multiple of 16 bytes. A 5-byte text
        // becomes 16 bytes (32 hex characters), and a 16-byte text becomes 32 bytes.
        byte[] encryptedBytes = cipher.doFinal(text.getBytes());
        String encryptedText = null;
        if (encryptedBytes != null && encryptedBytes.length != 0) {
            StringBuffer buf = new StringBuffer(encryptedBytes.length * 2);

            for (int i = 0; i < encryptedBytes.length; i++) {
                // Masking with 0xFF turns a negative byte into 0..255 before formatting. For
                // example, (byte) -1 becomes 255, giving "ff".
                String ch = Integer.toHexString(0xFF & encryptedBytes[i]);
                ch = "0" + ch;
                // A "0" is prepended and the last two characters kept, so 0x0a gives "a", then
                // "0a", then "0a", while 0xff gives "0ff", then "ff".
                buf.append(ch.substring(ch.length() - 2));
            }
            encryptedText = buf.toString();
        }
        return encryptedText;
    }

    /**
     * encryptFile.<br/>
     * companyKey 를 key뒤에 concat 하여 key 형식을 만든다 (key + companyKey)
     * 
     * @param targetFile the target file
     * @param encryptFile the encrypt file
     * @param key the key
     * @throws IOException when the file can't be read, encrypted or written
     */
    public static void encryptFile(File targetFile, File encryptFile, String key) throws IOException {
        // Every failure, including cipher setup errors, leaves this method as an IOException that
        // carries the original cause.
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(withCompanyKey(key).getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            FileInputStream fileInputStream = new FileInputStream(targetFile);
            CipherOutputStream cipherOutputStream = new CipherOutputStream(new FileOutputStream(encryptFile), cipher);
            // readLine drops line terminators and the loop writes "\n" after every line. CRLF
            // files therefore become LF, and a last line without a terminator gains one.
            BufferedReader bufReader = new BufferedReader(new InputStreamReader(fileInputStream, "UTF-8"));
            BufferedWriter bufWriter = new BufferedWriter(new OutputStreamWriter(cipherOutputStream, "UTF-8"));
            String readBuf = null;
            while ((readBuf = bufReader.readLine()) != null) {
            	bufWriter.write(readBuf);
                bufWriter.write("\n");
            }
            // Closing the writer flushes its buffer into the CipherOutputStream. Closing that
            // stream runs doFinal and writes the final padded block; without the close, the output
            // file lacks its last block.
            bufWriter.close();
            cipherOutputStream.close();
            bufReader.close();
        } catch (Exception ex) {
            String language = AppConfig.language;
            ex.getMessage();
            throw new IOException(ex);
        }
    }
}
