// Stand-in for the Eclipse IDE's console manager (org.eclipse.ui.console).
package org.eclipse.ui.console;

public interface IConsoleManager {

  IConsole[] getConsoles();

  void addConsoles(IConsole[] consoles);

  void removeConsoles(IConsole[] consoles);
}
