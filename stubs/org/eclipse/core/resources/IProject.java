// Stand-in for Eclipse's workspace project (org.eclipse.core.resources), whose workspace needs a running IDE.
package org.eclipse.core.resources;

public interface IProject {

  String getName();
}
