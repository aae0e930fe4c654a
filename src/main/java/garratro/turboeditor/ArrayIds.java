package garratro.turboeditor;

/**
 * Values run 0x7F040000 to 0x7F040005 in declaration order.
 */
public final class ArrayIds{

    public static final int a = 0x7F040000;
	
	public static final int b = 0x7F040001;
	
	public static final int c = 0x7F040002;
	
	public static final int d = 0x7F040003;
	
	public static final int e = 0x7F040004;
	
	public static final int f = 0x7F040005;

}
