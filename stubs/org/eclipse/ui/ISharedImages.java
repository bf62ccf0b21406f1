// Stand-in for the Eclipse IDE's shared images (org.eclipse.ui).
package org.eclipse.ui;

import org.eclipse.swt.graphics.Image;

public interface ISharedImages {

  String IMG_TOOL_PASTE = "IMG_TOOL_PASTE"; //$NON-NLS-1$

  Image getImage(String symbolicName);
}
