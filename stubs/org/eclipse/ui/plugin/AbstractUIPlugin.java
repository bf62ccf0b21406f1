// Stand-in for the Eclipse IDE's AbstractUIPlugin (org.eclipse.ui.plugin): its log writes to standard error.
package org.eclipse.ui.plugin;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.Bundle;

public abstract class AbstractUIPlugin {

  private final ILog log = new ILog() {

    @Override
    public void log(IStatus status) {
      System.err.println(status);
      if (status.getException() != null) {
        status.getException().printStackTrace();
      }
    }

    @Override
    public Bundle getBundle() {
      return null;
    }

    // Listeners are ignored here; the platform log would tell them of each status.
    @Override
    public void addLogListener(ILogListener listener) {
    }

    @Override
    public void removeLogListener(ILogListener listener) {
    }
  };

  public ILog getLog() {
    return log;
  }
}
