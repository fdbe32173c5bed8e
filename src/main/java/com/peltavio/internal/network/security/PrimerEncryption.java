package com.peltavio.internal.network.security;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PrimerEncryption {
    private static final String TAG = "PrimerEncryption";

    private static final int AES_KEY_SIZE = 256;
    private static final String AES = "AES";
    private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String CHARSET_NAME = "UTF-8";
    private static final int IV_LENGTH_BYTES = 16;

    private static final String PUBLIC_KEY_FACTORY_ALGORITHM = "RSA";

    private static final String RANDOM_ALGORITHM = "SHA1PRNG";
    private static final int BASE64_FLAGS = Base64.NO_WRAP;

    private byte[] aesKey;
    private SecretKeySpec aeskeySpec;
    private IvParameterSpec ivParameterSpec;

    private Cipher rsaCipher;
    private Cipher aesCipher;

    /**
     * Primer's public RSA key, used to encrypt the generated AES key.
     */
    private static PublicKey sPrimerPublicKey = createPrimerPublicKey();

    public PrimerEncryption() throws NoSuchAlgorithmException, NoSuchPaddingException {
        rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        aesCipher = Cipher.getInstance(CIPHER_TRANSFORMATION);

        makeKey();
    }

    /**
     * Uses the given X.509 public key (base64) in place of the built-in one.
     */
    public static void setPrimerPublicKey(String base64PublicKey) {
        sPrimerPublicKey = createPrimerPublicKey(base64PublicKey);
    }

    public static PublicKey createPrimerPublicKey() {
        return createPrimerPublicKey(
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArcV1OMEGAJtmT4Ko7Pb3\n" +
                "VJ01mxjVw3VVFebRIOT7qr/UbhzCa/IAn4ojShrwvG0FbFoHsajK3gfSqW1eU20X\n" +
                "xfAA6P96/mKRsuYdRjmHo+SX0g6D2plrqZ+MoAvmX4dTJeVY9g5hC7feoDyCdirn\n" +
                "83/mPMUh/Y/e7gzKYO7hOxEfCcLzsymdGkVyzjLT0c3Mo3Wota9TyN5WHcHN4fOm\n" +
                "21WusOIFnFwu1l0h3+PvtZ3vMdHBt4aMbmhUR+GTCKWFmV2CyuCb+INlrri7qHAU\n" +
                "ZLoz6l2J9T+sU5IjAxWZ4XuGjNDXxAXWAK2Aum7PKPm5Umv3pM2rYPnGISPXpMsl\n" +
                "OQIDAQAB\n");
    }

    private static PublicKey createPrimerPublicKey(String primerPublicKey) {
        try {
            final X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.decode(primerPublicKey, 0));
            final KeyFactory key = KeyFactory.getInstance(PUBLIC_KEY_FACTORY_ALGORITHM);
            return key.generatePublic(spec);

        } catch (final NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (final InvalidKeySpecException e) {
            Log.e(TAG, "Invalid key specification.");
            throw new IllegalArgumentException(e);
        }
    }

    private void makeKey() throws NoSuchAlgorithmException {
        /* Setup AES key */
        final KeyGenerator kgen = KeyGenerator.getInstance(AES);
        kgen.init(AES_KEY_SIZE);

        final SecretKey key = kgen.generateKey();
        aesKey = key.getEncoded();

        aeskeySpec = new SecretKeySpec(aesKey, AES);

        final byte[] iv = randomBytes(IV_LENGTH_BYTES);
        ivParameterSpec = new IvParameterSpec(iv);
    }

    private static byte[] randomBytes(final int length) throws NoSuchAlgorithmException {
        final SecureRandom r = SecureRandom.getInstance(RANDOM_ALGORITHM);
        final byte[] b = new byte[length];
        r.nextBytes(b);

        return b;
    }

    public String decrypt(byte[] stringAsBytes) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        aesCipher.init(Cipher.DECRYPT_MODE, aeskeySpec, ivParameterSpec);
        final byte[] result = aesCipher.doFinal(stringAsBytes);

        return new String(result, CHARSET_NAME);
    }

    public byte[] decryptIntoBytes(byte[] stringAsBytes) throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        aesCipher.init(Cipher.DECRYPT_MODE, aeskeySpec, ivParameterSpec);
        return aesCipher.doFinal(stringAsBytes);
    }

    public PrimerTextIvHolder encrypt(String chunk) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        aesCipher.init(Cipher.ENCRYPT_MODE, aeskeySpec, ivParameterSpec);

        final byte[] chunkAsBytes = chunk.getBytes(CHARSET_NAME);
        final byte[] iv = ivParameterSpec.getIV();
        final byte[] encryptedChunk = aesCipher.doFinal(chunkAsBytes);

        return new PrimerTextIvHolder(encryptedChunk, iv);
    }

    public String getEncryptedAesKeyWithRsaPubKey() throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        rsaCipher.init(Cipher.ENCRYPT_MODE, sPrimerPublicKey);

        final byte[] encryptedAesKey = rsaCipher.doFinal(aesKey);
        return Base64.encodeToString(encryptedAesKey, BASE64_FLAGS);
    }

    public byte[] getRawKey() {
        return aesKey;
    }

    public static class PrimerTextIvHolder {
        private final byte[] cipherText;
        private final byte[] iv;

        public PrimerTextIvHolder(byte[] cipherText, byte[] iv) {
            this.cipherText = cipherText;
            this.iv = iv;
        }

        public String getCipherTextAsString() {
            return Base64.encodeToString(cipherText, BASE64_FLAGS);
        }

        public String getIvAsString() {
            return Base64.encodeToString(iv, BASE64_FLAGS);
        }

        @Override
        public String toString() {
            return getIvAsString() + " : " + getCipherTextAsString();
        }
    }
}
