package com.qihoo360.i.v1.main.pt;

/**
 * The host's root (privileged shell) service, as the cleaning plug-in asks for it through
 * IFunctionManager.query. No member of it is called in this checkout.
 */
public interface IPtManager {
}
