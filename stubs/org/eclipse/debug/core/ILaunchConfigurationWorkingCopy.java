// Stand-in for Eclipse's launch configuration working copy (org.eclipse.debug.core).
package org.eclipse.debug.core;

public interface ILaunchConfigurationWorkingCopy extends ILaunchConfiguration {

  void setAttribute(String attributeName, String value);

  void setAttribute(String attributeName, boolean value);
}
