package com.qihoo.explorer.cpu;

/**
 * Represents specs of a cpu
 */
public final class CpuSpec {
    /**
     * Architecture of the cpu
     */
    public String architecture;

    /**
     * Cpu family
     */
    public int family;

    /**
     * Cpu features
     */
    public String features;

    /**
     * The defaults mark unknown values: empty strings, and -1 for family.
     */
    public CpuSpec() {
        this.architecture = "";
        this.family = -1;
        this.features = "";
    }
}
