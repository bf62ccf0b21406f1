// Stand-in for the Eclipse IDE's console plug-in (org.eclipse.ui.console): the open consoles, a list in memory.
package org.eclipse.ui.console;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ConsolePlugin {

  private static final ConsolePlugin PLUGIN = new ConsolePlugin();

  private final IConsoleManager consoleManager = new IConsoleManager() {

    private final List<IConsole> consoles = new CopyOnWriteArrayList<>();

    @Override
    public IConsole[] getConsoles() {
      return consoles.toArray(new IConsole[0]);
    }

    @Override
    public void addConsoles(IConsole[] added) {
      // A console added twice is listed twice here; the platform's manager skips ones already
      // added.
      consoles.addAll(Arrays.asList(added));
    }

    @Override
    public void removeConsoles(IConsole[] removed) {
      consoles.removeAll(Arrays.asList(removed));
    }
  };

  private ConsolePlugin() {
  }

  public static ConsolePlugin getDefault() {
    return PLUGIN;
  }

  public IConsoleManager getConsoleManager() {
    return consoleManager;
  }
}
