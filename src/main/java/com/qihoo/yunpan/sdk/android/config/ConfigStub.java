/*
 * Empty final class with no members beyond the default constructor.
 */
package com.qihoo.yunpan.sdk.android.config;

public final class ConfigStub {

}
