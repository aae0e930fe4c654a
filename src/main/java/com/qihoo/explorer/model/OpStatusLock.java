/*
 * Carries a single public isStopped flag, read and written through a shared instance.
 */
package com.qihoo.explorer.model;

public class OpStatusLock {
    public boolean isStopped = false;
}
