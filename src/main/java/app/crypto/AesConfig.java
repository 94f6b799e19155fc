/*
 * Holds the four cipher settings AesGcmManager parses from stored JSON.
 */
package app.crypto;

public class AesConfig {
    public String algorithm;
    public String iv;
    public String password;
    public String transformation;
}
