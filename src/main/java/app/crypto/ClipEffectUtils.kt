package app.crypto

import java.security.Provider
import java.security.Security

/**
 * Finds a security provider for a cipher transformation when the default one rejects its
 * parameters.
 */
class ClipEffectUtils {
    companion object {
        /**
         * The first installed provider that offers the transformation (or its algorithm).
         */
        fun findProvider(transformation: String): Provider {
            val algorithm = transformation.substringBefore('/')
            return Security.getProviders().firstOrNull { it.getService("Cipher", transformation) != null }
                ?: Security.getProviders().first { it.getService("Cipher", algorithm) != null }
        }
    }
}
