// Stand-in for Eclipse's launch configuration working copy (org.eclipse.debug.core): attributes in a map.
package org.eclipse.debug.core;

import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class LaunchConfigurationWorkingCopy implements ILaunchConfigurationWorkingCopy {

  private final Map<String, Object> attributes = new TreeMap<>();

  @Override
  public String getAttribute(String attributeName, String defaultValue) throws CoreException {
    return get(attributeName, String.class, defaultValue);
  }

  @Override
  public boolean getAttribute(String attributeName, boolean defaultValue) throws CoreException {
    return get(attributeName, Boolean.class, defaultValue);
  }

  @Override
  public Map<String, Object> getAttributes() {
    return new TreeMap<>(attributes);
  }

  @Override
  public void setAttribute(String attributeName, String value) {
    put(attributeName, value);
  }

  @Override
  public void setAttribute(String attributeName, boolean value) {
    put(attributeName, value);
  }

  private void put(String attributeName, Object value) {
    // As in Eclipse, a null value removes the attribute.
    if (value == null) {
      attributes.remove(attributeName);
    }
    else {
      attributes.put(attributeName, value);
    }
  }

  private <T> T get(String attributeName, Class<T> type, T defaultValue) throws CoreException {
    Object value = attributes.get(attributeName);
    if (value == null) {
      return defaultValue;
    }
    if (!type.isInstance(value)) {
      throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.debug.core", //$NON-NLS-1$
          "Attribute " + attributeName + " is not of type " + type.getName())); //$NON-NLS-1$ //$NON-NLS-2$
    }
    return type.cast(value);
  }
}
