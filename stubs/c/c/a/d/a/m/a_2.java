package c.c.a.d.a.m;

/**
 * Stand-in for the licensing client's text decoder. It decodes nothing: it hands back the text's
 * own bytes.
 */
public class a_2 {

    public static byte[] a(String text) throws b_2 {
        return text.getBytes();
    }
}
