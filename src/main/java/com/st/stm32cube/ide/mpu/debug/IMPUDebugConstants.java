/*
 * Holds one constant, the default LoadImageMode, as an interface field, which is implicitly
 * public, static and final.
 */
package com.st.stm32cube.ide.mpu.debug;

import com.st.stm32cube.ide.mpu.debug.ui.LoadImageMode;

public interface IMPUDebugConstants {

  /**
   * Load image mode of a configuration that does not debug a Cortex-A core
   */
  LoadImageMode DEFAULT_LOAD_IMAGE_MODE = LoadImageMode.Production;
}
