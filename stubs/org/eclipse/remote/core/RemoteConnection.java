// Stand-in for Eclipse Remote's connection (org.eclipse.remote.core): a name and attributes in memory.
package org.eclipse.remote.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RemoteConnection implements IRemoteConnection {

  private volatile String name;
  private final Map<String, String> attributes = new ConcurrentHashMap<>();

  public RemoteConnection(String name, String key, String value) {
    this.name = name;
    attributes.put(key, value);
  }

  @Override
  public String getName() {
    return name;
  }

  /**
   * Renames at once; Eclipse Remote needs a saved working copy.
   */
  public void setName(String name) {
    this.name = name;
  }

  @Override
  public String getAttribute(String key) {
    return attributes.get(key);
  }

  public void setAttribute(String key, String value) {
    attributes.put(key, value);
  }
}
