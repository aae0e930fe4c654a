/*
 * Wraps Class.forName for one name; getClazz returns null when forName throws any Exception,
 * because the constructor swallows it.
 */
package com.qihoo360.mobilesafe.opti.dex;

public class NamedClass {
    private Class<?> clazz;

    public NamedClass(String className) {
        try {
            clazz = Class.forName(className);
        } catch (Exception e) {
        }
    }

    public static NamedClass of(String className) {
        return new NamedClass(className);
    }

    public Class<?> getClazz() {
        return clazz;
    }
}
