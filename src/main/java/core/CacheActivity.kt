package core

import java.security.MessageDigest

/**
 * Holds the signer of the app's requests.
 */
class CacheActivity private constructor() {
    companion object {
        private val instance = CacheActivity()

        fun getInstance() = instance
    }

    private val signer = Signer()

    fun getSigner() = signer

    /**
     * Signs a text as the lowercase hex SHA-256 digest of its UTF-8 bytes; the server computes the
     * same digest to check it.
     */
    class Signer {
        fun sign(text: String): String {
            val digest = MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8))
            return digest.joinToString("") { "%02x".format(it) }
        }
    }
}
