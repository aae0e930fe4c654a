/*
 * Contract for parsers that read cpuinfo text and report architecture, family and features.
 */
package com.qihoo.explorer.cpu;

public abstract interface CpuInfoParser {
    public abstract String getArchitecture();

    public abstract int getFamily();

    public abstract String getFeatures();

    public abstract void parse(String cpuInfo);
}
