/*
 * A final public class with no members, holding no state or behavior.
 */
package com.qihoo.explorer;

public final class EmptyResourceA {
}
