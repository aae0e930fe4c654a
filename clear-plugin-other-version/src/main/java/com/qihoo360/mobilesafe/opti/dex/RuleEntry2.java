/*
 * Pairs a rule path with an integer value starting at 0; addRuleEntries builds these.
 */
package com.qihoo360.mobilesafe.opti.dex;

public class RuleEntry2 {
    public String rulePath;
    public int ruleValue;
    final ScanOptions owner;

    public RuleEntry2(ScanOptions options) {
        this.owner = options;
        ruleValue = 0;
    }
}
