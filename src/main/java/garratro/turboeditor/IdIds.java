/*
 * Declares int constants that all share the high bits 0x7F08, with names assigned in no numeric
 * order.
 */
package garratro.turboeditor;

public final class IdIds{

    /**
     * a and b are 0x7f0800B9 and 0x7f0800BA, yet c drops to 0x7f080003. Neighbouring names don't
     * imply neighbouring values.
     */
    public static final int a = 0x7f0800B9;

    public static final int b = 0x7f0800BA;

    public static final int c = 0x7f080003;

    public static final int d = 0x7f0800BB;

    public static final int e = 0x7f0800BC;

    public static final int f = 0x7f0800BD;

    public static final int g = 0x7f0800BE;

    public static final int h = 0x7f0800BF;

    /**
     * i, k and j hold the low values 0, 1 and 2, in the order i, k, j rather than i, j, k.
     */
    public static final int i = 0x7f080000;

    public static final int j = 0x7f080002;

    public static final int k = 0x7f080001;

    public static final int l = 0x7f0800C0;

    public static final int m = 0x7f0800C1;

    public static final int n = 0x7f08000F;

    public static final int o = 0x7f08000E;

    public static final int p = 0x7f080037;

    public static final int q = 0x7f080006;

    public static final int r = 0x7f080007;

    public static final int s = 0x7f080004;

    public static final int t = 0x7f080005;

    public static final int u = 0x7f080016;

    public static final int v = 0x7f080017;

    public static final int w = 0x7f080018;

    public static final int x = 0x7f080019;

    public static final int y = 0x7f080014;

    public static final int z = 0x7f080015;

    public static final int A = 0x7f080010;

    public static final int B = 0x7f080011;

    public static final int C = 0x7f08001C;

    public static final int D = 0x7f08001D;

    public static final int E = 0x7f08001A;

    public static final int F = 0x7f08001B;

    public static final int G = 0x7f080035;

    public static final int H = 0x7f080036;

    public static final int I = 0x7f080052;

    public static final int J = 0x7f080053;

    public static final int K = 0x7f08003F;

    public static final int L = 0x7f08003E;

    public static final int M = 0x7f080044;

    public static final int N = 0x7f080041;

    public static final int O = 0x7f080040;

    public static final int P = 0x7f080042;

    public static final int Q = 0x7f080045;

    public static final int R = 0x7f080046;

    public static final int S = 0x7f080047;

    public static final int T = 0x7f080043;

    public static final int U = 0x7f080051;

    public static final int V = 0x7f080050;

    public static final int W = 0x7f080020;

    public static final int X = 0x7f080021;

    public static final int Y = 0x7f08001E;

    public static final int Z = 0x7f08001F;

    public static final int aa = 0x7f080054;

    public static final int ab = 0x7f08004F;

    public static final int ac = 0x7f080022;

    public static final int ad = 0x7f080023;

    public static final int ae = 0x7f08002E;

    public static final int af = 0x7f08002F;

    public static final int ag = 0x7f080030;

    public static final int ah = 0x7f08002C;

    public static final int ai = 0x7f08002D;

    public static final int aj = 0x7f080038;

    public static final int ak = 0x7f080039;

    public static final int al = 0x7f08003A;

    public static final int am = 0x7f08003B;

    public static final int an = 0x7f08003C;

    public static final int ao = 0x7f08003D;

    public static final int ap = 0x7f08000A;

    public static final int aq = 0x7f08000B;

    public static final int ar = 0x7f080008;

    public static final int as = 0x7f080009;

    public static final int at = 0x7f080026;

    public static final int au = 0x7f080024;

    public static final int av = 0x7f08002A;

    /**
     * Hex letters are case-insensitive in Java literals, so 0x7F080028 here and the lower-case
     * 0x7f prefixes elsewhere denote the same high bits.
     */
    public static final int aw = 0x7F080028;

    public static final int ax = 0x7f08000C;

    public static final int ay = 0x7F08000D;

    public static final int az = 0x7F080027;

    public static final int aA = 0x7f080025;

    public static final int aB = 0x7f08002B;

    public static final int aC = 0x7F080029;

    public static final int aD = 0x7F080012;

    public static final int aE = 0x7F080013;

    /**
     * aF through aL mix 0x7F and 0x7f prefixes; only the low part, 0x4A, 0x4B, 0x4E, 0x49, 0x48,
     * 0x4C and 0x4D, tells them apart.
     */
    public static final int aF = 0x7F08004A;

    public static final int aG = 0x7F08004B;

    public static final int aH = 0x7F08004E;

    public static final int aI = 0x7F080049;

    public static final int aJ = 0x7F080048;

    public static final int aK = 0x7f08004C;

    public static final int aL = 0x7f08004D;

    /**
     * The last four constants are out of order: aM 0x33, aN 0x34, aO 0x31, aP 0x32.
     */
    public static final int aM = 0x7f080033;

    public static final int aN = 0x7f080034;

    public static final int aO = 0x7f080031;

    public static final int aP = 0x7f080032;

}
