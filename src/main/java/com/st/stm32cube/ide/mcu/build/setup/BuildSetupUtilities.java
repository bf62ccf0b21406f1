/*
 * Maps a managed-build configuration to a Core. It reads the tool chain's core option and matches
 * the option's text against the CpuCoreEnum names.
 */
package com.st.stm32cube.ide.mcu.build.setup;

import com.st.stm32cube.common.ecosystemintegration.core.CpuCoreEnum;
import com.st.stm32cube.ide.mcu.productdb.core.Core;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;

public class BuildSetupUtilities {

  /**
   * Tool-chain option whose value names the core a build configuration builds for, e.g. "Cortex-A7"
   */
  public static final String CORE_OPTION_ID = "com.st.stm32cube.ide.mcu.option.core"; //$NON-NLS-1$

  private BuildSetupUtilities() {
  }

  /**
   * @param config build configuration
   *
   * @return the core the configuration builds for, or null when its option is missing or names no
   *         known core
   */
  public static Core getCore(IConfiguration config) {
    IOption option = config.getToolChain().getOptionBySuperClassId(CORE_OPTION_ID);
    if (option == null || option.getValue() == null) {
      return null;
    }
    // Hyphens become underscores so that the text can match enum names: "Cortex-A7" becomes
    // "Cortex_A7" and yields Cortex_A7, while "Cortex-M7" matches nothing and falls through to
    // null. The match is case sensitive.
    String coreName = option.getValue().toString().replace('-', '_');
    for (CpuCoreEnum cpuCore : CpuCoreEnum.values()) {
      if (cpuCore.name().equals(coreName)) {
        return new Core(cpuCore);
      }
    }
    return null;
  }
}
