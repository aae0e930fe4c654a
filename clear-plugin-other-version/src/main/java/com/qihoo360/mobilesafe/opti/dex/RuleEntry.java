/*
 * Holds one rule's display name, lookup key and level, which defaults to zero.
 */
package com.qihoo360.mobilesafe.opti.dex;

public class RuleEntry {
	final CacheRuleRegistry owner;
	public int level;
	public String name;
	public String key;

	public RuleEntry(CacheRuleRegistry owner) {
		this.owner = owner;
		this.level = 0;
	}
}
