/*
 * Decides whether a launch configuration targets a core this plug-in debugs. It reads the build
 * configuration id and the C project from the launch configuration, then looks up the build
 * configuration through managed build info. It then asks BuildSetupUtilities.getCore for that
 * configuration's core. A failure at any step gives false rather than an exception.
 */
package com.st.stm32cube.ide.mpu.debug.launching;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mpu.debug.MPUDebugPlugin;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

public class MPUPreLaunch {

  private MPUPreLaunch() {
  }

  /**
   * @param configuration launch configuration
   *
   * @return true when the configuration's build configuration builds for an MPU core
   */
  public static boolean isLaunchConfigurationSupportedStatic(ILaunchConfiguration configuration) {
    try {
      // The "" default makes a missing attribute take the empty-id branch below.
      String buildConfId = configuration.getAttribute("org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_ID_ATTR", ""); //$NON-NLS-1$ //$NON-NLS-2$
      ICProject project = CDebugUtils.getCProject(configuration);
      if (buildConfId.isEmpty() || project == null) {
        return false;
      }
      IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project.getProject());
      // A project without managed build info yields no configuration, and an unknown id also gives
      // null; both cases end as false.
      IConfiguration config = info == null ? null : info.getManagedProject().getConfiguration(buildConfId);
      // getCore knows only the cores of CpuCoreEnum, each an MPU core.
      return config != null && BuildSetupUtilities.getCore(config) != null;
    }
    catch (CoreException e) {
      // A CoreException from reading the configuration is logged and answered as unsupported
      // instead of reaching the dialog.
      MCULoggerPlugin.logException(MPUDebugPlugin.PLUGIN_ID, e);
      return false;
    }
  }
}
