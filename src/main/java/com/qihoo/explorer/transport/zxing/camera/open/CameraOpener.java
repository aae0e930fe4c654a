/*
 * Declares the contract for obtaining an opened android.hardware.Camera from some implementation.
 */
package com.qihoo.explorer.transport.zxing.camera.open;

import android.hardware.Camera;

/**
 * Opens a camera.
 */
public interface CameraOpener {

  Camera openCamera();
  
}
