// Stand-in for CDT's managed project (org.eclipse.cdt.managedbuilder.core).
package org.eclipse.cdt.managedbuilder.core;

public interface IManagedProject {

  IConfiguration getConfiguration(String id);
}
