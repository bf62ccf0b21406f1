// Stand-in for the IDE's target status service: the board is the file named by the system property
// mpu.target, whose content is the board's inet address (missing or empty file: no board).
package com.st.stm32cube.ide.mpu.ide.services;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class MPUTargetService implements IMPUTargetService {

  private final List<IMPUTargetServiceListener> listeners = new CopyOnWriteArrayList<>();
  private Timer timer;
  private volatile String address;

  @Override
  public void addListener(IMPUTargetServiceListener listener) {
    listeners.add(listener);
  }

  @Override
  public void removeListener(IMPUTargetServiceListener listener) {
    listeners.remove(listener);
  }

  @Override
  public String getConnectedTargetAddress() {
    return address;
  }

  @Override
  public synchronized void requestTargetStatusWidgetStart() {
    if (timer == null) {
      timer = new Timer("MPU target status", true); //$NON-NLS-1$
      timer.schedule(new TimerTask() {
        @Override
        public void run() {
          readBoard();
        }
      }, 0, 1000);
    }
  }

  @Override
  public void requestSyncTargetStatusWidgetStart() {
    readBoard();
    requestTargetStatusWidgetStart();
  }

  private void readBoard() {
    String read = ""; //$NON-NLS-1$
    try {
      read = Files.readString(Path.of(System.getProperty("mpu.target", ""))).trim(); //$NON-NLS-1$ //$NON-NLS-2$
    }
    catch (IOException e) {
      // No board
    }
    synchronized (this) {
      if (Objects.equals(read, address)) {
        return;
      }
      address = read;
    }
    // Told outside the lock: a listener may wait for the UI thread, which may be starting this service.
    for (IMPUTargetServiceListener listener : listeners) {
      listener.newTargetAddr(read);
    }
  }
}
