package c.c.a.d.a;

/**
 * Stand-in for the licensing client's obfuscator of stored responses. The stand-in stores no
 * response, so it only takes the arguments MainActivity gives.
 */
public class a_2 {

    public a_2(byte[] salt, String packageName, String deviceId) {
    }
}
