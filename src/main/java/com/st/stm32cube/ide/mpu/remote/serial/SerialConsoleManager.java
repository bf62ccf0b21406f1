/*
 * Static helpers answer questions about serial ports. They report the serial connections the
 * remote services manager holds, the ports jSerialComm finds right now, whether a connection's
 * port is among those ports, and which open consoles name a given port. Every call queries afresh,
 * and nothing is kept between calls.
 */
package com.st.stm32cube.ide.mpu.remote.serial;

import com.fazecast.jSerialComm.SerialPort;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.remote.core.IRemoteConnection;
import org.eclipse.remote.core.IRemoteServicesManager;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;

/**
 * Serial connections, serial ports and the consoles open on them
 */
public class SerialConsoleManager {

  /**
   * Connection type under which serial connections are registered; it is the same id the example
   * and the test use when they add connections.
   */
  private static final String SERIAL_CONNECTION_TYPE = "org.eclipse.remote.serial.core.connectionType"; //$NON-NLS-1$

  private SerialConsoleManager() {
  }

  /**
   * @return the configured serial connections
   */
  public static IRemoteConnection[] getSerialConnections() {
    IRemoteServicesManager manager = PlatformUI.getWorkbench().getService(IRemoteServicesManager.class);
    return manager.getConnectionType(SERIAL_CONNECTION_TYPE).getConnections().toArray(new IRemoteConnection[0]);
  }

  /**
   * @return the system paths of the serial ports present, e.g. "/dev/ttyUSB0"
   */
  public static String[] getSerialPorts() {
    return Arrays.stream(SerialPort.getCommPorts()).map(SerialPort::getSystemPortPath).toArray(String[]::new);
  }

  /**
   * @return whether the port of the connection is present
   */
  public static boolean isValidConnection(IRemoteConnection connection) throws IOException {
    // Compares the connection's serial.portName attribute with the system paths present right now,
    // by exact string equality.
    return Arrays.asList(getSerialPorts()).contains(connection.getAttribute("serial.portName")); //$NON-NLS-1$
  }

  /**
   * @return the consoles open on the port; a serial console's name holds its port
   */
  public static List<IConsole> getConnectedSerialConsoles(String portName) {
    List<IConsole> consoles = new ArrayList<>();
    for (IConsole console : ConsolePlugin.getDefault().getConsoleManager().getConsoles()) {
      // Matches on a substring of the console name, so a console named "Serial /dev/ttyUSB0" is
      // found for port "/dev/ttyUSB0". When nothing matches, the list is empty.
      if (console.getName().contains(portName)) {
        consoles.add(console);
      }
    }
    return consoles;
  }
}
