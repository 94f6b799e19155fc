// Stand-in for the app's native decoder of protected values. This build decodes nothing: it
// answers null, so callers treat the value as missing.
package secure;

public class SecureStringDecoder {
    public static String decode(String encoded) {
        return null;
    }
}
