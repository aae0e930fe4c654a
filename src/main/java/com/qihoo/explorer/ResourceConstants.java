/*
 * Groups two int identifier constants in a class that cannot be instantiated.
 */
package com.qihoo.explorer;

/** Resource identifiers. */
public final class ResourceConstants {
    public static final int VALUE_7F090000 = 0x7F090000;
    public static final int VALUE_7F090001 = 0x7F090001;

    private ResourceConstants() {}
}
