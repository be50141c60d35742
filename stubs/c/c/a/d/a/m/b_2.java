package c.c.a.d.a.m;

/**
 * Stand-in for the licensing client's decoding error, which a_2.a declares.
 */
public class b_2 extends Exception {
}
