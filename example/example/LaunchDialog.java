// The host's part, played by a short example: a debug launch dialog whose Debugger tab holds
// MPUDebuggerTabElem, beside a Startup tab. Options: --project NAME, --config ID (the launch
// configuration's project and build configuration, default demo and demo.debug), --core CORE (the
// build configuration's core, e.g. Cortex-A7 or Cortex-M4; without it no project is declared) and
// --connection NAME=PORT (a serial connection, repeatable).
package example;

import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.debug.launch.ui.IDebuggerTab;
import com.st.stm32cube.ide.mcu.debug.launch.ui.IGenericDebugConfigElement;
import com.st.stm32cube.ide.mcu.debug.launch.ui.IMxUStartupTab;
import com.st.stm32cube.ide.mpu.debug.MPUDebugPlugin;
import com.st.stm32cube.ide.mpu.debug.ui.MPUDebuggerTabElem;

import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.LaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.remote.core.IRemoteServicesManager;
import org.eclipse.remote.core.RemoteConnection;
import org.eclipse.remote.core.RemoteServicesManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * The launch dialog and its Debugger tab, which holds the element
 */
public class LaunchDialog implements IDebuggerTab, ILaunchConfigurationDialog, ILaunchConfigurationTab {

  /**
   * Launch attribute keys for the project and the build configuration id; the second is the same
   * key MPUPreLaunch reads to find the build configuration.
   */
  private static final String PROJECT_ATTR = "org.eclipse.cdt.launch.PROJECT_ATTR"; //$NON-NLS-1$
  private static final String BUILD_CONFIG_ATTR = "org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_ID_ATTR"; //$NON-NLS-1$

  public final Shell shell;
  /**
   * Created together with the dialog, before any support check; open creates its controls only
   * after the configuration is known to be supported.
   */
  public final IGenericDebugConfigElement element = new MPUDebuggerTabElem();
  /**
   * Parent handed to the element's createControl; it stays empty until open runs.
   */
  public final Composite debugger;
  public final StartupTab startup;
  /**
   * Shows the result of the last validation the element asked for.
   */
  public final Label status;
  /**
   * The single working copy that defaults, loading, Revert and Apply all use.
   */
  public final ILaunchConfigurationWorkingCopy configuration;

  /**
   * Builds only the host's own widgets; the element is reached here only through listeners that
   * call it later.
   */
  private LaunchDialog(Display display, ILaunchConfigurationWorkingCopy configuration) {
    this.configuration = configuration;
    shell = new Shell(display);
    shell.setText("Debug Configurations"); //$NON-NLS-1$
    // Three columns: the tab folder spans all of them, and the row beneath it holds the status
    // label, Apply and Revert in creation order.
    shell.setLayout(new GridLayout(3, false));
    TabFolder folder = new TabFolder(shell, SWT.NONE);
    folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
    debugger = new Composite(folder, SWT.NONE);
    debugger.setLayout(new GridLayout(4, false));
    TabItem debuggerItem = new TabItem(folder, SWT.NONE);
    debuggerItem.setText("Debugger"); //$NON-NLS-1$
    debuggerItem.setControl(debugger);
    startup = new StartupTab(folder);
    TabItem startupItem = new TabItem(folder, SWT.NONE);
    startupItem.setText("Startup"); //$NON-NLS-1$
    startupItem.setControl(startup.control);
    status = new Label(shell, SWT.NONE);
    status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    Button apply = new Button(shell, SWT.PUSH);
    apply.setText("Apply"); //$NON-NLS-1$
    apply.addListener(SWT.Selection, e -> apply());
    Button revert = new Button(shell, SWT.PUSH);
    revert.setText("Revert"); //$NON-NLS-1$
    // Revert reloads from the same working copy, so it brings back whatever that copy holds now,
    // including values an earlier Apply wrote.
    revert.addListener(SWT.Selection, e -> element.initializeFrom(configuration));
    // Disposing the shell, whether by closing it or by calling dispose, always disposes the
    // element as well.
    shell.addListener(SWT.Dispose, e -> element.dispose());
  }

