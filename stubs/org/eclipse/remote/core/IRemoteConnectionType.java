// Stand-in for Eclipse Remote's connection type (org.eclipse.remote.core).
package org.eclipse.remote.core;

import java.util.List;

public interface IRemoteConnectionType {

  List<IRemoteConnection> getConnections();
}
