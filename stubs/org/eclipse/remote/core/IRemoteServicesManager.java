// Stand-in for Eclipse Remote's services manager (org.eclipse.remote.core).
package org.eclipse.remote.core;

public interface IRemoteServicesManager {

  IRemoteConnectionType getConnectionType(String id);
}
