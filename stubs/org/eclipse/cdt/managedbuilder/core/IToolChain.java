// Stand-in for CDT's tool-chain (org.eclipse.cdt.managedbuilder.core).
package org.eclipse.cdt.managedbuilder.core;

public interface IToolChain {

  IOption getOptionBySuperClassId(String id);
}
