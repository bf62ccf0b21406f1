// Stand-in for Eclipse's launch configuration tab (org.eclipse.debug.ui).
package org.eclipse.debug.ui;

public interface ILaunchConfigurationTab {
}
