/*
 * Builds and drives the load-image section of a debug launch dialog, where two radio buttons pick
 * loading through a serial device (Engineering) or through the Linux core (Production), and a
 * connection group holds a serial port combo and an inet address field used in Production mode.
 * initializeFrom reads launch attributes into these widgets and pushes init commands, stop-at and
 * exception options into the dialog's IMxUStartupTab; performApply and setDefaults write
 * attributes back. isValid keeps the result in errorMessage, which getErrorMessage exposes, and
 * listeners and timers call updateLaunchConfigurationDialog whenever that result may have changed.
 * Two timers run off the UI thread: a one-shot debounce after each address edit, and a two-second
 * poll of reachability and serial validity while the element is visible. When the project's core
 * is a Cortex-A7 or A35, Engineering mode is forced and the Linux core option is disabled.
 */
package com.st.stm32cube.ide.mpu.debug.ui;

import com.st.stm32cube.common.ecosystemintegration.core.CpuCoreEnum;
import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.ui.utils.RadioButtonGroup;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.debug.launch.ui.IDebuggerTab;
import com.st.stm32cube.ide.mcu.debug.launch.ui.IGenericDebugConfigElement;
import com.st.stm32cube.ide.mcu.debug.launch.ui.IMxUStartupTab;
import com.st.stm32cube.ide.mcu.productdb.core.Core;
import com.st.stm32cube.ide.mpu.debug.IMPUDebugConstants;
import com.st.stm32cube.ide.mpu.debug.MPUDebugPlugin;
import com.st.stm32cube.ide.mpu.debug.launching.MPUPreLaunch;
import com.st.stm32cube.ide.mpu.ide.services.IMPUTargetService;
import com.st.stm32cube.ide.mpu.ide.services.IMPUTargetServiceListener;
import com.st.stm32cube.ide.mpu.remote.serial.SerialConsoleManager;
import com.st.stm32cube.ide.mpu.remote.ssh.utils.RemoteUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.remote.core.IRemoteConnection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.navigator.CommonNavigator;

/**
 * Acts as both a dialog element and a target service listener; createControl registers the
 * listener and dispose removes it, so each instance that has built controls must be disposed.
 */
@SuppressWarnings("restriction")
public class MPUDebuggerTabElem implements IGenericDebugConfigElement, IMPUTargetServiceListener {

  /**
   * Key of the connection attribute that holds the port name; it links defined serial connections
   * to raw port names in the combo and in the launch configuration.
   */
  private static final String SERIAL_ATTR = "serial.portName"; //$NON-NLS-1$
  /**
   * Set by createControl and dereferenced by every startup-tab helper and by getShell, so
   * createControl must run before initializeFrom, isValid or any of those helpers.
   */
  private IDebuggerTab page;
  private Button loadImageThruSerialDeviceBtn;
  private Button loadImageThruLinuxCoreBtn;

  private Button editConnectionButton;
  private Button copyInetButton;
  /**
   * Engineering-mode stop-at value read from the configuration; null tells loadImageChanged to
   * fall back to true, and initializeFrom resets it to null when Production is loaded.
   */
  private Boolean setStopAtEM;
  private Boolean HaltOnException;
  private Boolean ExceptionOnDivBy0;
  private Boolean ExceptionOnUnaligned;
  /**
   * Set by isValid when the selected connection points at an unavailable device;
   * updateWidgetsState turns it into the visibility of the Edit... button.
   */
  private boolean showEditButton = false;

  /**
   * Created with the instance and cancelled in dispose; once cancelled, scheduling another
   * debounce on it throws IllegalStateException.
   */
  private Timer delayedCheckTimer = new Timer();
  /**
   * Used with matches(), so the whole text must be four dot-separated groups of one to three
   * digits; three groups, extra text or a host name do not match.
   */
  private Pattern ipPattern = Pattern.compile("[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}"); //$NON-NLS-1$

  private Group connectionGroup;
  private Combo cmbConnection;
  private Text inetAddrText;
  /**
   * Pending debounce task; each keystroke cancels it and schedules a fresh one.
   */
  private TimerTask delayedCheckTask;
  /**
   * Connection mapped to the combo's current text through setData, or null when the text is a raw
   * port name or free text.
   */
  private IRemoteConnection connectionSelected;

  /**
   * Periodic poll task and its timer, both created by createDelayedLongTask and cancelled in
   * dispose.
   */
  private TimerTask longTask;
  private Timer longTaskTimer;

  /**
   * Last trimmed address taken from the field; written on the UI thread and read by the poll on
   * its timer thread.
   */
  private String currentAddr;
  private RemoteUtil remoteUtils = new RemoteUtil();
  private String errorMessage;
  private String warningMessage;

  /**
   * Toggled by setVisible; the poll does nothing while it is false and re-checks it before posting
   * an update.
   */
  private boolean visible = false;
  /**
   * Recomputed by retrieveCortexFamily at the start of initializeFrom and setDefaults; when true,
   * every mode query answers Engineering.
   */
  private boolean isCortexADebug = false;

