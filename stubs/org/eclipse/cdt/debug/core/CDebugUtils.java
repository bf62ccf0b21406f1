// Stand-in for CDT's CDebugUtils (org.eclipse.cdt.debug.core): a project exists when it has build info.
package org.eclipse.cdt.debug.core;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

public final class CDebugUtils {

  private CDebugUtils() {
  }

  public static ICProject getCProject(ILaunchConfiguration configuration) throws CoreException {
    String name = configuration.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", ""); //$NON-NLS-1$ //$NON-NLS-2$
    IProject project = () -> name;
    return ManagedBuildManager.getBuildInfo(project) == null ? null : () -> project;
  }
}
