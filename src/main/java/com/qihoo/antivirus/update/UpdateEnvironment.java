/*
 * Gives an update run its file name, state, Android Context and server URL, and defines shared
 * negative error-code constants.
 */
package com.qihoo.antivirus.update;

import android.content.Context;

public interface UpdateEnvironment {
  String getFileName();
  int getState();
  Context getContext();
  String getServerUrl();

  int ERROR_CODE_51 = -51;
  int ERROR_CODE_52 = -52;
  int ERROR_CODE_53 = -53;
  int ERROR_CODE_54 = -54;
  int ERROR_CODE_99 = -99;

}
