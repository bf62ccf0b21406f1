// Stand-in for CDT's C project (org.eclipse.cdt.core.model).
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IProject;

public interface ICProject {

  IProject getProject();
}
