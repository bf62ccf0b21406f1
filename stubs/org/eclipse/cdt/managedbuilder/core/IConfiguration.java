// Stand-in for CDT's build configuration (org.eclipse.cdt.managedbuilder.core).
package org.eclipse.cdt.managedbuilder.core;

public interface IConfiguration {

  IToolChain getToolChain();
}
