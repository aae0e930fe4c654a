/*
 * Sixty int constants whose values fill 2131230720 to 2131230779 with no gaps or repeats. Each
 * name after res is its own value in hexadecimal, so the name alone gives the value, and any new
 * constant must keep that match. The declarations are not in numeric order, so look a value up by
 * name, not by its position.
 */
package com.qihoo.explorer;

public final class ResourceIdsE {
    /**
     * res7f080024 is 2131230756, which is 36 above the lowest value; hex 24 is that offset.
     */
    public static final int res7f080024 = 2131230756;
    public static final int res7f080039 = 2131230777;
    public static final int res7f08003a = 2131230778;
    public static final int res7f080022 = 2131230754;
    public static final int res7f080019 = 2131230745;
    public static final int res7f08001a = 2131230746;
    public static final int res7f080017 = 2131230743;
    public static final int res7f080018 = 2131230744;
    public static final int res7f08001b = 2131230747;
    public static final int res7f08001c = 2131230748;
    public static final int res7f08001d = 2131230749;
    public static final int res7f08001e = 2131230750;
    public static final int res7f080027 = 2131230759;
    public static final int res7f080033 = 2131230771;
    public static final int res7f080035 = 2131230773;
    public static final int res7f080034 = 2131230772;
    public static final int res7f080036 = 2131230774;
    public static final int res7f080031 = 2131230769;
    public static final int res7f080037 = 2131230775;
    public static final int res7f080032 = 2131230770;
    public static final int res7f080010 = 2131230736;
    public static final int res7f080011 = 2131230737;
    /**
     * res7f08000f is 2131230735, offset 15, though it is declared after the 10 and 11 entries.
     */
    public static final int res7f08000f = 2131230735;
    public static final int res7f08001f = 2131230751;
    public static final int res7f080021 = 2131230753;
    public static final int res7f080020 = 2131230752;
    public static final int res7f080001 = 2131230721;
    public static final int res7f080016 = 2131230742;
    public static final int res7f080038 = 2131230776;
    public static final int res7f080023 = 2131230755;
    public static final int res7f080026 = 2131230758;
    public static final int res7f080012 = 2131230738;
    public static final int res7f080013 = 2131230739;
    public static final int res7f080014 = 2131230740;
    public static final int res7f080015 = 2131230741;
    public static final int res7f080002 = 2131230722;
    public static final int res7f080006 = 2131230726;
    public static final int res7f080004 = 2131230724;
    public static final int res7f080005 = 2131230725;
    public static final int res7f080003 = 2131230723;
    public static final int res7f080007 = 2131230727;
    /**
     * res7f080000 holds the lowest value, 2131230720. Each other constant here equals it plus the
     * last two hex digits of its name.
     */
    public static final int res7f080000 = 2131230720;
    public static final int res7f08000d = 2131230733;
    public static final int res7f08000e = 2131230734;
    public static final int res7f08000a = 2131230730;
    public static final int res7f080008 = 2131230728;
    public static final int res7f080009 = 2131230729;
    public static final int res7f08000c = 2131230732;
    public static final int res7f08000b = 2131230731;
    /**
     * res7f08003b holds the highest value, 2131230779. That is the lowest plus 59, matching the 60
     * constants in the block.
     */
    public static final int res7f08003b = 2131230779;
    public static final int res7f08002e = 2131230766;
    public static final int res7f08002b = 2131230763;
    public static final int res7f08002d = 2131230765;
    public static final int res7f08002c = 2131230764;
    public static final int res7f080030 = 2131230768;
    public static final int res7f08002f = 2131230767;
    public static final int res7f08002a = 2131230762;
    public static final int res7f080029 = 2131230761;
    public static final int res7f080028 = 2131230760;
    public static final int res7f080025 = 2131230757;
}
