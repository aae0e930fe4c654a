/*
 * Declares six int constants sharing the high bits 0x7F07; d, e and f take the low values 5, 4 and
 * 3 in reverse name order.
 */
package garratro.turboeditor;

public final class BoolIds{

    public static final int a = 0x7F070000;
    
    public static final int b = 0x7F070001;
    
    public static final int c = 0x7F070002;
    
    public static final int d = 0x7F070005;
    
    public static final int e = 0x7F070004;
    
    public static final int f = 0x7F070003;

}
