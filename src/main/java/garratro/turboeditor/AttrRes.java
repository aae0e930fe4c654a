/*
 * Declares int constants whose values all share the high bits 0x7F01, with the low part differing
 * from one constant to the next.
 */
package garratro.turboeditor;

public final class AttrRes{
    
    /**
     * Names follow a..z, A..Z, aa.. in declaration order, but values don't: a is 0x7F01001B while
     * c is 0x7F010015. Look up each value directly rather than deriving it from a neighbour.
     */
    public static final int a = 0x7F01001B;
    
    public static final int b = 0x7F01001C;
    
    public static final int c = 0x7F010015;
    
    public static final int d = 0x7F01001A;
    
    public static final int e = 0x7F010017;
    
    public static final int f = 0x7F010016;
    
    public static final int g = 0x7F010011;
    
    public static final int h = 0x7F010010;
    
    public static final int i = 0x7F010012;
    
    public static final int j = 0x7F010018;
    
    public static final int k = 0x7F010019;
    
    public static final int l = 0x7F010033;
    
    public static final int m = 0x7F01002E;
    
    public static final int n = 0x7F010078;
    
    public static final int o = 0x7F01001D;
    
    public static final int p = 0x7F01001E;
    
    public static final int q = 0x7F010021;
    
    public static final int r = 0x7F010020;
    
    public static final int s = 0x7F010023;
    
    public static final int t = 0x7F010025;
    
    public static final int u = 0x7F010024;
    
    public static final int v = 0x7F010029;
    
    public static final int w = 0x7F010026;
    
    public static final int x = 0x7F01002B;
    
    public static final int y = 0x7F010027;
    
    public static final int z = 0x7F010028;
    
    /**
     * The upper-case run keeps the same unordered pattern: A is 0x7F010022, B drops back to
     * 0x7F01001F, and C rises to 0x7F01002A.
     */
    public static final int A = 0x7F010022;
    
    public static final int B = 0x7F01001F;
    
    public static final int C = 0x7F01002A;
    
    public static final int D = 0x7F010013;
    
    public static final int E = 0x7F010014;
    
    public static final int F = 0x7F01007A;
    
    public static final int G = 0x7F010079;
    
    public static final int H = 0x7F01003A;
    
    public static final int I = 0x7F010063;
    
    public static final int J = 0x7F010065;
    
    public static final int K = 0x7F010064;
    
    public static final int L = 0x7F0100A5;
    
    public static final int M = 0x7F010035;
    
    public static final int N = 0x7F010034;
    
    public static final int O = 0x7F010099;
    
    public static final int P = 0x7F010082;
    
    public static final int Q = 0x7F010073;
    
    public static final int R = 0x7F01009A;
    
    public static final int S = 0x7F01009F;
    
    public static final int T = 0x7F010055;
    
    public static final int U = 0x7F010059;
    
    public static final int V = 0x7F010057;
    
    public static final int W = 0x7F010058;
    
    public static final int X = 0x7F010056;
    
    public static final int Y = 0x7F010053;
    
    public static final int Z = 0x7F010054;
    
    public static final int aa = 0x7F01005A;
    
    /**
     * ab holds 0x7F010001, one above ao's 0x7F010000 declared further down, so adjacent values can
     * sit far apart in the listing.
     */
    public static final int ab = 0x7F010001;
    
    public static final int ac = 0x7F010086;
    
    public static final int ad = 0x7F01006E;
    
    public static final int ae = 0x7F01006F;
    
    public static final int af = 0x7F010070;
    
    public static final int ag = 0x7F01006D;
    
    public static final int ah = 0x7F010066;
    
    public static final int ai = 0x7F01007E;
    
    public static final int aj = 0x7F01005C;
    
    public static final int ak = 0x7F010062;
    
    public static final int al = 0x7F010039;
    
    public static final int am = 0x7F01008F;
    
    public static final int an = 0x7F010038;
    
    /**
     * ao is the one constant here whose low part is zero, 0x7F010000.
     */
    public static final int ao = 0x7F010000;
    
    public static final int ap = 0x7F0100A1;
    
    public static final int aq = 0x7F0100A7;
    
    public static final int ar = 0x7F01004B;
    
    public static final int as = 0x7F01002F;
    
    public static final int at = 0x7F010040;
    
    public static final int au = 0x7F01003F;
    
    public static final int av = 0x7F010071;
    
    public static final int aw = 0x7F01008B;
    
    public static final int ax = 0x7F0100A2;
    
    public static final int ay = 0x7F010083;
    
    public static final int az = 0x7F010007;
    
    public static final int aA = 0x7F01006C;
    
    public static final int aB = 0x7F010032;
    
    public static final int aC = 0x7F010067;
    
    public static final int aD = 0x7F010060;
    
    public static final int aE = 0x7F010080;
    
    public static final int aF = 0x7F010069;
    
    public static final int aG = 0x7F01008A;
    
    public static final int aH = 0x7F010008;
    
