/*
 * Declares int constants sharing the high bits 0x7F09, listed in name order while their low values
 * jump around.
 */
package garratro.turboeditor;

public final class LayoutIds{

    public static final int a = 0x7F090014;

    public static final int b = 0x7F090015;

    public static final int c = 0x7F090016;

    /**
     * d, e and f count down, 0x05, 0x04 and 0x03, as the names count up.
     */
    public static final int d = 0x7F090005;

    public static final int e = 0x7F090004;

    public static final int f = 0x7F090003;

    public static final int g = 0x7F090018;

    public static final int h = 0x7F090017;

    public static final int i = 0x7F09001B;

    public static final int j = 0x7F09001A;

    public static final int k = 0x7F090019;

    public static final int l = 0x7F090002;

    public static final int m = 0x7F090010;

    public static final int n = 0x7F090011;

    public static final int o = 0x7F09000B;

    public static final int p = 0x7F090009;

    public static final int q = 0x7F09000A;

    public static final int r = 0x7F090006;

    public static final int s = 0x7F090008;

    public static final int t = 0x7F090007;

    public static final int u = 0x7F090025;

    public static final int v = 0x7F090024;

    public static final int w = 0x7F090027;

    public static final int x = 0x7F090026;

    public static final int y = 0x7F09001F;

    public static final int z = 0x7F09001E;

    public static final int A = 0x7F09001D;

    public static final int B = 0x7F09001C;

    public static final int C = 0x7F090020;

    public static final int D = 0x7F090028;

    public static final int E = 0x7F090029;

    public static final int F = 0x7F090023;

    public static final int G = 0x7F09002A;

    public static final int H = 0x7F090022;

    public static final int I = 0x7F090013;

    public static final int J = 0x7F090021;

    public static final int K = 0x7F090012;

    public static final int L = 0x7F09003B;

    public static final int M = 0x7F09002B;

    public static final int N = 0x7F09002C;

    public static final int O = 0x7F090030;

    public static final int P = 0x7F09002F;

    public static final int Q = 0x7F09000E;

    public static final int R = 0x7F09000F;

    public static final int S = 0x7F09000C;

    public static final int T = 0x7F09000D;

    /**
     * U and V sit near the end of the upper-case run yet hold the two lowest values, 0x7F090001
     * and 0x7F090000.
     */
    public static final int U = 0x7F090001;

    public static final int V = 0x7F090000;

    public static final int W = 0x7F090034;

    public static final int X = 0x7F090035;

    public static final int Y = 0x7F090033;

    public static final int Z = 0x7F090032;

    public static final int aa = 0x7F090036;

    public static final int ab = 0x7F090031;

    public static final int ac = 0x7F09002D;

    public static final int ad = 0x7F090037;

    public static final int ae = 0x7F09002E;

    public static final int af = 0x7F090038;

    public static final int ag = 0x7F09003A;

    public static final int ah = 0x7F090039;

}
