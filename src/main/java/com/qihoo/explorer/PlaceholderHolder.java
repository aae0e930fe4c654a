/*
 * Empty final class that declares no fields or methods.
 */
package com.qihoo.explorer;

public final class PlaceholderHolder {
}
