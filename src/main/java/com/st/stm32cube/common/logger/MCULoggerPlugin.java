/*
 * Logs a throwable at SEVERE level through a java.util.logging logger named after the given
 * plug-in id.
 */
package com.st.stm32cube.common.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MCULoggerPlugin {

  private MCULoggerPlugin() {
  }

  /**
   * Log an exception under the plug-in id
   *
   * @param pluginId id of the logging plug-in
   * @param e        exception to log
   */
  public static void logException(String pluginId, Throwable e) {
    // A throwable without a message is logged with the text "null", since String.valueOf turns a
    // null message into that word.
    Logger.getLogger(pluginId).log(Level.SEVERE, String.valueOf(e.getMessage()), e);
  }
}
