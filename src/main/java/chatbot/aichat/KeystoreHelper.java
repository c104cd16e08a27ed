/*
 * Returns the app's AES key from the Android Keystore under a fixed alias, creating it on first
 * use for GCM encryption and decryption without padding. The key material stays in the keystore,
 * and callers get a handle they can pass to Cipher.
 */
package chatbot.aichat;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.KeyStore;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class KeystoreHelper {
    private static final String KEY_ALIAS = "chatbot_api_key_alias";

    public static SecretKey getSecretKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The keystore has to be loaded before it is used; the Android keystore takes a null
        // parameter.
        keyStore.load(null);

        // A key is generated only when the alias is missing, so later calls get the same key and
        // data encrypted earlier still decrypts.
        if (!keyStore.containsAlias(KEY_ALIAS)) {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder(KEY_ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build();
            keyGenerator.init(keyGenParameterSpec);
            return keyGenerator.generateKey();
        } else {
            // The generator stores the key as a secret key entry, so this cast holds for keys
            // created here.
            KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry(KEY_ALIAS, null);
            return secretKeyEntry.getSecretKey();
        }
    }
}
