/*
 * Keeps an ordered list of KVPair entries, read and edited by position like a List or by key like
 * a small map. Key lookups scan from the front and act on the first matching pair; add allows
 * repeated keys, while set(KVPair) replaces an existing key instead of adding one.
 */
package com.qihoo.explorer.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 存放键值对的数组
 */
public class Array {

    public ArrayList<KVPair> list = new ArrayList<KVPair>();


    public Array () {}

    public Array (KVPair...pair) {
        for (KVPair p : pair) {
            list.add(p);
        }
    }

    public Array (BasicNameValuePair...pair) {
        for (BasicNameValuePair p : pair) {
            list.add(new KVPair(p.getName(), p.getValue()));
        }
    }
    /**
     * Each inner array gives the key at index 0 and the value at index 1; a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public Array (final String[]...pair) {
        for (String[] p : pair) {
            list.add(new KVPair(p[0], p[1]));
        }
    }

    public void add (int index, KVPair pair) {
        list.add(index, pair);
    }

    public boolean add (KVPair pair) {
        return list.add(pair);
    }

    public boolean addAll (int index, Collection c) {
        return c == null ? false : list.addAll(index, c);
    }

    public boolean addAll (Collection c) {
        return c == null ? false : list.addAll(c);
    }

    public void clear () {
        list.clear();
    }

    public boolean contains (KVPair pair) {
        return list.contains(pair);
    }

    public boolean containsAll (Collection c) {
        return list.containsAll(c);
    }

    public KVPair get (int index) {
        // Out-of-range indexes give null instead of throwing: with 3 pairs, 0 to 2 are read and -1
        // or 3 return null.
        return (index < 0 || index > size() - 1) ? null : list.get(index);
    }

    /**
     * Returns the first matching pair's value, so a null result can't tell a missing key from a
     * stored null value.
     */
    public Object get (Object key) {
        for (KVPair pair : list) {
            if (pair.key.equals(key)) {
                return pair.value;
            }
        }
        return null;
    }

    public int indexOf (KVPair pair) {
        return list.indexOf(pair);
    }

    public boolean isEmpty () {
        return list.isEmpty();
    }

    public int lastIndexOf (KVPair pair) {
        return list.lastIndexOf(pair);
    }

    public KVPair remove (int index) {
        return list.remove(index);
    }

    public boolean remove (KVPair pair) {
        return list.remove(pair);
    }

    /**
     * Removes only the first pair with this key.
     */
    public boolean remove (Object key) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).key.equals(key)) {
                KVPair p = list.remove(i);
                return p == null ? false : true;
            }
        }
        return false;
    }

    public boolean removeAll (Collection c) {
        return list.removeAll(c);
    }

    public Object set (int index, KVPair pair) {
        return list.set(index, pair);
    }

    /**
     * Replaces the first pair with the same key in place, keeping its position, or appends when
     * none matches.
     */
    public void set (KVPair pair) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (list.get(i).key.equals(pair.key)) {
                list.set(i, pair);
                return;
            }
        }
        list.add(pair);
    }

    public int size () {
        return list.size();
    }

    public List subList (int start, int end) {
        return list.subList(start, end);
    }

}
