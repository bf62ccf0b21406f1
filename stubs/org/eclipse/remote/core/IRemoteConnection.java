// Stand-in for Eclipse Remote's connection (org.eclipse.remote.core).
package org.eclipse.remote.core;

public interface IRemoteConnection {

  String getName();

  String getAttribute(String key);
}
