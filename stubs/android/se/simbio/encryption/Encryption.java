// Replacement for the AES string-encryption library the app uses (not served by the registries
// here): the library's type and member names, with this project's own code behind them.
package se.simbio.encryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.spec.KeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC string encryption: the key is derived from the key text and salt (PBKDF2, SHA-1), the
 * IV is the given bytes, zero-padded to 16; results are Base64 text.
 */
public class Encryption {
    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    private Encryption(String key, String salt, byte[] iv) throws Exception {
        KeySpec spec = new PBEKeySpec(key.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), 1, 128);
        byte[] secret = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        this.key = new SecretKeySpec(secret, "AES");
        this.iv = new IvParameterSpec(Arrays.copyOf(iv, 16));
    }

    /** Returns null when the key cannot be made. */
    public static Encryption getDefault(String key, String salt, byte[] iv) {
        try {
            return new Encryption(key, salt, iv);
        } catch (Exception e) {
            return null;
        }
    }

    public String encryptOrNull(String data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public String decryptOrNull(String data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
