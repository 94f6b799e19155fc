/*
 * Exposes static native methods that derive strings from key, id and method inputs; any call
 * throws UnsatisfiedLinkError until a library binding them is loaded.
 */
package jallarix.utils;

public class QSecurityUtil
{ 
    public static native String makeSecretKey(String publicKey);

    public static native String makeAppSecretKey(String posManifestId, String context, String publicKey);
    
    public static native String makeDigestKey(String appId, String appKey, String publicKey);

    public static native String makeDigestMethod(String method);

}
