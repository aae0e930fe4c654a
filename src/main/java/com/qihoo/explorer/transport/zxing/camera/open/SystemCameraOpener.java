package com.qihoo.explorer.transport.zxing.camera.open;

import android.hardware.Camera;

/**
 * An implementation of {@link CameraOpener} that opens the default camera with {@link Camera#open()}.
 */
final class SystemCameraOpener implements CameraOpener {

  /** {@inheritDoc} */
  @Override
  public Camera openCamera() {
    // Camera.open() returns the first back-facing camera, or null when the device has none.
    return Camera.open();
  }
  
}