    public static final int aI = 0x7F01006B;
    
    public static final int aJ = 0x7F01007F;
    
    public static final int aK = 0x7F010052;
    
    public static final int aL = 0x7F01004C;
    
    public static final int aM = 0x7F010046;
    
    public static final int aN = 0x7F010048;
    
    public static final int aO = 0x7F010047;
    
    public static final int aP = 0x7F010049;
    
    public static final int aQ = 0x7F01004A;
    
    public static final int aR = 0x7F010061;
    
    public static final int aS = 0x7F010097;
    
    public static final int aT = 0x7F01008D;
    
    public static final int aU = 0x7F0100A4;
    
    public static final int aV = 0x7F01009C;
    
    public static final int aW = 0x7F01009B;
    
    public static final int aX = 0x7F01005B;
    
    public static final int aY = 0x7F01009E;
    
    public static final int aZ = 0x7F010075;
    
    public static final int ba = 0x7F010074;
    
    public static final int bb = 0x7F01004F;
    
    public static final int bc = 0x7F010051;
    
    public static final int bd = 0x7F010050;
    
    public static final int be = 0x7F01003D;
    
    public static final int bf = 0x7F01007D;
    
    public static final int bg = 0x7F010072;
    
    public static final int bh = 0x7F01003E;
    
    public static final int bi = 0x7F010076;
    
    public static final int bj = 0x7F01006A;
    
    public static final int bk = 0x7F010068;
    
    public static final int bl = 0x7F01007B;
    
    public static final int bm = 0x7F010088;
    
    public static final int bn = 0x7F010081;
    
    public static final int bo = 0x7F010084;
    
    public static final int bp = 0x7F010045;
    
    public static final int bq = 0x7F010036;
    
    public static final int br = 0x7F010037;
    
    public static final int bs = 0x7F010005;
    
    public static final int bt = 0x7F010003;
    
    public static final int bu = 0x7F010004;
    
    public static final int bv = 0x7F010002;
    
    public static final int bw = 0x7F010077;
    
    public static final int bx = 0x7F01008E;
    
    public static final int by = 0x7F0100AE;
    
    public static final int bz = 0x7F0100A0;
    
    public static final int bA = 0x7F010031;
    
    public static final int bB = 0x7F01007C;
    
    public static final int bC = 0x7F010030;
    
    public static final int bD = 0x7F0100AD;
    
    public static final int bE = 0x7F01009D;
    
    public static final int bF = 0x7F010089;
    
    public static final int bG = 0x7F01005D;
    
    public static final int bH = 0x7F010091;
    
    public static final int bI = 0x7F01005F;
    
    public static final int bJ = 0x7F010087;
    
    public static final int bK = 0x7F0100AB;
    
    public static final int bL = 0x7F0100AC;
    
    public static final int bM = 0x7F010041;
    
    public static final int bN = 0x7F0100AA;
    
    public static final int bO = 0x7F01008C;
    
    /**
     * bP, bQ and bR run backwards, 0x7F0100B1, 0x7F0100B0 and 0x7F0100AF, as names advance.
     */
    public static final int bP = 0x7F0100B1;
    
    public static final int bQ = 0x7F0100B0;
    
    public static final int bR = 0x7F0100AF;
    
    public static final int bS = 0x7F01002C;
    
    public static final int bT = 0x7F01004D;
    
    public static final int bU = 0x7F01004E;
    
    public static final int bV = 0x7F010043;
    
    public static final int bW = 0x7F010042;
    
    public static final int bX = 0x7F01002D;
    
    public static final int bY = 0x7F010044;
    
    public static final int bZ = 0x7F010098;
    
    public static final int ca = 0x7F0100A6;
    
    public static final int cb = 0x7F0100A9;
    
    public static final int cc = 0x7F010006;
    
    public static final int cd = 0x7F010096;
    
    public static final int ce = 0x7F010094;
    
    public static final int cf = 0x7F010093;
    
    public static final int cg = 0x7F010095;
    
    public static final int ch = 0x7F010092;
    
    public static final int ci = 0x7F010090;
    
    public static final int cj = 0x7F01005E;
    
    public static final int ck = 0x7F01003C;
    
    public static final int cl = 0x7F01003B;
    
    public static final int cm = 0x7F0100A3;
    
    public static final int cn = 0x7F0100A8;
    
    public static final int co = 0x7F010085;
    
    /**
     * The closing constants cp through cv stay within 0x7F010009 to 0x7F01000F, but ct and cu are
     * swapped relative to name order: ct is 0x7F01000D and cu is 0x7F01000C.
     */
    public static final int cp = 0x7F010009;
    
    public static final int cq = 0x7F01000A;
    
    public static final int cr = 0x7F01000B;
    
    public static final int cs = 0x7F01000F;
    
    public static final int ct = 0x7F01000D;
    
    public static final int cu = 0x7F01000C;

    public static final int cv = 0x7F01000E;

}
