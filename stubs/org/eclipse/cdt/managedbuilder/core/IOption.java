// Stand-in for CDT's build option (org.eclipse.cdt.managedbuilder.core).
package org.eclipse.cdt.managedbuilder.core;

public interface IOption {

  Object getValue();
}
