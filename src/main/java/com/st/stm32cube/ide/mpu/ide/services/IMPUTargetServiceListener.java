/*
 * Receives board changes from IMPUTargetService: address, serial port, state and serial lock
 * changes.
 */
package com.st.stm32cube.ide.mpu.ide.services;

/**
 * Told of the changes of the connected board
 */
public interface IMPUTargetServiceListener {

  void newTargetAddr(String addr);

  void newTargetSerialPort(String port);

  void newTargetState(int state);

  void serialLocked();

  void serialUnocked();
}
