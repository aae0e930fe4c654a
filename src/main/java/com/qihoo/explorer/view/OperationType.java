/*
 * Says which archive operation a dialog describes.
 */
package com.qihoo.explorer.view;

public enum OperationType {
    ZIP,
    UNZIP,
}
