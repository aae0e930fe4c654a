package com.qihoo.explorer.transport.zxing.camera.open;

import com.qihoo.explorer.transport.zxing.common.VersionedProvider;

/**
 * Provides a {@link CameraOpener} through {@link VersionedProvider}, falling back to
 * {@link SystemCameraOpener}.
 */
public final class CameraOpenerSelector extends VersionedProvider<CameraOpener> {

  /**
   * No candidates are registered here, so create() always returns the shared SystemCameraOpener.
   */
  public CameraOpenerSelector() {
    // The same fallback instance is handed out on every call to create().
    super(CameraOpener.class, new SystemCameraOpener());
  }

}
