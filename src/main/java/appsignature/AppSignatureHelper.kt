package appsignature

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.util.Base64
import androidx.annotation.VisibleForTesting
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kotlin.jvm.JvmStatic

object AppSignatureHelper {

    const val separator = ":"

    /**
     * Returns the Base64 encoded SHA1 hashes of all app signatures, joined by [separator].
     * Returns an empty string if the package or the algorithm is not found.
     *
     * @param ctx
     */
    @JvmStatic
    fun getAppSignature(ctx: Context): String {
        var signature = ""
        try {
            /**
             * Get all the app "signatures" of the installed package in a "Signature" array.
             */
            val packageManager: PackageManager = ctx.packageManager
            val packageName: String = ctx.packageName
            val signatures: Array<Signature> = packageManager.getPackageInfo(
                packageName,
                PackageManager.GET_SIGNATURES
            ).signatures!!

            /**
             * Get all the app signatures from array and create app hashes.
             */
            val appSignatures: MutableList<String?> = ArrayList()
            // One digest serves all signatures; digest() resets it, so each hash covers only its
            // own signature.
            val messageDigest: MessageDigest = MessageDigest.getInstance("SHA1")
            for (packageSignature in signatures) {
                messageDigest.update(packageSignature.toByteArray())
                // Base64.DEFAULT ends its output with a newline, so each entry is hash, newline,
                // separator.
                val hash: String =
                    Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT)
                var appInfo: String? = "$hash$separator"
                appSignatures.add(appInfo)
            }
            for (appSignature in appSignatures) {
                signature += appSignature
            }
            // drop the trailing separator
            if (signature.isNotEmpty()) {
                // Removes only the final separator; two signatures give "h1\n:h2\n".
                signature = signature.substring(0, signature.length - 1)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // Both failures return "", the same result as when no signatures are read.
            return ""
        } catch (e: NoSuchAlgorithmException) {
            return ""
        }
        return signature
    }

    @VisibleForTesting
    fun doNothing() {
    }

}
