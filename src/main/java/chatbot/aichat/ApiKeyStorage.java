/*
 * Encrypts a string with AES-GCM under a key the caller passes in, and keeps the ciphertext and
 * its IV, both Base64-encoded, in a private SharedPreferences file. The read method loads both
 * entries and decrypts them with the same key, so a value written by storeApiKey can be read back
 * only with the same SecretKey.
 */
package chatbot.aichat;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class ApiKeyStorage {
    private static final String PREFS_NAME = "secure_prefs";
    private static final String KEY_API_CIPHER = "api_key_cipher";
    private static final String KEY_API_IV = "api_key_iv";
    /**
     * Tag length in bits given to GCMParameterSpec when decrypting; it has to match the tag
     * written at encryption.
     */
    private static final int GCM_TAG_LENGTH = 128;

    public static void storeApiKey(Context context, String apiKey, SecretKey secretKey) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // No IV is passed, so the cipher makes a fresh one; it is saved next to the ciphertext
        // because decryption cannot run without it.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        byte[] iv = cipher.getIV();
        byte[] encryptedKey = cipher.doFinal(apiKey.getBytes(StandardCharsets.UTF_8));

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_API_CIPHER, Base64.encodeToString(encryptedKey, Base64.DEFAULT));
        editor.putString(KEY_API_IV, Base64.encodeToString(iv, Base64.DEFAULT));
        editor.apply();
    }

    public static String retrieveApiKey(Context context, SecretKey secretKey) throws Exception {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String encodedCipher = prefs.getString(KEY_API_CIPHER, null);
        String encodedIv = prefs.getString(KEY_API_IV, null);
        // Both entries must be present; if either is missing the method returns null, which
        // ApiKeyManager reads as nothing stored.
        if (encodedCipher != null && encodedIv != null) {
            byte[] encryptedKey = Base64.decode(encodedCipher, Base64.DEFAULT);
            byte[] iv = Base64.decode(encodedIv, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(GCM_TAG_LENGTH, iv));
            // doFinal checks the GCM tag and throws if the ciphertext, the IV or the key differ
            // from those used when storing.
            byte[] decryptedKey = cipher.doFinal(encryptedKey);
            return new String(decryptedKey, StandardCharsets.UTF_8);
        }
        return null;
    }
}
