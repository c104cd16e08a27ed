/*
 * Tests API key storage. ApiKeyStorage encrypts a key under a given AES key, reads it back, and
 * refuses cipher text that was altered. ApiKeyManager falls back to its built-in key when no
 * keystore can be used.
 */
package chatbot.aichat

import javax.crypto.AEADBadTagException
import javax.crypto.KeyGenerator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ApiKeyTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test(expected = AEADBadTagException::class)
    fun theKeyRoundTripsThroughAesGcmAndAlteredCipherTextIsRefused() {
        val secretKey = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
        // Before anything is stored, retrieval gives null rather than throwing.
        assertNull(ApiKeyStorage.retrieveApiKey(context, secretKey))
        ApiKeyStorage.storeApiKey(context, "sk-test-123", secretKey)
        assertEquals("sk-test-123", ApiKeyStorage.retrieveApiKey(context, secretKey))

        val prefs = context.getSharedPreferences("secure_prefs", 0)
        // The stored cipher text sits in secure_prefs under api_key_cipher as Base64; flag 0 is
        // Base64.DEFAULT for both the decode and the encode.
        val cipherText = android.util.Base64.decode(prefs.getString("api_key_cipher", null), 0)
        // Flipping one bit of the first stored byte must break GCM's tag check. The
        // AEADBadTagException expected from the final retrieveApiKey call is what passes the test,
        // so that call must let it propagate.
        cipherText[0] = (cipherText[0].toInt() xor 1).toByte()
        prefs.edit().putString("api_key_cipher", android.util.Base64.encodeToString(cipherText, 0)).commit()
        ApiKeyStorage.retrieveApiKey(context, secretKey)
    }

    @Test
    fun withoutAWorkingKeystoreTheBuiltInKeyIsUsed() {
        // Robolectric has no AndroidKeyStore, so KeystoreHelper fails as a broken keystore would.
        assertEquals("YOUR_API_KEY_HERE", ApiKeyManager(context).getApiKey())
    }
}