  /**
   * @return a new launch configuration of the project's build configuration
   */
  public static ILaunchConfigurationWorkingCopy configuration(String project, String buildConfig) {
    // A fresh working copy that is not saved anywhere; every call gives a separate one.
    ILaunchConfigurationWorkingCopy configuration = new LaunchConfigurationWorkingCopy();
    configuration.setAttribute(PROJECT_ATTR, project);
    configuration.setAttribute(BUILD_CONFIG_ATTR, buildConfig);
    return configuration;
  }

  /**
   * Opens the dialog on a new configuration in the launch dialog's sequence.
   *
   * @return the dialog, or null when the element does not support the configuration
   */
  public static LaunchDialog open(Display display, ILaunchConfigurationWorkingCopy configuration) {
    LaunchDialog dialog = new LaunchDialog(display, configuration);
    // Checked before any other element call, so an unsupported configuration never gets defaults
    // or controls.
    if (!dialog.element.isLaunchConfigurationSupported(configuration)) {
      // Disposing fires the dispose listener, so element.dispose runs even though createControl
      // never did.
      dialog.shell.dispose();
      return null;
    }
    // Defaults go into the configuration before any control exists, so the attributes read right
    // after open are the defaults.
    dialog.element.setDefaults(configuration);
    // Passing this dialog as the IDebuggerTab lets the element call
    // updateLaunchConfigurationDialog, getShell and getLaunchConfigurationDialog on it.
    dialog.element.createControl(dialog.debugger, dialog);
    // initializeFrom then fills the new controls from those attributes.
    dialog.element.initializeFrom(configuration);
    dialog.element.setVisible(true);
    return dialog;
  }

  /**
   * The dialog's Apply: each tab writes its settings, then every attribute is printed, sorted.
   */
  public void apply() {
    element.performApply(configuration);
    // The Startup tab writes after the element, so for the two keys it writes, its values are the
    // ones kept.
    startup.performApply(configuration);
    try {
      // getAttributes is the call here that may throw CoreException.
      configuration.getAttributes().forEach((key, value) -> System.out.println(key + "=" + value)); //$NON-NLS-1$
    }
    catch (CoreException e) {
      // Needs an MPUDebugPlugin instance, which main creates first; otherwise getDefault returns
      // null.
      MPUDebugPlugin.getDefault().getLog().log(e.getStatus());
    }
  }

  @Override
  public void updateLaunchConfigurationDialog() {
    // isValid runs first so that getErrorMessage gives the reason for this very check.
    status.setText(element.isValid(configuration) ? "No error" : element.getErrorMessage()); //$NON-NLS-1$
    // Validation may show or hide the element's Edit... button.
    shell.layout(true, true);
  }

  @Override
  public Shell getShell() {
    return shell;
  }

  @Override
  public ILaunchConfigurationDialog getLaunchConfigurationDialog() {
    return this;
  }

  @Override
  public ILaunchConfigurationTab[] getTabs() {
    // The dialog itself stands for the Debugger tab, listed next to the Startup tab.
    return new ILaunchConfigurationTab[] { this, startup };
  }

  /**
   * The Startup tab: init commands, stop-at and the exception options
   */
  public static class StartupTab implements ILaunchConfigurationTab, IMxUStartupTab {

    public final Composite control;
    public final Text initCommands;
    public final Button stopAt;
    public final Button exceptionOnDivBy0;
    public final Button exceptionOnUnaligned;
    public final Button haltOnException;

    /**
     * One column: the label, the multi-line commands field that takes the free space, then the
     * four check boxes.
     */
    StartupTab(Composite parent) {
      control = new Composite(parent, SWT.NONE);
      control.setLayout(new GridLayout(1, false));
      new Label(control, SWT.NONE).setText("Initialization commands:"); //$NON-NLS-1$
      initCommands = new Text(control, SWT.BORDER | SWT.MULTI);
      initCommands.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      stopAt = check("Set breakpoint at main"); //$NON-NLS-1$
      exceptionOnDivBy0 = check("Exception on divide by zero"); //$NON-NLS-1$
      exceptionOnUnaligned = check("Exception on unaligned access"); //$NON-NLS-1$
      haltOnException = check("Halt on exception"); //$NON-NLS-1$
    }

    /**
     * Each check box is added to control, so the order of the calls is their order on screen.
     */
    private Button check(String text) {
      Button button = new Button(control, SWT.CHECK);
      button.setText(text);
      return button;
    }

