// Stand-in for the Eclipse IDE's PreferencesUtil (org.eclipse.ui.dialogs): a JFace dialog holding the one property page known here.
package org.eclipse.ui.dialogs;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.remote.core.RemoteConnection;
import org.eclipse.remote.serial.ui.SerialConnectionPropertyPage;
import org.eclipse.swt.widgets.Shell;

public final class PreferencesUtil {

  private PreferencesUtil() {
  }

  public static PreferenceDialog createPropertyDialogOn(Shell shell, Object element, String propertyPageId,
      String[] displayedIds, Object data, int options) {
    // displayedIds and data are ignored here; the workbench shows only displayedIds pages and
    // applies data.
    if (!SerialConnectionPropertyPage.ID.equals(propertyPageId)) {
      return null;
    }
    PreferenceManager manager = new PreferenceManager();
    manager.addToRoot(new PreferenceNode(propertyPageId, new SerialConnectionPropertyPage((RemoteConnection) element)));
    return new PreferenceDialog(shell, manager);
  }
}
