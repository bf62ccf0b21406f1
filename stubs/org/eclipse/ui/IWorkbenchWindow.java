// Stand-in for the Eclipse IDE's workbench window (org.eclipse.ui).
package org.eclipse.ui;

public interface IWorkbenchWindow {

  IWorkbenchPage getActivePage();
}
