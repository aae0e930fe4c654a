/*
 * Iterates the key names of one IniConfig section by forwarding to the Enumeration that
 * IniConfig.sectionKeys passes in; the config reference is only stored, and remove does nothing.
 */
package com.qihoo.antivirus.update;

import java.util.Enumeration;
import java.util.Iterator;

final class KeyIterator implements Iterator {
  final IniConfig config;
  private Enumeration keys;

  public KeyIterator(IniConfig config, Enumeration keys) {
    this.config = config;
    this.keys = keys;
  }

  public final boolean hasNext() {
    return keys.hasMoreElements();
  }

  public final Object next() {
    return keys.nextElement();
  }

  public final void remove() {
  }
}
