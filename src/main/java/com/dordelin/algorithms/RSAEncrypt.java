package com.dordelin.algorithms;

import com.sun.jersey.core.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSAEncrypt
{
    /**
     * Prepends the nonce to the PIN, encrypts the result with the Base64 X.509 public key using
     * RSA/ECB/PKCS1Padding, and returns the ciphertext as Base64. Any failure is printed and
     * yields "".
     */
    public static String getIPINBlock(String iPin, String rsa_key, String nonce) {
        // Nonce first, then PIN. The receiving side must split them in this same order.
        String message = nonce + iPin;
        byte[] publicBytes = Base64.decode(rsa_key);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicBytes);
        KeyFactory keyFactory = null;

        try {
            keyFactory = KeyFactory.getInstance("RSA");
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        PublicKey pubKey = null;

        try {
            // If the key factory lookup failed above, keyFactory is still null here and this line
            // throws a NullPointerException, which none of these catch blocks handle.
            pubKey = keyFactory.generatePublic(keySpec);
        }
        catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }

        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // If the key spec was rejected, pubKey is null and init throws InvalidKeyException, so
            // the method returns "".
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            // getBytes() uses the platform default charset. PKCS#1 v1.5 also caps the message at
            // the key size in bytes minus 11, e.g. 245 bytes for a 2048-bit key; a longer nonce
            // plus PIN fails with IllegalBlockSizeException.
            return new String(Base64.encode(cipher.doFinal(message.getBytes())));
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        catch (BadPaddingException e) {
            e.printStackTrace();
        }

        // Callers get an empty string rather than an exception on any failure, so they must check
        // for "" themselves.
        return "";
    }

    public static void main (String[] args)
    {
    }
}
