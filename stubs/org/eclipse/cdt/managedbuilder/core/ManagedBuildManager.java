// Stand-in for CDT's ManagedBuildManager (org.eclipse.cdt.managedbuilder.core): projects, build configurations and options in memory.
package org.eclipse.cdt.managedbuilder.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;

public final class ManagedBuildManager {

  /**
   * Project name, then build configuration id, then tool-chain option id, to option value
   */
  private static final Map<String, Map<String, Map<String, Object>>> PROJECTS = new ConcurrentHashMap<>();

  private ManagedBuildManager() {
  }

  /**
   * Declared by the host: the project builds the configuration with the option set to the value.
   */
  public static void addConfiguration(String projectName, String configurationId, String optionId, Object value) {
    PROJECTS.computeIfAbsent(projectName, p -> new ConcurrentHashMap<>())
        .computeIfAbsent(configurationId, c -> new ConcurrentHashMap<>()).put(optionId, value);
  }

  /**
   * @return the build info of the project, null when it has none
   */
  public static IManagedBuildInfo getBuildInfo(IProject project) {
    Map<String, Map<String, Object>> configurations = PROJECTS.get(project.getName());
    if (configurations == null) {
      return null;
    }
    return () -> id -> {
      Map<String, Object> options = configurations.get(id);
      return options == null ? null : () -> optionId -> options.containsKey(optionId) ? () -> options.get(optionId) : null;
    };
  }
}
