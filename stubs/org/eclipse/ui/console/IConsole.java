// Stand-in for the Eclipse IDE's console (org.eclipse.ui.console).
package org.eclipse.ui.console;

public interface IConsole {

  String getName();
}
