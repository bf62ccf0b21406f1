/*
 * Lists the CPU cores that BuildSetupUtilities.getCore can recognize by name.
 */
package com.st.stm32cube.common.ecosystemintegration.core;

/**
 * CPU cores a device may have
 */
public enum CpuCoreEnum {
  Cortex_A7, Cortex_A35, Cortex_M4
}
