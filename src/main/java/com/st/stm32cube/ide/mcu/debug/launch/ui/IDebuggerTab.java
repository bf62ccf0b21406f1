/*
 * Declares the callbacks an element uses on its host tab: asking the host to revalidate and
 * refresh, and reaching the host's shell and launch dialog.
 */
package com.st.stm32cube.ide.mcu.debug.launch.ui;

import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * The debugger tab hosting the debug configuration elements
 */
public interface IDebuggerTab {

  void updateLaunchConfigurationDialog();

  Shell getShell();

  ILaunchConfigurationDialog getLaunchConfigurationDialog();
}
