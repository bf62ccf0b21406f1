/*
 * Supplies the debugger's image-loading UI labels as static strings, which Eclipse NLS fills from
 * a resource bundle when the class loads.
 */
package com.st.stm32cube.ide.mpu.debug.ui;

import org.eclipse.osgi.util.NLS;

public class UiMessages extends NLS {
	public static String Debugger_loadImage_SerialDevice_Btn_Text;
	public static String Debugger_loadImage_LinuxCore_Btn_Text;
	public static String Debugger_loadImage_Grp_Text;

	static {
		// The bundle base name is this class's qualified name, and each field receives the value
		// of the key with the same name.
		NLS.initializeMessages(UiMessages.class.getCanonicalName(), UiMessages.class);
	}

	private UiMessages() {
	}
}