    /**
     * Called by apply after the element has written; it stores the commands text and the stop-at
     * state under the gdbjtag keys the tests read.
     */
    void performApply(ILaunchConfigurationWorkingCopy configuration) {
      configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.initCommands", initCommands.getText()); //$NON-NLS-1$
      configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.setStopAt", stopAt.getSelection()); //$NON-NLS-1$
    }

    /**
     * These setters change the widgets directly; setSelection and setEnabled fire no selection
     * event, so nothing reacts as it would to a user's change.
     */
    @Override
    public void setInitCommands(String commands) {
      initCommands.setText(commands);
    }

    @Override
    public void setStopAt(boolean value) {
      stopAt.setSelection(value);
    }

    @Override
    public void setStopAtEnabled(boolean enabled) {
      stopAt.setEnabled(enabled);
    }

    @Override
    public void setExceptionOnDivBy0Enabled(boolean enabled) {
      exceptionOnDivBy0.setEnabled(enabled);
    }

    @Override
    public void setExceptionOnDivBy0(boolean value) {
      exceptionOnDivBy0.setSelection(value);
    }

    @Override
    public void setExceptionOnUnalignedEnabled(boolean enabled) {
      exceptionOnUnaligned.setEnabled(enabled);
    }

    @Override
    public void setExceptionOnUnaligned(boolean value) {
      exceptionOnUnaligned.setSelection(value);
    }

    @Override
    public void setHaltOnExceptionEnabled(boolean enabled) {
      haltOnException.setEnabled(enabled);
    }

    @Override
    public void setHaltOnException(boolean value) {
      haltOnException.setSelection(value);
    }
  }

  public static void main(String[] args) {
    new MPUDebugPlugin(); // as the framework does when it loads the plug-in
    // Cast to the class so that addConnection can be called.
    RemoteServicesManager remote = (RemoteServicesManager) PlatformUI.getWorkbench().getService(IRemoteServicesManager.class);
    String project = "demo"; //$NON-NLS-1$
    String buildConfig = "demo.debug"; //$NON-NLS-1$
    String core = null;
    // Options come in pairs, and a last option without a value is ignored: "--core Cortex-A7
    // --project" sets only the core.
    for (int i = 0; i + 1 < args.length; i += 2) {
      switch (args[i]) {
        case "--project": //$NON-NLS-1$
          project = args[i + 1];
          break;
        case "--config": //$NON-NLS-1$
          buildConfig = args[i + 1];
          break;
        case "--core": //$NON-NLS-1$
          core = args[i + 1];
          break;
        case "--connection": //$NON-NLS-1$
          // Split at the first '=': "board=/dev/ttyUSB0" gives the name "board" and the port
          // "/dev/ttyUSB0".
          String[] nameAndPort = args[i + 1].split("=", 2); //$NON-NLS-1$
          remote.addConnection("org.eclipse.remote.serial.core.connectionType", //$NON-NLS-1$
              new RemoteConnection(nameAndPort[0], "serial.portName", nameAndPort[1])); //$NON-NLS-1$
          break;
        default:
          System.err.println("Unknown option " + args[i]); //$NON-NLS-1$
          // Exit code 2 marks an unknown option and 1, further down, an unsupported configuration.
          System.exit(2);
      }
    }
    if (core != null) {
      // Gives the build configuration its core option; an undeclared project is expected to be
      // unsupported, as the supportedOnlyForMpuCores test checks.
      ManagedBuildManager.addConfiguration(project, buildConfig, BuildSetupUtilities.CORE_OPTION_ID, core);
    }
    Display display = Display.getDefault();
    LaunchDialog dialog = open(display, configuration(project, buildConfig));
    // Null only when the element refused the configuration, in which case open has already
    // disposed the shell.
    if (dialog == null) {
      System.out.println("The launch configuration is not an MPU debug configuration."); //$NON-NLS-1$
      System.exit(1);
    }
    dialog.shell.setSize(900, 450);
    dialog.shell.open();
    // Runs the SWT event loop until the shell is disposed, then releases the display.
    while (!dialog.shell.isDisposed()) {
      if (!display.readAndDispatch()) {
        display.sleep();
      }
    }
    display.dispose();
  }
}
