package com.st.stm32cube.ide.mpu.debug.ui;

/**
 * Image loading modes of the debugger
 */
public enum LoadImageMode {
	/**
	 * Engineering sends a reset then a halt, one command per line, and stops at a default
	 * location; Production sends nothing and skips serial device loading.
	 */
	Engineering(true, "monitor reset \nmonitor halt", true), Production(false, "", false);

	/**
	 * Specify if Serial Device image loading needs to be performed
	 */
	private boolean isLoadImageThruSerialDevice;

	/**
	 * Specify default Init command sequence
	 */
	private String defaultInitCommands;

	/**
	 * Specify if a default stop at location is required
	 */
	private boolean isDefaultStopAt;

	LoadImageMode() {
	}

	/**
	 * @param isLoadImageThruSerialDevice
	 *            flag to enable or not serial device image loading
	 */
	LoadImageMode(boolean isLoadImageThruSerialDevice, String initCommands, boolean isDefaultStopAt) {
		this.isLoadImageThruSerialDevice = isLoadImageThruSerialDevice;
		this.defaultInitCommands = initCommands;
		this.isDefaultStopAt = isDefaultStopAt;
	}

	/**
	 * @return the isLoadImageThruSerialDevice
	 */
	public boolean isLoadImageThruSerialDevice() {
		return isLoadImageThruSerialDevice;
	}

	/**
	 * @return the defaultInitCommands
	 */
	public String getDefaultInitCommands() {
		// Never null for the declared constants; Production gives an empty string.
		return defaultInitCommands;
	}

	/**
	 * @return the isDefaultStopAt
	 */
	public boolean isDefaultStopAtRequired() {
		return isDefaultStopAt;
	}
}
