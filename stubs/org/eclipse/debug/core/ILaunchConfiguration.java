// Stand-in for Eclipse's launch configuration (org.eclipse.debug.core), whose launch manager needs a running IDE.
package org.eclipse.debug.core;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;

public interface ILaunchConfiguration {

  String getAttribute(String attributeName, String defaultValue) throws CoreException;

  boolean getAttribute(String attributeName, boolean defaultValue) throws CoreException;

  Map<String, Object> getAttributes() throws CoreException;
}
