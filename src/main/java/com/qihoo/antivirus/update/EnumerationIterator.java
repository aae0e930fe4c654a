/*
 * Adapts an Enumeration to the Iterator interface by forwarding hasNext and next to it; removal is
 * refused with an exception because an Enumeration cannot change its source.
 */
package com.qihoo.antivirus.update;

import java.util.Enumeration;
import java.util.Iterator;

final class EnumerationIterator<E> implements Iterator<E> {
  private Enumeration<E> enumeration;

  public EnumerationIterator(Enumeration<E> e) {
    this.enumeration = e;
  }

  public final boolean hasNext() {
    return this.enumeration.hasMoreElements();
  }

  public final E next() {
    return this.enumeration.nextElement();
  }

  public final void remove() {
    throw new UnsupportedOperationException("Can't change underlying enumeration");
  }
}
