/*
 * Declares two int constants sharing 0x7F0E; b is listed first and holds the low value 0, while a
 * holds 1.
 */
package garratro.turboeditor;

public final class IntegerIds{

    public static final int b = 0x7f0e0000;

    public static final int a = 0x7f0e0001;
	
}
