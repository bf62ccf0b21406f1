// Stand-in for the Eclipse IDE's common navigator view (org.eclipse.ui.navigator); no view is open here.
package org.eclipse.ui.navigator;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewPart;

public abstract class CommonNavigator implements IViewPart {

  public abstract void selectReveal(ISelection selection);
}
