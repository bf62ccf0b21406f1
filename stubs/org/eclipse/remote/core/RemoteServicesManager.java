// Stand-in for Eclipse Remote's services manager (org.eclipse.remote.core): connections in memory, declared by the host.
package org.eclipse.remote.core;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteServicesManager implements IRemoteServicesManager {

  private final Map<String, List<IRemoteConnection>> connections = new ConcurrentHashMap<>();

  @Override
  public IRemoteConnectionType getConnectionType(String id) {
    return () -> List.copyOf(connections.getOrDefault(id, List.of()));
  }

  /**
   * Declared by the host: a connection of the type
   */
  public void addConnection(String typeId, IRemoteConnection connection) {
    connections.computeIfAbsent(typeId, t -> new CopyOnWriteArrayList<>()).add(connection);
  }
}
