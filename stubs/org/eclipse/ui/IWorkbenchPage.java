// Stand-in for the Eclipse IDE's workbench page (org.eclipse.ui).
package org.eclipse.ui;

public interface IWorkbenchPage {

  IViewPart findView(String viewId);
}
