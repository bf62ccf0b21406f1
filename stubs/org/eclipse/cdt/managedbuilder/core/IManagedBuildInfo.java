// Stand-in for CDT's managed build info (org.eclipse.cdt.managedbuilder.core).
package org.eclipse.cdt.managedbuilder.core;

public interface IManagedBuildInfo {

  IManagedProject getManagedProject();
}
