package com.qihoo.cleandroid.sdk.plugins;

import com.qihoo360.i.v1.main.pt.IPtManager;

/**
 * The host's root service as the plug-in asks for it. The host runs without root, so it offers
 * no privileged command and the plug-in takes its non-root path.
 */
public class PtManagerImpl implements IPtManager {
}