  /**
   * Unregisters from the target service so callbacks stop reaching disposed widgets, and stops the
   * periodic poll and both timers' threads.
   */
  public void dispose() {
    IMPUTargetService service = PlatformUI.getWorkbench().getService(IMPUTargetService.class);
    if (service != null) {
      service.removeListener(this);
    }
    if (longTask != null) {
      longTask.cancel();
    }
    // This timer always exists, so it is cancelled unconditionally, while the poll timer only
    // exists once createControl has run.
    delayedCheckTimer.cancel();
    if (longTaskTimer != null) {
      longTaskTimer.cancel();
    }
  }

  @Override
  /**
   * return the supported status of a launch config
   */
  public boolean isLaunchConfigurationSupported(ILaunchConfiguration configuration) {
    // Delegates entirely to the static check in MPUPreLaunch and uses no state of this element.
    return MPUPreLaunch.isLaunchConfigurationSupportedStatic(configuration);
  }

  /**
   * Create the UI element for the load image tab
   *
   * @param parent     direct parent composite
   * @param dialogPage launch dialog
   *
   * @return top level widget
   */
  public Control createControl(Composite parent, IDebuggerTab dialogPage) {
    this.page = dialogPage;
    Group loadImageGroup = new Group(parent, SWT.NONE);
    loadImageGroup.setText(UiMessages.Debugger_loadImage_Grp_Text);
    loadImageGroup.setLayout(new GridLayout(2, false));
    loadImageGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 4, 1));

    loadImageThruSerialDeviceBtn = new Button(loadImageGroup, SWT.RADIO);
    loadImageThruSerialDeviceBtn.setText(UiMessages.Debugger_loadImage_SerialDevice_Btn_Text);

    loadImageThruLinuxCoreBtn = new Button(loadImageGroup, SWT.RADIO);
    loadImageThruLinuxCoreBtn.setText(UiMessages.Debugger_loadImage_LinuxCore_Btn_Text);

    // On each radio change the mode is taken from the serial button, the startup tab's init
    // commands are overwritten with that mode's defaults, stop-at and widgets are refreshed, and
    // the dialog is asked to revalidate; switching modes therefore discards edited init commands.
    RadioButtonGroup buttonGroup = new RadioButtonGroup() {
      @Override
      public void doOnSelectionUpdate() {
        setLoadImageMode(loadImageThruSerialDeviceBtn.getSelection() ? LoadImageMode.Engineering : LoadImageMode.Production);
        setInitCommands(getLoadImageMode().getDefaultInitCommands());
        loadImageChanged();
        updateLaunchConfigurationDialog();
      }
    };
    buttonGroup.addToGroup(loadImageThruLinuxCoreBtn);
    buttonGroup.addToGroup(loadImageThruSerialDeviceBtn);

    connectionGroup = new Group(loadImageGroup, SWT.NONE);
    connectionGroup.setText("Connection");
    // The connection group spans both columns of the two-column load-image group, below the radio
    // buttons.
    GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
    connectionGroup.setLayoutData(gridData);
    // Create a 6 column layout.
    GridLayout gridLayout = new GridLayout(6, false);
    gridLayout.marginBottom = 5;
    // Six columns place the six children in one row: serial label, combo, Edit..., address label,
    // address field and paste button.
    connectionGroup.setLayout(gridLayout);

    Label serialLabel = new Label(connectionGroup, SWT.NONE);
    serialLabel.setText("Serial Port:");

    cmbConnection = new Combo(connectionGroup, SWT.BORDER);
    gridData = new GridData();
    gridData.widthHint = 200;
    cmbConnection.setLayoutData(gridData);

    editConnectionButton = new Button(connectionGroup, SWT.PUSH);
    editConnectionButton.setText("Edit...");
    gridData = new GridData(SWT.LEFT, SWT.FILL, false, false);
    // Excluded from layout so the button takes no cell until updateWidgetsState clears the flag.
    gridData.exclude = true;
    editConnectionButton.setLayoutData(gridData);

    Label inetAddrLabel = new Label(connectionGroup, SWT.NONE);
    inetAddrLabel.setText("Inet Address:");
    gridData = new GridData(SWT.RIGHT, SWT.CENTER, true, false);
    inetAddrLabel.setLayoutData(gridData);

    inetAddrText = new Text(connectionGroup, SWT.BORDER);
    gridData = new GridData();
    gridData.widthHint = 200;
    inetAddrText.setLayoutData(gridData);

    copyInetButton = new Button(connectionGroup, SWT.PUSH);
    copyInetButton.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_PASTE));
    copyInetButton.setToolTipText("Fill with discovered inet address");

    // initialize user interface contents.
    boolean ProductionModeAvailable = !Platform.getOS().equals(Platform.OS_WIN32);

    // Production mode is not offered on Windows, so there the Linux core button is disabled and
    // Engineering is selected.
    loadImageThruLinuxCoreBtn.setEnabled(ProductionModeAvailable);
    if (!ProductionModeAvailable) {
      setLoadImageMode(LoadImageMode.Engineering);
    }
    // Defined connections come first, each shown as "name (port)" and mapped to its connection
    // object; ports already covered by a connection are dropped from the raw list. Example: ports
    // COM3 and COM4 with a connection "board" on COM3 give the items "board (COM3)" and "COM4".
    cmbConnection.removeAll();
    IRemoteConnection[] serialConnections = SerialConsoleManager.getSerialConnections();
    List<String> serialPorts = new ArrayList<>(Arrays.asList(SerialConsoleManager.getSerialPorts()));
    if (serialConnections.length > 0) {
      for (IRemoteConnection serialConn : serialConnections) {
        String portName = serialConn.getAttribute(SERIAL_ATTR);
        String formatedName = String.format("%s (%s)", serialConn.getName(), portName);
        cmbConnection.add(formatedName);
        cmbConnection.setData(formatedName, serialConn);
        // List.remove(Object) drops the first equal port name, so a port named by a connection is
        // not listed a second time.
        serialPorts.remove(portName);
      }
    }
    for (String port : serialPorts) {
      cmbConnection.add(port);
    }

    // The button's data holds a Boolean meaning "may be enabled"; updateWidgetsState casts and
    // combines it with the group state, so setData must always accompany setEnabled and must be
    // set before updateWidgetsState first runs.
    copyInetButton.setEnabled(false);
    copyInetButton.setData(false);

    // The poll starts here, before any configuration is loaded, and keeps running until dispose.
    createDelayedLongTask();

    // add listeners
    cmbConnection.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // getData is keyed by the displayed label, so picking a raw port name yields null and
        // clears the connection.
        connectionSelected = (IRemoteConnection) cmbConnection.getData(cmbConnection.getText());
        updateLaunchConfigurationDialog();
      }
    });

    inetAddrText.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        // Each edit restarts a 700 ms delay, so validation and the paste-button check run once
        // typing pauses.
        delayedCheck(700);
      }
    });

    editConnectionButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // make sure this is never called outside UI thread..
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
          @SuppressWarnings("synthetic-access")
          @Override
          public void run() {
            // show connection view and select connection
            CommonNavigator connectionView = (CommonNavigator) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                .getActivePage().findView("org.eclipse.remote.ui.view.connections"); //$NON-NLS-1$
            // The connections view may not be open in the active page; then only the property
            // dialog is shown.
            if (connectionView != null) {
              connectionView.selectReveal(new StructuredSelection(connectionSelected));
            }

            // show connection properties
            PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(getShell(), connectionSelected,
                "org.eclipse.remote.serial.ui.targetPropertyPage", //$NON-NLS-1$
                new String[] { "org.eclipse.remote.serial.ui.targetPropertyPage" }, Collections.EMPTY_MAP, 0); //$NON-NLS-1$

            dialog.open();
            // The dialog may have renamed the connection or changed its port, so the combo labels
            // and data keys are rebuilt afterwards.
            refreshComboItems();
          }
        });
      }
    });

    copyInetButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Setting the text fires the modify listener, which schedules the debounced validation and
        // paste-button check.
        IMPUTargetService service = PlatformUI.getWorkbench().getService(IMPUTargetService.class);
        if (service != null) {
          String serviceAddr = service.getConnectedTargetAddress();
          if (serviceAddr != null && !serviceAddr.isEmpty()) {
            inetAddrText.setText(serviceAddr);
          }
        }
      }
    });

    // Registration comes after all widgets exist because newTargetAddr reads the address field and
    // the paste button.
    IMPUTargetService service = PlatformUI.getWorkbench().getService(IMPUTargetService.class);
    if (service != null) {
      service.addListener(this);
    }

    page.updateLaunchConfigurationDialog();
    return loadImageGroup;
  }

  /**
   * Update the widgets after a change of the load image mode
   */
  public void loadImageChanged() {

    boolean loadImageEnabled = isLoadImage();

    loadImageThruSerialDeviceBtn.setEnabled(loadImageEnabled);

    // For Cortex-A debugging the Linux core button is always disabled, whatever the load-image
    // state.
    if (isCortexADebug()) {
      loadImageThruLinuxCoreBtn.setEnabled(false);
    }

    else {
      loadImageThruLinuxCoreBtn.setEnabled(loadImageEnabled);
    }

    if (loadImageEnabled) {
      boolean loadThruSerial = getLoadImageMode().isLoadImageThruSerialDevice();
      setStopAtEnabled(loadThruSerial);
      // Stop-at is turned on only for a mode that requires a default stop; then the stored
      // Engineering value wins if present, else true. Example: Engineering with setStopAtEM null
      // gives true, with a stored false gives false; a mode without that requirement gives false.
      setStopAt(getLoadImageMode().isDefaultStopAtRequired() ? (setStopAtEM != null ? setStopAtEM : true) : false);
    }

    updateWidgetsState();
  }

  /**
   * return the load image mode selected in the GUI
   */
  public LoadImageMode getLoadImageMode() {
    // Cortex-A ignores the radio buttons and always reports Engineering.
    if (isCortexADebug()) {
      return LoadImageMode.Engineering;
    }
    return loadImageThruSerialDeviceBtn.getSelection() ? LoadImageMode.Engineering : LoadImageMode.Production;
  }

  private void setLoadImageMode(LoadImageMode loadImageMode) {
    // Does nothing before createControl builds the buttons; otherwise the two selections stay
    // exclusive, with any non-Production mode selecting the serial button.
    if (loadImageThruSerialDeviceBtn != null && loadImageThruLinuxCoreBtn != null) {
      loadImageThruSerialDeviceBtn.setSelection(!LoadImageMode.Production.equals(loadImageMode));
      loadImageThruLinuxCoreBtn.setSelection(LoadImageMode.Production.equals(loadImageMode));
    }
  }

  private void delayedCheck(int delay) {
    // Cancelling the old task means only the last of several quick edits triggers a check.
    if (delayedCheckTask != null) {
      delayedCheckTask.cancel();
    }
    delayedCheckTask = new TimerTask() {

      @SuppressWarnings("synthetic-access")
      @Override
      public void run() {
        // syncExec runs the check on the UI thread and holds the timer thread until it finishes,
        // so checks never overlap.
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {

          @Override
          public void run() {
            // this may be triggered multiple times, so stop if the controls are disposed
            if (!connectionGroup.isDisposed()) {
              // text modification, validation required
              updateLaunchConfigurationDialog();
              IMPUTargetService service = PlatformUI.getWorkbench().getService(IMPUTargetService.class);
              if (service != null) {
                String serviceAddr = service.getConnectedTargetAddress();
                currentAddr = inetAddrText.getText().trim();
                // The paste button is offered whenever the field differs from the service's
                // address; a null service address differs from any text, which also enables it.
                if (!currentAddr.equals(serviceAddr)) {
                  copyInetButton.setEnabled(true);
                  copyInetButton.setData(true);
                }
                else {
                  copyInetButton.setEnabled(false);
                  copyInetButton.setData(false);
                }
              }
            }
          }
        });
        delayedCheckTask = null;
      }
    };
    // purge drops cancelled tasks from the timer queue so rapid typing does not pile them up.
    delayedCheckTimer.purge();
    delayedCheckTimer.schedule(delayedCheckTask, delay);
  }

  private void refreshComboItems() {
    ArrayList<String> portNames = new ArrayList<>();
    // Each connection item is relabelled from its current name and port, and its data key moves
    // from the old label to the new one; setText leaves the combo showing the last connection item
    // processed.
    for (int i = 0; i < cmbConnection.getItemCount(); i++) {
      IRemoteConnection connection = (IRemoteConnection) cmbConnection.getData(cmbConnection.getItem(i));
      if (connection != null) {
        String portName = connection.getAttribute(SERIAL_ATTR);
        portNames.add(portName);
        String formatedName = String.format("%s (%s)", connection.getName(), portName);
        cmbConnection.setData(cmbConnection.getItem(i), null);
        cmbConnection.setItem(i, formatedName);
        cmbConnection.setText(formatedName);
        cmbConnection.setData(formatedName, connection);
      }
    }
    // getItems returns a copy, so removing while looping is allowed; raw port items whose port now
    // belongs to a connection are dropped.
    for (String item : cmbConnection.getItems()) {
      if (cmbConnection.getData(item) == null && portNames.contains(item)) {
        cmbConnection.remove(item);
      }
    }
  }

  /**
   * Initialize the UI content from the lauchConfiguration
   *
   * @param configuration ref launch config
   */
  public void initializeFrom(ILaunchConfiguration configuration) {

    try {

      IMPUTargetService service = PlatformUI.getWorkbench().getService(IMPUTargetService.class);
      if (service != null) {
        // Asks the target service to start its status widget before the fields are filled.
        service.requestTargetStatusWidgetStart();
      }
      // Must run before the mode decisions below, which all depend on the Cortex family.
      retrieveCortexFamily(configuration);

      // Cortex-A gives Engineering; otherwise the stored boolean picks Engineering for true and
      // Production for false, and a missing attribute falls back to the default mode's flag.
      setLoadImageMode(isCortexADebug() ? LoadImageMode.Engineering
          : configuration.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.loadImageThruSerialDevice", //$NON-NLS-1$
              IMPUDebugConstants.DEFAULT_LOAD_IMAGE_MODE.isLoadImageThruSerialDevice()) ? LoadImageMode.Engineering
              : LoadImageMode.Production);

      // Cortex-A disables and clears the divide-by-zero, halt-on-exception and unaligned-access
      // options in the startup tab.
      if (isCortexADebug()) {

        setExceptionOnDivBy0Enabled(false);
        ExceptionOnDivBy0 = false;
        setExceptionOnDivBy0(ExceptionOnDivBy0);

        setHaltOnExceptionEnabled(false);
        HaltOnException = false;
        setHaltOnException(HaltOnException);

        setExceptionOnUnalignedEnabled(false);
        ExceptionOnUnaligned = false;
        setExceptionOnUnaligned(ExceptionOnUnaligned);
      }

      // Applied before the connection and stop-at values are read, so the stop-at it sets is
      // overwritten just below.
      loadImageChanged();
      // Missing attributes are read as empty strings, which setSelectedConnection treats as "no
      // stored port" or a non-matching name.
      setSelectedConnection(
          configuration.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.serialDeviceLoader", ""), //$NON-NLS-1$ //$NON-NLS-2$
          configuration.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.connectionSelected", ""), //$NON-NLS-1$ //$NON-NLS-2$
          configuration.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.inetAddrLoader", "")); //$NON-NLS-1$ //$NON-NLS-2$

      // Production restores stored init commands with Production defaults and clears setStopAtEM,
      // so a later switch to Engineering starts from a stop-at of true.
      if (LoadImageMode.Production.equals(getLoadImageMode())) {
        setStopAtEnabled(LoadImageMode.Production.isLoadImageThruSerialDevice());
        setInitCommands(configuration.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.initCommands", //$NON-NLS-1$
            LoadImageMode.Production.getDefaultInitCommands()));
        // restore default
        setStopAtEM = null;
        setStopAt(getLoadImageMode().isDefaultStopAtRequired());
      }
      else {
        // also initialize init commands and stop at of Engineering mode
        setStopAtEnabled(LoadImageMode.Engineering.isLoadImageThruSerialDevice());
        setInitCommands(configuration.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.initCommands", //$NON-NLS-1$
            LoadImageMode.Engineering.getDefaultInitCommands()));

        // The stored stop-at is kept in setStopAtEM for later mode switches; for Cortex-A the
        // shown value ignores it and uses the Engineering default.
        setStopAtEM = configuration.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.setStopAt", //$NON-NLS-1$
            getLoadImageMode().isDefaultStopAtRequired());
        setStopAt(isCortexADebug() ? LoadImageMode.Engineering.isDefaultStopAtRequired() : setStopAtEM);
      }

    }
    catch (CoreException coreException) {
      // A CoreException from any attribute read skips the remaining steps and is only logged.
      MPUDebugPlugin.getDefault().getLog().log(coreException.getStatus());
    }
  }

  private void retrieveCortexFamily(ILaunchConfiguration configuration) {
    // Reset first so an early return or any exception leaves the flag false.
    isCortexADebug = false;
    try {
      String buildConfId = configuration.getAttribute("org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_ID_ATTR", ""); //$NON-NLS-1$ //$NON-NLS-2$

      // Without a build configuration id the core cannot be looked up, so the element behaves as
      // non-Cortex-A.
      if (buildConfId == null || buildConfId.isEmpty()) {
        return;
      }

      // Any failure along this lookup chain, including a null project or build info, ends in the
      // catch below with the flag still false.
      IProject proj = CDebugUtils.getCProject(configuration).getProject();
      IConfiguration config = ManagedBuildManager.getBuildInfo(proj).getManagedProject().getConfiguration(buildConfId);
      Core core = BuildSetupUtilities.getCore(config);
      if (core != null) {
        CpuCoreEnum cpuCore = core.getCpuCore();
        if (cpuCore != null) {
          // Only Cortex-A7 and Cortex-A35 set the flag; every other core leaves it false.
          switch (cpuCore) {
            case Cortex_A7:
              isCortexADebug = true;
              break;
            case Cortex_A35:
              isCortexADebug = true;
              break;
            case Cortex_M4:
              isCortexADebug = false;
              break;
            default:
              break;
          }
        }
      }
    }
    catch (Exception e) {
      MCULoggerPlugin.logException("com.st.stm32cube.ide.mpu.debug", e); //$NON-NLS-1$
    }
  }

  /**
   * Set init commands
   *
   * @param commands to be set
   */
  private void setInitCommands(String commands) {
    // Only the first IMxUStartupTab among the dialog's tabs receives the value; with no such tab
    // the call has no effect. The setters below follow the same pattern.
    for (ILaunchConfigurationTab tab : page.getLaunchConfigurationDialog().getTabs()) {
      if (tab instanceof IMxUStartupTab) {
        ((IMxUStartupTab) tab).setInitCommands(commands);
        break;
      }
    }
  }

  private boolean isLoadImage() {
    return true;
  }

  private boolean isCortexADebug() {
    return isCortexADebug;
  }

  private void setStopAt(Boolean stopAt) {
    for (ILaunchConfigurationTab tab : page.getLaunchConfigurationDialog().getTabs()) {
      if (tab instanceof IMxUStartupTab) {
        ((IMxUStartupTab) tab).setStopAt(stopAt);
        break;
      }
    }
  }

  private void setStopAtEnabled(boolean enabled) {
    for (ILaunchConfigurationTab tab : page.getLaunchConfigurationDialog().getTabs()) {
      if (tab instanceof IMxUStartupTab) {
        ((IMxUStartupTab) tab).setStopAtEnabled(enabled);
        break;
      }
    }
  }

  private void setExceptionOnDivBy0Enabled(boolean enabled) {
    for (ILaunchConfigurationTab tab : page.getLaunchConfigurationDialog().getTabs()) {
      if (tab instanceof IMxUStartupTab) {
        ((IMxUStartupTab) tab).setExceptionOnDivBy0Enabled(enabled);
        break;
      }
    }
  }

  private void setExceptionOnDivBy0(boolean enabled) {
    for (ILaunchConfigurationTab tab : page.getLaunchConfigurationDialog().getTabs()) {
      if (tab instanceof IMxUStartupTab) {
        ((IMxUStartupTab) tab).setExceptionOnDivBy0(enabled);
        break;
      }
    }
  }

  private void setExceptionOnUnalignedEnabled(boolean enabled) {
    for (ILaunchConfigurationTab tab : page.getLaunchConfigurationDialog().getTabs()) {
      if (tab instanceof IMxUStartupTab) {
        ((IMxUStartupTab) tab).setExceptionOnUnalignedEnabled(enabled);
        break;
      }
    }
  }

  private void setExceptionOnUnaligned(boolean enabled) {
    for (ILaunchConfigurationTab tab : page.getLaunchConfigurationDialog().getTabs()) {
      if (tab instanceof IMxUStartupTab) {
        ((IMxUStartupTab) tab).setExceptionOnUnaligned(enabled);
        break;
      }
    }
  }

  private void setHaltOnExceptionEnabled(boolean enabled) {
    for (ILaunchConfigurationTab tab : page.getLaunchConfigurationDialog().getTabs()) {
      if (tab instanceof IMxUStartupTab) {
        ((IMxUStartupTab) tab).setHaltOnExceptionEnabled(enabled);
        break;
      }
    }
  }

  private void setHaltOnException(boolean enabled) {
    for (ILaunchConfigurationTab tab : page.getLaunchConfigurationDialog().getTabs()) {
      if (tab instanceof IMxUStartupTab) {
        ((IMxUStartupTab) tab).setHaltOnException(enabled);
        break;
      }
    }
  }

  private void setSelectedConnection(String serialPort, String connectionName, String inetAddr) {
    // Setting the text fires the modify listener, so loading a configuration also schedules a
    // debounced check.
    if (inetAddr != null) {
      inetAddrText.setText(inetAddr);
      currentAddr = inetAddr;
    }
    if (serialPort != null && !serialPort.isEmpty()) {
      // Remembers the last connection item whose port matches, used when no exact name match is
      // selected.
      int greatestCommonIdx = -1;
      for (int i = 0; i < cmbConnection.getItemCount(); i++) {
        String name = cmbConnection.getItem(i);
        IRemoteConnection serialCon = (IRemoteConnection) cmbConnection.getData(name);
        if (serialCon != null) {
          if (serialPort.equals(serialCon.getAttribute(SERIAL_ATTR))) {
            greatestCommonIdx = i;
            // Example: port COM3 with items "a (COM3)" and "b (COM3)" and name "b" selects "b
            // (COM3)"; with an empty name neither matches here and the fallback below selects "b
            // (COM3)".
            if (connectionName == null || connectionName.equals(serialCon.getName())) {
              cmbConnection.select(i);
            }
          }
        }
        else if (serialPort.equals(name)) {
          cmbConnection.select(i);
        }
      }
      // The fallback only applies when nothing was selected by an exact match.
      if (greatestCommonIdx >= 0 && cmbConnection.getSelectionIndex() < 0) {
        cmbConnection.select(greatestCommonIdx);
      }
      // The connection is derived from the shown label, so a raw port selection leaves it null.
      connectionSelected = (IRemoteConnection) cmbConnection.getData(cmbConnection.getText());
      updateLaunchConfigurationDialog();
      return;
    }
    // With no stored port, each connection item is selected in turn, leaving the last one
    // selected; a combo without connection items keeps its state, and no dialog update is
    // requested on this path.
    for (int i = 0; i < cmbConnection.getItemCount(); i++) {
      String name = cmbConnection.getItem(i);
      IRemoteConnection serialCon = (IRemoteConnection) cmbConnection.getData(name);
      if (serialCon != null) {
        cmbConnection.select(i);
        connectionSelected = (IRemoteConnection) cmbConnection.getData(cmbConnection.getText());
      }
    }
  }

  /**
   * Apply configuration from the GUI
   *
   * @param configuration workking copy of the launch config
   */
  public void performApply(ILaunchConfigurationWorkingCopy configuration) {
    // Null values from the getters leave the attribute undefined, so initializeFrom later reads it
    // as an empty string.
    configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.loadImageThruSerialDevice", //$NON-NLS-1$
        getLoadImageMode().isLoadImageThruSerialDevice());
    configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.serialDeviceLoader", getSelectedSerialPortname()); //$NON-NLS-1$
    configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.connectionSelected", getSelectedConnectionName()); //$NON-NLS-1$
    configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.inetAddrLoader", getSelectedInetAddr()); //$NON-NLS-1$
  }

  /**
   * A defined connection's port wins; otherwise the combo text is returned unless it looks like a
   * dotted address, in which case the result is null.
   */
  public String getSelectedSerialPortname() {
    if (getSelectedConnection() != null) {
      return getSelectedConnection().getAttribute(SERIAL_ATTR);
    }
    if (!ipPattern.matcher(cmbConnection.getText()).matches()) {
      return cmbConnection.getText();
    }
    return null;
  }

  public String getSelectedConnectionName() {
    if (getSelectedConnection() != null) {
      return getSelectedConnection().getName();
    }
    return null;
  }

  public String getSelectedInetAddr() {
    // Only text matching the address pattern after trimming is returned; anything else gives null.
    if (ipPattern.matcher(inetAddrText.getText().trim()).matches()) {
      return inetAddrText.getText();
    }
    return null;
  }

  public IRemoteConnection getSelectedConnection() {
    return connectionSelected;
  }

  /**
   * check if the current configuration is valid according to the GUI elements
   *
   * @param launchConfig source launch config
   *
   * @return the overall validity for all MPU launch tab
   */
  public boolean isValid(ILaunchConfiguration launchConfig) {
    // the old error message must be cleared
    showEditButton = false;
    setErrorMessage(null);
    setWarningMessage(null);

    // Connection and address checks apply only in Production mode; in Engineering mode the element
    // reports no error.
    if (!getLoadImageMode().isLoadImageThruSerialDevice() && isLoadImage()) {
      try {
        // With no connection, empty text is an error, and so is text that is not among the ports
        // present now.
        if (connectionSelected == null) {
          if (cmbConnection.getText().isEmpty()) {
            setErrorMessage("Please select a valid serial device or inet address");
          }
          else if (!Arrays.asList(SerialConsoleManager.getSerialPorts()).contains(cmbConnection.getText())) {
            setErrorMessage("The serial device '" + cmbConnection.getText() + "' is not available.");
          }
        }
        else if (!SerialConsoleManager.isValidConnection(connectionSelected)) {
          setErrorMessage("The selected connection is associated with an unavailable device (" //$NON-NLS-1$
              + connectionSelected.getAttribute(SERIAL_ATTR) + ").");
          showEditButton = true;
        }
      }
      catch (IOException e) {
        MCULoggerPlugin.logException("com.st.stm32cube.ide.mpu.debug", e); //$NON-NLS-1$
      }
      // The address check runs last and setErrorMessage replaces any earlier message, so an
      // address error hides a serial error.
      String inetAddr = inetAddrText.getText().trim();
      currentAddr = inetAddr;
      if (ipPattern.matcher(inetAddr).matches()) {
        // Reachability comes from the cached check, so repeated validation does not probe the
        // target each time.
        if (!remoteUtils.isReachableCached(inetAddr)) {
          setErrorMessage("The inet address '" + inetAddr + "' is not reachable."); //$NON-NLS-1$ //$NON-NLS-2$
        }
      }
      else {
        setErrorMessage("Please enter a valid inet address."); //$NON-NLS-1$
      }
    }
    updateWidgetsState();
    // The element is valid only while no non-empty error message is stored.
    if (getErrorMessage() != null && !getErrorMessage().isEmpty()) {
      return false;
    }
    return true;
  }

  private void createDelayedLongTask() {
    // The poll timer is created once and reused; an earlier task is cancelled before a new one is
    // scheduled.
    if (longTaskTimer == null) {
      longTaskTimer = new Timer();
    }
    if (longTask != null) {
      longTask.cancel();
    }
    longTask = new TimerTask() {
      @SuppressWarnings("synthetic-access")
      @Override
      public void run() {
        if (!visible) {
          return;
        }

        // Runs on the timer thread and reads fields written on the UI thread.
        boolean reach = remoteUtils.isReachableCached(currentAddr);
        boolean validSerial = true;
        try {
          if (connectionSelected != null) {
            validSerial = SerialConsoleManager.isValidConnection(connectionSelected);
          }
        }
        catch (IOException e) {
          // Do nothing
        }

        // An update is requested only when the probe disagrees with the stored result: everything
        // fine but an error still stored, or a device or address problem with no error stored.
        // Example: the target becomes unreachable while errorMessage is null, so the dialog
        // revalidates and shows the reachability error.
        if (validSerial && reach && getErrorMessage() != null || (!validSerial || !reach) && getErrorMessage() == null) {
          // asyncExec keeps the timer thread from waiting on the UI thread; visibility is checked
          // again when the runnable executes.
          PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

            @SuppressWarnings("synthetic-access")
            @Override
            public void run() {
              if (visible) {
                updateLaunchConfigurationDialog();
              }
            }
          });
        }
      }
    };
    // First run after 100 ms, then every 2000 ms.
    longTaskTimer.scheduleAtFixedRate(longTask, 100, 2000);
  }

  private void updateWidgetsState() {
    if (editConnectionButton != null && !editConnectionButton.isDisposed()) {
      ((GridData) editConnectionButton.getLayoutData()).exclude = !getLoadImageMode().isLoadImageThruSerialDevice()
          && !showEditButton;
      editConnectionButton.setVisible(showEditButton);
      // update and redraw repaint the group at once so the change in the button's visibility is
      // shown.
      editConnectionButton.getParent().update();
      editConnectionButton.getParent().redraw();
    }
    // Enable/disable controls...
    boolean enabled = !getLoadImageMode().isLoadImageThruSerialDevice() && isLoadImage();
    // All connection controls are enabled only in Production mode; the paste button also needs its
    // stored Boolean flag.
    for (Control c : connectionGroup.getChildren()) {
      if (c == copyInetButton) {
        c.setEnabled(enabled && (boolean) copyInetButton.getData());
      }
      else {
        c.setEnabled(enabled);
      }
    }
    connectionGroup.setEnabled(enabled);
  }

  /**
   * set the default for the GUI widgets
   *
   * @param configuration working copy launch config
   */
  public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
    // The family must be known before the default mode is chosen below.
    retrieveCortexFamily(configuration);
    configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.loadImageThruSerialDevice", //$NON-NLS-1$
        (isCortexADebug() ? LoadImageMode.Engineering : IMPUDebugConstants.DEFAULT_LOAD_IMAGE_MODE)
            .isLoadImageThruSerialDevice());
    // The first listed port becomes the default serial device; with no ports an empty string is
    // stored.
    String[] serial = SerialConsoleManager.getSerialPorts();
    if (serial != null && serial.length > 0) {
      configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.serialDeviceLoader", serial[0]); //$NON-NLS-1$
    }
    else {
      configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.serialDeviceLoader", ""); //$NON-NLS-1$ //$NON-NLS-2$
    }
    configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.connectionSelected", ""); //$NON-NLS-1$ //$NON-NLS-2$

    // Close the serial consoles of the default port and wait for the port to be released.
    int targetStatusWakeUpTime = 0;
    // Consoles on the default port are closed and the calling thread then sleeps one second so the
    // port can be released.
    try {
      String serialDevicePortName = configuration.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.serialDeviceLoader", ""); //$NON-NLS-1$ //$NON-NLS-2$
      if (Arrays.asList(SerialConsoleManager.getSerialPorts()).contains(serialDevicePortName)) {
        ConsolePlugin plugin = ConsolePlugin.getDefault();
        IConsoleManager conMan = plugin.getConsoleManager();
        List<IConsole> serialConsoles = SerialConsoleManager.getConnectedSerialConsoles(serialDevicePortName);
        conMan.removeConsoles(serialConsoles.toArray(new IConsole[serialConsoles.size()]));
        try {
          Thread.sleep(1000);
        }
        catch (InterruptedException ee) {
          MCULoggerPlugin.logException("com.st.stm32cube.ide.mpu.debug", ee); //$NON-NLS-1$
        }
      }
    }
    catch (CoreException e1) {
      MCULoggerPlugin.logException("com.st.stm32cube.ide.mpu.debug", e1); //$NON-NLS-1$
    }

    // A fixed address is used unless the service, after a synchronous status request, reports a
    // non-empty connected address.
    IMPUTargetService service = PlatformUI.getWorkbench().getService(IMPUTargetService.class);
    String addr = "192.168.7.1"; //$NON-NLS-1$
    if (service != null) {
      service.requestSyncTargetStatusWidgetStart();
      String serviceAddr = service.getConnectedTargetAddress();
      if (serviceAddr != null && !serviceAddr.isEmpty()) {
        addr = serviceAddr;
      }
    }
    configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.inetAddrLoader", addr); //$NON-NLS-1$
    configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.stopAt", "main"); //$NON-NLS-1$ //$NON-NLS-2$

    // Uses the same mode choice as the attribute written above, so stop-at and init commands match
    // the stored mode.
    if (LoadImageMode.Production.equals(isCortexADebug() ? LoadImageMode.Engineering : IMPUDebugConstants.DEFAULT_LOAD_IMAGE_MODE)) {
      configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.setStopAt", LoadImageMode.Production.isDefaultStopAtRequired()); //$NON-NLS-1$
      configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.initCommands", LoadImageMode.Production.getDefaultInitCommands()); //$NON-NLS-1$
    }
    else {
      configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.setStopAt", LoadImageMode.Engineering.isDefaultStopAtRequired()); //$NON-NLS-1$
      configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.initCommands", LoadImageMode.Engineering.getDefaultInitCommands()); //$NON-NLS-1$
    }

    if (isCortexADebug()) {
      // Live expressions are turned off in the configuration for Cortex-A targets.
      configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.enable_live_expr", false); //$NON-NLS-1$
    }
  }

  /**
   * Callback when the Inet Address has changed.
   *
   * @param addr Address
   */
  @Override
  public void newTargetAddr(String addr) {
    // Called by the target service; the UI work is moved to the UI thread with syncExec, and
    // nothing happens once the field is disposed.
    if (!inetAddrText.isDisposed()) {
      PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
        @SuppressWarnings("synthetic-access")
        @Override
        public void run() {
          if (addr != null && !addr.isEmpty()) {
            // This local shadows the field, which stays unchanged here.
            String currentAddr = inetAddrText.getText().trim();
            // An address equal to the field's text changes nothing and requests no dialog update.
            if (!currentAddr.isEmpty() && currentAddr.equals(addr)) {
              return;
            }
            // A field still holding the fixed default address is replaced without asking; any
            // other text prompts the user first.
            boolean doIt = currentAddr.equals("192.168.7.1"); //$NON-NLS-1$
            if (!doIt) {
              doIt = MessageDialog.openQuestion(getShell(), "New target address detected...", //$NON-NLS-1$
                  "New address detected on plugged target: " + addr + "\nWould you like to update the configuration?"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            if (doIt) {
              inetAddrText.setText(addr);
            }
            else {
              // When the user declines, the paste button stays available so the detected address
              // can be copied in later.
              copyInetButton.setEnabled(true);
              copyInetButton.setData(true);
            }
          }
          else {
            // A null or empty address from the service disables the paste button.
            copyInetButton.setEnabled(false);
            copyInetButton.setData(false);
          }
          updateLaunchConfigurationDialog();
        }
      });
    }
  }

  /**
   * Serial port, state and lock notifications are ignored; only address changes affect this
   * element.
   */
  @Override
  public void newTargetSerialPort(String port) {
    // Do nothing
  }

  @Override
  public void newTargetState(int state) {
    // Do nothing
  }

  @Override
  public void serialLocked() {
    // Do nothing
  }

  @Override
  public void serialUnocked() {
    // Do nothing
  }

  private void setErrorMessage(String msg) {
    errorMessage = msg;
  }

  private void setWarningMessage(String msg) {
    warningMessage = msg;
  }

  /**
   * Holds the message from the most recent isValid call.
   */
  public String getErrorMessage() {
    return errorMessage;
  }

  public String getWarningMessage() {
    return warningMessage;
  }

  private void updateLaunchConfigurationDialog() {
    page.updateLaunchConfigurationDialog();
  }

  private Shell getShell() {
    return page.getShell();
  }

  /**
   * Only gates the poll; the debounce and listener callbacks run regardless.
   */
  public void setVisible(boolean b) {
    visible = b;
  }
}
