/*
 * Keeps the most recently constructed activator in a static field, so getDefault returns null
 * until some instance exists. The example and the test construct one before anything asks for it.
 */
package com.st.stm32cube.ide.mpu.debug;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The activator of the MPU debug plug-in
 */
public class MPUDebugPlugin extends AbstractUIPlugin {

  public static final String PLUGIN_ID = "com.st.stm32cube.ide.mpu.debug"; //$NON-NLS-1$

  private static MPUDebugPlugin plugin;

  /**
   * Created once by the framework that loads the plug-in
   */
  public MPUDebugPlugin() {
    plugin = this;
  }

  /**
   * @return the shared instance
   */
  public static MPUDebugPlugin getDefault() {
    return plugin;
  }
}
