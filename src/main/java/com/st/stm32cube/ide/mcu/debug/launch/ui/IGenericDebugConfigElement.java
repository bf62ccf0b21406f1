/*
 * Declares the element lifecycle a host drives. The example dialog calls
 * isLaunchConfigurationSupported first, then setDefaults, createControl, initializeFrom and
 * setVisible. It calls performApply on Apply and dispose when its shell goes, and it reads
 * getErrorMessage right after isValid.
 */
package com.st.stm32cube.ide.mcu.debug.launch.ui;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * An element of the debugger tab, with the lifecycle of a launch configuration tab
 */
public interface IGenericDebugConfigElement {

  boolean isLaunchConfigurationSupported(ILaunchConfiguration configuration);

  Control createControl(Composite parent, IDebuggerTab dialogPage);

  void initializeFrom(ILaunchConfiguration configuration);

  void performApply(ILaunchConfigurationWorkingCopy configuration);

  void setDefaults(ILaunchConfigurationWorkingCopy configuration);

  boolean isValid(ILaunchConfiguration launchConfig);

  String getErrorMessage();

  String getWarningMessage();

  void setVisible(boolean b);

  void dispose();
}
