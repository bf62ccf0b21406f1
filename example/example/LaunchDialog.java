// The host's part, played by a short example: a debug launch dialog whose Debugger tab holds
// MPUDebuggerTabElem, beside a Startup tab. Options: core=Cortex-A7 (the build configuration's core,
// default Cortex-M4), project=NAME (the launch configuration's project, default demo),
// connection=NAME:PORT (a serial connection), console=NAME (an open console), and KEY=VALUE (an
// attribute of the stored configuration, loaded after the defaults).
package example;

import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.debug.launch.ui.IDebuggerTab;
import com.st.stm32cube.ide.mcu.debug.launch.ui.IMxUStartupTab;
import com.st.stm32cube.ide.mpu.debug.MPUDebugPlugin;
import com.st.stm32cube.ide.mpu.debug.ui.MPUDebuggerTabElem;
import com.st.stm32cube.ide.mpu.ide.services.IMPUTargetService;

import java.util.ArrayList;
import java.util.List;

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
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;

public class LaunchDialog implements IDebuggerTab, ILaunchConfigurationDialog, ILaunchConfigurationTab {

  public static final String PROJECT_ATTR = "org.eclipse.cdt.launch.PROJECT_ATTR"; //$NON-NLS-1$
  public static final String BUILD_CONFIG_ATTR = "org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_ID_ATTR"; //$NON-NLS-1$

  public final Shell shell;
  public final MPUDebuggerTabElem element = new MPUDebuggerTabElem();
  public final StartupTab startup;
  public final Label status;
  public final ILaunchConfigurationWorkingCopy configuration;

  public LaunchDialog(Display display, ILaunchConfigurationWorkingCopy configuration) {
    this.configuration = configuration;
    shell = new Shell(display);
    shell.setText("Debug Configurations"); //$NON-NLS-1$
    shell.setLayout(new GridLayout(2, false));
    TabFolder folder = new TabFolder(shell, SWT.NONE);
    folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
    Composite debugger = new Composite(folder, SWT.NONE);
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
    element.createControl(debugger, this);
    shell.addListener(SWT.Dispose, e -> element.dispose());
  }

  /**
   * The dialog's Apply: each tab writes its settings, then the configuration is printed.
   */
  public void apply() {
    element.performApply(configuration);
    startup.performApply(configuration);
    print("applied"); //$NON-NLS-1$
  }

  public void print(String title) {
    try {
      System.out.println(title + ":"); //$NON-NLS-1$
      configuration.getAttributes().forEach((key, value) -> System.out.println("  " + key + " = " + value)); //$NON-NLS-1$ //$NON-NLS-2$
    }
    catch (CoreException e) {
      MPUDebugPlugin.getDefault().getLog().log(e.getStatus());
    }
  }

  @Override
  public void updateLaunchConfigurationDialog() {
    String error = element.isValid(configuration) ? null : element.getErrorMessage();
    String text = error == null ? "Valid" : error; //$NON-NLS-1$
    // Validation may show or hide the element's Edit... button.
    shell.layout(true, true);
    if (!text.equals(status.getText())) {
      status.setText(text);
      System.out.println("status: " + text); //$NON-NLS-1$
    }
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

    private Button check(String text) {
      Button button = new Button(control, SWT.CHECK);
      button.setText(text);
      return button;
    }

    void performApply(ILaunchConfigurationWorkingCopy configuration) {
      configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.initCommands", initCommands.getText()); //$NON-NLS-1$
      configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.setStopAt", stopAt.getSelection()); //$NON-NLS-1$
    }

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

  /**
   * Opens the dialog on a new launch configuration of the project, as the host does: the defaults
   * first, then the stored attributes, then the load.
   */
  public static LaunchDialog load(Display display, String core, String project, List<String[]> stored) {
    ManagedBuildManager.addConfiguration("demo", "demo.debug", BuildSetupUtilities.CORE_OPTION_ID, core); //$NON-NLS-1$ //$NON-NLS-2$
    ILaunchConfigurationWorkingCopy configuration = new LaunchConfigurationWorkingCopy();
    configuration.setAttribute(PROJECT_ATTR, project);
    configuration.setAttribute(BUILD_CONFIG_ATTR, "demo.debug"); //$NON-NLS-1$
    LaunchDialog dialog = new LaunchDialog(display, configuration);
    System.out.println("supported: " + dialog.element.isLaunchConfigurationSupported(configuration)); //$NON-NLS-1$
    dialog.element.setDefaults(configuration);
    dialog.print("defaults"); //$NON-NLS-1$
    for (String[] option : stored) {
      if (option[1].equals("true") || option[1].equals("false")) { //$NON-NLS-1$ //$NON-NLS-2$
        configuration.setAttribute(option[0], Boolean.parseBoolean(option[1]));
      }
      else {
        configuration.setAttribute(option[0], option[1]);
      }
    }
    dialog.element.initializeFrom(configuration);
    dialog.element.setVisible(true);
    return dialog;
  }

  public static void main(String[] args) {
    new MPUDebugPlugin(); // as the framework does when it loads the plug-in
    Display display = Display.getDefault();
    // The IDE's target service watches the board from the IDE's start.
    PlatformUI.getWorkbench().getService(IMPUTargetService.class).requestSyncTargetStatusWidgetStart();
    RemoteServicesManager remote = (RemoteServicesManager) PlatformUI.getWorkbench().getService(IRemoteServicesManager.class);
    String core = "Cortex-M4"; //$NON-NLS-1$
    String project = "demo"; //$NON-NLS-1$
    List<String[]> stored = new ArrayList<>();
    for (String arg : args) {
      String[] option = arg.split("=", 2); //$NON-NLS-1$
      switch (option[0]) {
        case "core": //$NON-NLS-1$
          core = option[1];
          break;
        case "project": //$NON-NLS-1$
          project = option[1];
          break;
        case "connection": //$NON-NLS-1$
          String[] nameAndPort = option[1].split(":", 2); //$NON-NLS-1$
          remote.addConnection("org.eclipse.remote.serial.core.connectionType", //$NON-NLS-1$
              new RemoteConnection(nameAndPort[0], "serial.portName", nameAndPort[1])); //$NON-NLS-1$
          break;
        case "console": //$NON-NLS-1$
          ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { () -> option[1] });
          break;
        default:
          stored.add(option);
      }
    }
    LaunchDialog dialog = load(display, core, project, stored);
    dialog.shell.setSize(900, 450);
    dialog.shell.open();
    while (!dialog.shell.isDisposed()) {
      if (!display.readAndDispatch()) {
        display.sleep();
      }
    }
    display.dispose();
    // The element's timers are not daemons.
    System.exit(0);
  }
}
