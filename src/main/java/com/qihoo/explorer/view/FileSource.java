/*
 * Tells the property dialog and size thread whether a path is cloud or local.
 */
package com.qihoo.explorer.view;

public enum FileSource {
  Cloud, Local;
}
