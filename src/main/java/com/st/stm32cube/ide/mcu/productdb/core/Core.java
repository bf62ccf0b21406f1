/*
 * Wraps one CpuCoreEnum value; BuildSetupUtilities.getCore creates a new instance on every call.
 */
package com.st.stm32cube.ide.mcu.productdb.core;

import com.st.stm32cube.common.ecosystemintegration.core.CpuCoreEnum;

/**
 * A core of a device
 */
public class Core {

  private final CpuCoreEnum cpuCore;

  public Core(CpuCoreEnum cpuCore) {
    this.cpuCore = cpuCore;
  }

  /**
   * @return the CPU of this core
   */
  public CpuCoreEnum getCpuCore() {
    return cpuCore;
  }
}
