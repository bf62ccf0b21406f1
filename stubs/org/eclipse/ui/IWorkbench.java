// Stand-in for the Eclipse IDE's workbench (org.eclipse.ui), which needs a running IDE.
package org.eclipse.ui;

import org.eclipse.swt.widgets.Display;

public interface IWorkbench {

  <T> T getService(Class<T> api);

  Display getDisplay();

  ISharedImages getSharedImages();

  IWorkbenchWindow getActiveWorkbenchWindow();
}
