/*
 * Wraps a map of strings in a Serializable holder with a fixed serialVersionUID of 1.
 */
package com.qihoo.explorer.appfile;

import java.io.Serializable;
import java.util.Map;

public final class SerializableMap implements Serializable {
	private Map<String, String> values;
	private static final long serialVersionUID = 1L;

	private SerializableMap(Map<String, String> map) {
		this.values = map;
	}

	private Map<String, String> getValues() {
		return this.values;
	}

	private void setValues(Map<String, String> maps) {
		this.values = maps;
	}

}
