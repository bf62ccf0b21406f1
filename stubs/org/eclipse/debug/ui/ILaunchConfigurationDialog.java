// Stand-in for Eclipse's launch configuration dialog (org.eclipse.debug.ui).
package org.eclipse.debug.ui;

public interface ILaunchConfigurationDialog {

  ILaunchConfigurationTab[] getTabs();
}
