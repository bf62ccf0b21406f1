/*
 * Lets the debugger element set the Startup tab's init commands and check boxes. Each option has
 * one call for its value and a separate call for whether it is enabled.
 */
package com.st.stm32cube.ide.mcu.debug.launch.ui;

/**
 * The Startup tab of the debug launch dialog
 */
public interface IMxUStartupTab {

  void setInitCommands(String commands);

  void setStopAt(boolean stopAt);

  void setStopAtEnabled(boolean enabled);

  void setExceptionOnDivBy0Enabled(boolean enabled);

  void setExceptionOnDivBy0(boolean value);

  void setExceptionOnUnalignedEnabled(boolean enabled);

  void setExceptionOnUnaligned(boolean value);

  void setHaltOnExceptionEnabled(boolean enabled);

  void setHaltOnException(boolean value);
}
