/*
 * Lets callers follow the connected board. They register and unregister listeners, start watching
 * in the background or with one synchronous first read, and can query the current address at any
 * time.
 */
package com.st.stm32cube.ide.mpu.ide.services;

/**
 * The IDE service that watches the connected board
 */
public interface IMPUTargetService {

  void addListener(IMPUTargetServiceListener listener);

  void removeListener(IMPUTargetServiceListener listener);

  /**
   * @return the board's inet address; null or empty when no board is connected
   */
  String getConnectedTargetAddress();

  /**
   * Start watching the board in the background
   */
  void requestTargetStatusWidgetStart();

  /**
   * Start watching the board, reading it once before returning
   */
  void requestSyncTargetStatusWidgetStart();
}
