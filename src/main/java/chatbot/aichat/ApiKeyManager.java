package chatbot.aichat;

import android.content.Context;
import android.util.Log;

import javax.crypto.SecretKey;

public class ApiKeyManager {
    private static final String TAG = "ApiKeyManager";

    // Hardcoded API key
    private static final String YOUR_API_KEY = "YOUR_API_KEY_HERE";

    private Context context;

    /**
     * The OpenAI API's address, with the path of one endpoint. The system property openai.base.url
     * points it at another server, such as the local stand-in.
     */
    public static String endpoint(String path) {
        return System.getProperty("openai.base.url", "https://api.openai.com/v1") + path;
    }

    /**
     * Holds the application context so this manager never keeps an Activity alive.
     */
    public ApiKeyManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Seeds storage with the built-in key on the first call. Any keystore or decryption failure
     * returns the built-in key instead of throwing.
     */
    public String getApiKey() {
        try {
            SecretKey secretKey = KeystoreHelper.getSecretKey();
            String apiKey = ApiKeyStorage.retrieveApiKey(context, secretKey);
            if (apiKey == null) {
                // Store the hardcoded API key securely
                ApiKeyStorage.storeApiKey(context, YOUR_API_KEY, secretKey);
                apiKey = YOUR_API_KEY;
            }
            return apiKey;
        } catch (Exception e) {
            Log.e(TAG, "Error retrieving API key", e);
            return YOUR_API_KEY; // Fall back to the hardcoded key if there's an error
        }
    }
}
