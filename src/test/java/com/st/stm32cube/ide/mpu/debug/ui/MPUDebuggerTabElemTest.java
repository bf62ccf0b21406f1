/*
 * Drives MPUDebuggerTabElem through the example LaunchDialog and checks its widgets, the Startup
 * tab and the saved attributes. startHost prepares a shared host once. That host has a board file
 * named by the mpu.target property, a target service started synchronously, two socat
 * pseudo-terminal ports, and two serial connections, one of them on an absent port. Each test
 * opens a fresh dialog through open and acts through helpers that find widgets and fire events as
 * a user would. closeDialog then drains pending UI work, disposes the dialog and restores the
 * board address before the next test.
 */
package com.st.stm32cube.ide.mpu.debug.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stm32cube.common.projectcreation.ui.utils.RadioButtonGroup;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mpu.debug.MPUDebugPlugin;
import com.st.stm32cube.ide.mpu.ide.services.IMPUTargetService;
import com.st.stm32cube.ide.mpu.remote.serial.SerialConsoleManager;
import com.st.stm32cube.ide.mpu.remote.ssh.utils.RemoteUtil;

import example.LaunchDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.remote.core.IRemoteServicesManager;
import org.eclipse.remote.core.RemoteConnection;
import org.eclipse.remote.core.RemoteServicesManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Each job of the element, run through the example's dialog as the host runs it. Serial ports are
 * pseudo-terminals that socat links as /dev/ttyUSB9n; the board is a file holding 127.0.0.1.
 */
class MPUDebuggerTabElemTest {

  /**
   * Prefix of the attribute keys that the Startup tab and the element store, as the tests read
   * them.
   */
  private static final String ATTR = "org.eclipse.cdt.debug.gdbjtag.core.";
  private static final String INVALID_ADDRESS = "Please enter a valid inet address.";

  private static Display display;
  private static Path board;
  /**
   * Shared by all tests; closeDialog waits on its address to confirm the board was reset between
   * tests.
   */
  private static IMPUTargetService service;
  /**
   * The socat processes behind the fake ports, destroyed once after all tests.
   */
  private static final List<Process> ports = new ArrayList<>();

  /**
   * Dialog of the running test, disposed by closeDialog.
   */
  private LaunchDialog dialog;

  @BeforeAll
  static void startHost() throws Exception {
    board = Files.createTempFile("board", ".txt");
    Files.writeString(board, "127.0.0.1");
    // The property names the board file the service reads, so a test that writes the file changes
    // the board address the element sees.
    System.setProperty("mpu.target", board.toString());
    new MPUDebugPlugin();
    display = Display.getDefault();
    service = PlatformUI.getWorkbench().getService(IMPUTargetService.class);
    // The synchronous start reads the board once, so the address is already known when the first
    // test opens a dialog.
    service.requestSyncTargetStatusWidgetStart();
    startPort("/dev/ttyUSB90");
    startPort("/dev/ttyUSB91");
    // "board" uses present port 90, while "gone" points at ttyUSB99, which no socat links, so it
    // is a connection whose device is absent.
    connection("board", "/dev/ttyUSB90");
    connection("gone", "/dev/ttyUSB99");
  }

  @AfterAll
  static void stopPorts() {
    ports.forEach(Process::destroy);
  }

  @AfterEach
  void closeDialog() throws IOException {
    // Runs what the timers queued for the dialog before it goes.
    while (display.readAndDispatch()) {
      // next
    }
    if (dialog != null) {
      dialog.shell.dispose();
    }
    // Puts back a board address a test may have changed, and waits until the service reports it so
    // the next test starts from 127.0.0.1.
    Files.writeString(board, "127.0.0.1");
    waitFor(() -> "127.0.0.1".equals(service.getConnectedTargetAddress()));
  }

  private static Process startPort(String link) throws Exception {
    // A link left over from an earlier run would make the port look present before socat starts.
    Files.deleteIfExists(Path.of(link));
    // socat joins two raw pseudo-terminals and names the first by a symbolic link, which
    // jSerialComm then lists as a port.
    Process socat = new ProcessBuilder("socat", "pty,raw,link=" + link, "pty,raw").start();
    ports.add(socat);
    // The assertion message is the link, so a failure names the port that never appeared.
    assertTrue(waitFor(() -> Arrays.asList(SerialConsoleManager.getSerialPorts()).contains(link)), link);
    return socat;
  }

  /**
   * Registers a serial connection with the manager the same way the example's --connection option
   * does.
   */
  private static void connection(String name, String port) {
    ((RemoteServicesManager) PlatformUI.getWorkbench().getService(IRemoteServicesManager.class))
        .addConnection("org.eclipse.remote.serial.core.connectionType", new RemoteConnection(name, "serial.portName", port));
  }

  /**
   * Runs the UI until the condition holds, five seconds at most.
   */
  private static boolean waitFor(BooleanSupplier condition) {
    // Returns true at once when the condition already holds, without dispatching anything.
    long end = System.currentTimeMillis() + 5000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        return false;
      }
      // Pending events are dispatched first and the thread sleeps 10 ms only when none were
      // waiting, so timers and async UI work keep running; after 5000 ms, or on interrupt, the
      // answer is false.
      if (display.readAndDispatch()) {
        continue;
      }
      try {
        Thread.sleep(10);
      }
      catch (InterruptedException e) {
        return false;
      }
    }
    return true;
  }

  /**
   * Opens the dialog on a new configuration of the core; Revert then loads the stored attributes
   * "key=value" (keys under the gdbjtag prefix).
   */
  private LaunchDialog open(String core, String... stored) {
    // The build configuration id is the core name itself, so open("Cortex-M4") declares
    // configuration "Cortex-M4" of project demo with that core option.
    ManagedBuildManager.addConfiguration("demo", core, BuildSetupUtilities.CORE_OPTION_ID, core);
    dialog = LaunchDialog.open(display, LaunchDialog.configuration("demo", core));
    for (String keyValue : stored) {
      // Splitting at the first '=' keeps any later '=' inside the value.
      String[] option = keyValue.split("=", 2);
      // "true" and "false" become boolean attributes and anything else a string: "setStopAt=false"
      // stores Boolean false, and "initCommands=custom" stores the string "custom".
      if (option[1].equals("true") || option[1].equals("false")) {
        dialog.configuration.setAttribute(ATTR + option[0], Boolean.parseBoolean(option[1]));
      }
      else {
        dialog.configuration.setAttribute(ATTR + option[0], option[1]);
      }
    }
    // Revert calls initializeFrom, so the stored attributes replace the defaults open wrote; with
    // nothing stored, the dialog keeps its default state.
    if (stored.length > 0) {
      select(button("Revert"));
    }
    return dialog;
  }

  private MPUDebuggerTabElem element() {
    return (MPUDebuggerTabElem) dialog.element;
  }

  /**
   * Depth-first search in child order that tests a control before its children, returns the first
   * match, and returns null when nothing matches.
   */
  private static <T extends Control> T find(Composite root, Class<T> type, Predicate<T> test) {
    for (Control child : root.getChildren()) {
      if (type.isInstance(child) && test.test(type.cast(child))) {
        return type.cast(child);
      }
      if (child instanceof Composite) {
        T found = find((Composite) child, type, test);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private Button button(String text) {
    // Matches by prefix, so "Load through Linux" finds the button whose text goes on with the
    // mode.
    return find(dialog.shell, Button.class, b -> b.getText().startsWith(text));
  }

  private Button copyButton() {
    return find(dialog.shell, Button.class, b -> "Fill with discovered inet address".equals(b.getToolTipText()));
  }

  private Combo combo() {
    // Takes the first Combo in the shell, which is the serial device selector whose items the
    // tests check.
    return find(dialog.shell, Combo.class, c -> true);
  }

  private Text inet() {
    // The inet field is the only Text inside a Group, while the Startup tab's Text sits in a plain
    // Composite.
    return find(dialog.shell, Text.class, t -> t.getParent() instanceof Group);
  }

  private static void select(Control control) {
    // notifyListeners calls the listeners with a blank event and changes no widget state, so
    // callers set the selection or text first.
    control.notifyListeners(SWT.Selection, new Event());
  }

  /**
   * As a user's click: both radio buttons change, and both get the event.
   */
  private void chooseMode(boolean engineering) {
    Button serial = button("Load through serial device");
    Button linux = button("Load through Linux core");
    // Both states change first; then the button losing selection gets its event before the one
    // gaining it, and RadioButtonGroup reports only on the second. engineering true selects the
    // serial device button.
    serial.setSelection(engineering);
    linux.setSelection(!engineering);
    select(engineering ? linux : serial);
    select(engineering ? serial : linux);
  }

  private void pick(String item) {
    // Combo.select fires no event, so the Selection listener is called by hand.
    combo().select(combo().indexOf(item));
    select(combo());
  }

  /**
   * Once a dialog with the button opens, runs the action on it, then presses the button.
   */
  private static void answer(String buttonText, Consumer<Shell> action) {
    // The timer checks every shell every 100 ms for a button with that text, with '&' mnemonics
    // removed. It has to be queued before the action that opens the dialog, because that action
    // returns only after the dialog closes.
    display.timerExec(100, new Runnable() {
      @Override
      public void run() {
        for (Shell shell : display.getShells()) {
          Button button = find(shell, Button.class, b -> buttonText.equals(b.getText().replace("&", "")));
          if (button != null) {
            action.accept(shell);
            select(button);
            return;
          }
        }
        // Reschedules itself until some dialog shows the button.
        display.timerExec(100, this);
      }
    });
  }

  private Map<String, Object> applied() throws CoreException {
    // Goes through the dialog's Apply, so the element and then the Startup tab write before the
    // attributes are read.
    dialog.apply();
    return dialog.configuration.getAttributes();
  }

  @Test
  void createControlShowsLoadImageGroup() {
    // With nothing stored, the dialog shows what setDefaults and initializeFrom produced.
    open("Cortex-M4");
    assertEquals("Load image", find(dialog.shell, Group.class, g -> true).getText());
    assertEquals("Load through Linux core (Production mode)", button("Load through Linux").getText());
    List<String> items = Arrays.asList(combo().getItems());
    // Connections appear as "name (port)" and free ports appear bare; port 90 is listed only
    // through its connection.
    assertTrue(items.containsAll(List.of("board (/dev/ttyUSB90)", "gone (/dev/ttyUSB99)", "/dev/ttyUSB91")), items::toString);
    assertFalse(items.contains("/dev/ttyUSB90"));
    // Connections come before bare ports.
    assertTrue(items.indexOf("gone (/dev/ttyUSB99)") < items.indexOf("/dev/ttyUSB91"));
    assertFalse(button("Edit...").getVisible());
    // Copying is expected to be offered only once the field differs from the board address, which
    // a fresh dialog's field does not.
    assertFalse(copyButton().getEnabled());
  }

  @Test
  void switchingLoadModeResetsStartupTab() {
    // The stored custom commands are expected to be replaced by each mode's own commands on every
    // switch.
    open("Cortex-M4", "initCommands=custom");
    chooseMode(true);
    assertEquals(LoadImageMode.Engineering, element().getLoadImageMode());
    assertEquals("monitor reset \nmonitor halt", dialog.startup.initCommands.getText());
    assertTrue(dialog.startup.stopAt.getSelection() && dialog.startup.stopAt.getEnabled());
    assertFalse(combo().getEnabled());

    chooseMode(false);
    assertEquals(LoadImageMode.Production, element().getLoadImageMode());
    // Production clears the commands and turns stop-at off and disables it, while the serial
    // selector becomes usable again.
    assertEquals("", dialog.startup.initCommands.getText());
    assertFalse(dialog.startup.stopAt.getSelection() || dialog.startup.stopAt.getEnabled());
    assertTrue(combo().getEnabled());
  }

  @Test
  void engineeringStopAtIsTheStoredOne() {
    // Unlike the previous test, here a stored setStopAt=false must survive a switch to Production
    // and back to Engineering.
    open("Cortex-M4", "loadImageThruSerialDevice=true", "setStopAt=false");
    assertFalse(dialog.startup.stopAt.getSelection());
    chooseMode(false);
    chooseMode(true);
    assertFalse(dialog.startup.stopAt.getSelection());
  }

  @Test
  void pickingAPortReplacesTheLoadedConnection() throws CoreException {
    open("Cortex-M4", "serialDeviceLoader=/dev/ttyUSB90", "connectionSelected=board");
    pick("/dev/ttyUSB91");
    // Picking a bare port drops the loaded connection, so Apply writes only the port and leaves
    // connectionSelected out.
    assertNull(element().getSelectedConnection());
    Map<String, Object> attributes = applied();
    assertEquals("/dev/ttyUSB91", attributes.get(ATTR + "serialDeviceLoader"));
    assertFalse(attributes.containsKey(ATTR + "connectionSelected"));

    // The connection's port is absent, so the status names that device.
    pick("gone (/dev/ttyUSB99)");
    assertEquals("gone", element().getSelectedConnectionName());
    assertEquals("The selected connection is associated with an unavailable device (/dev/ttyUSB99).", dialog.status.getText());
  }

  @Test
  void typedAddressIsCheckedAfterTheLastKey() {
    open("Cortex-M4", "serialDeviceLoader=/dev/ttyUSB91");
    assertEquals("No error", dialog.status.getText());
    // Setting the text does not validate at once; the status keeps the old message until the
    // delayed check runs.
    inet().setText("127.0.0");
    assertEquals("No error", dialog.status.getText());
    // waitFor keeps dispatching events, which lets the delayed check fire within five seconds.
    assertTrue(waitFor(() -> INVALID_ADDRESS.equals(dialog.status.getText())));
    // With a field that differs from the board address, copying becomes available.
    assertTrue(copyButton().getEnabled());

    inet().setText("127.0.0.1");
    assertTrue(waitFor(() -> "No error".equals(dialog.status.getText()) && !copyButton().getEnabled()));
  }

  @Test
  void validationMessages() {
    open("Cortex-M4", "serialDeviceLoader=/dev/ttyUSB91");
    // Each row holds the serial device text, the inet text and the expected error, where null
    // means valid; the rows call isValid directly rather than reading the status label. The last
    // row shows that surrounding spaces are accepted.
    String[][] cases = { { "", "127.0.0.1", "Please select a valid serial device or inet address" },
        { "/dev/ttyUSB77", "127.0.0.1", "The serial device '/dev/ttyUSB77' is not available." },
        { "/dev/ttyUSB91", "1.2.3", INVALID_ADDRESS },
        { "/dev/ttyUSB91", "999.1.1.1", "The inet address '999.1.1.1' is not reachable." },
        { "/dev/ttyUSB91", " 127.0.0.1 ", null } };
    for (String[] c : cases) {
      combo().setText(c[0]);
      inet().setText(c[1]);
      assertEquals(c[2] == null, dialog.element.isValid(dialog.configuration), c[0] + " " + c[1]);
      assertEquals(c[2], dialog.element.getErrorMessage());
    }
    // A connection whose device is absent fails validation and shows Edit... so that it can be
    // repaired.
    pick("gone (/dev/ttyUSB99)");
    assertFalse(dialog.element.isValid(dialog.configuration));
    assertTrue(button("Edit...").getVisible());

    // In Engineering mode the inet address is not checked, and Edit... hides again.
    chooseMode(true);
    inet().setText("1.2.3");
    assertTrue(dialog.element.isValid(dialog.configuration));
    assertFalse(button("Edit...").getVisible());
  }

  @Test
  void editConnectionShowsItsNewName() {
    open("Cortex-M4", "serialDeviceLoader=/dev/ttyUSB99", "connectionSelected=gone");
    // The action renames the connection by retyping the field that holds "gone" before Apply and
    // Close is pressed.
    answer("Apply and Close", shell -> find(shell, Text.class, t -> "gone".equals(t.getText())).setText("lost"));
    select(button("Edit..."));
    // The items are read before the name is set back to "gone" below, so the later tests still
    // find that connection.
    List<String> items = Arrays.asList(combo().getItems());
    ((RemoteConnection) element().getSelectedConnection()).setName("gone");
    assertTrue(items.contains("lost (/dev/ttyUSB99)") && !items.contains("gone (/dev/ttyUSB99)"), items::toString);
  }

  @Test
  void copyButtonTakesTheBoardAddress() {
    open("Cortex-M4");
    // A field differing from the board address enables copying, and pressing copy writes the
    // service's address into the field.
    inet().setText("999.0.0.9");
    select(copyButton());
    assertEquals("127.0.0.1", inet().getText());
  }

  @Test
  void loadingACortexAConfiguration() {
    // Cortex-A is expected to force loading through the serial device even though the stored mode
    // says otherwise.
    open("Cortex-A7", "loadImageThruSerialDevice=false", "initCommands=custom", "setStopAt=false");
    // Exception options set on the Startup tab before initializeFrom must be cleared and disabled
    // by it.
    dialog.startup.setExceptionOnDivBy0(true);
    dialog.startup.setHaltOnException(true);
    dialog.element.initializeFrom(dialog.configuration);
    assertTrue(button("Load through serial device").getSelection());
    assertFalse(button("Load through Linux core").getEnabled());
    for (Button option : List.of(dialog.startup.exceptionOnDivBy0, dialog.startup.exceptionOnUnaligned, dialog.startup.haltOnException)) {
      assertFalse(option.getSelection() || option.getEnabled());
    }
    assertEquals("custom", dialog.startup.initCommands.getText());
    // Stop-at ends up checked although setStopAt=false was stored.
    assertTrue(dialog.startup.stopAt.getSelection());
  }

  @Test
  void applySavesTheLoadedSettings() throws CoreException {
    open("Cortex-M4", "serialDeviceLoader=/dev/ttyUSB90", "connectionSelected=board", "inetAddrLoader=999.0.0.2",
        "initCommands=custom");
    assertEquals("board (/dev/ttyUSB90)", combo().getText());
    assertEquals("custom", dialog.startup.initCommands.getText());
    Map<String, Object> attributes = applied();
    assertEquals(false, attributes.get(ATTR + "loadImageThruSerialDevice"));
    assertEquals("/dev/ttyUSB90", attributes.get(ATTR + "serialDeviceLoader"));
    assertEquals("board", attributes.get(ATTR + "connectionSelected"));
    assertEquals("999.0.0.2", attributes.get(ATTR + "inetAddrLoader"));
  }

  @Test
  void defaultsFollowTheCortexFamily() throws Exception {
    // Console names hold their port, as getConnectedSerialConsoles expects; only the console on
    // the first present port should go.
    String firstPort = SerialConsoleManager.getSerialPorts()[0];
    IConsole open = () -> "Serial " + firstPort;
    IConsole other = () -> "Serial /dev/ttyUSB98";
    ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { open, other });
    Map<String, Object> defaults = open("Cortex-A7").configuration.getAttributes();
    assertEquals(true, defaults.get(ATTR + "loadImageThruSerialDevice"));
    assertEquals(LoadImageMode.Engineering.getDefaultInitCommands(), defaults.get(ATTR + "initCommands"));
    assertEquals(true, defaults.get(ATTR + "setStopAt"));
    assertEquals(false, defaults.get("com.st.stm32cube.ide.mcu.debug.launch.enable_live_expr"));
    // The serial device defaults to the first present port, and the inet address defaults to the
    // board's address.
    assertEquals(firstPort, defaults.get(ATTR + "serialDeviceLoader"));
    assertEquals("", defaults.get(ATTR + "connectionSelected"));
    assertEquals("127.0.0.1", defaults.get(ATTR + "inetAddrLoader"));
    assertEquals("main", defaults.get(ATTR + "stopAt"));
    // Opening the dialog removed the console on the default serial device and left the other one
    // open.
    assertEquals(List.of(other), Arrays.asList(ConsolePlugin.getDefault().getConsoleManager().getConsoles()));

    // The element last saw a Cortex-A configuration; without a board the code's default address is kept.
    Files.writeString(board, "");
    ManagedBuildManager.addConfiguration("demo", "demo.m4", BuildSetupUtilities.CORE_OPTION_ID, "Cortex-M4");
    ILaunchConfigurationWorkingCopy m4 = LaunchDialog.configuration("demo", "demo.m4");
    // setDefaults runs again on the same element, now for a Cortex-M4 configuration and without
    // opening a dialog.
    dialog.element.setDefaults(m4);
    defaults = m4.getAttributes();
    assertEquals(false, defaults.get(ATTR + "loadImageThruSerialDevice"));
    assertEquals("", defaults.get(ATTR + "initCommands"));
    assertEquals(false, defaults.get(ATTR + "setStopAt"));
    // The live expression key is written only for the Cortex-A defaults.
    assertFalse(defaults.containsKey("com.st.stm32cube.ide.mcu.debug.launch.enable_live_expr"));
    assertEquals("192.168.7.1", defaults.get(ATTR + "inetAddrLoader"));
  }

  @Test
  void pollRevalidatesWhenTheDeviceGoes() throws Exception {
    // A port of its own, so destroying it leaves ports 90 and 91 in place for the other tests.
    Process port = startPort("/dev/ttyUSB92");
    connection("poll", "/dev/ttyUSB92");
    open("Cortex-M4", "serialDeviceLoader=/dev/ttyUSB92", "connectionSelected=poll");
    assertEquals("No error", dialog.status.getText());
    port.destroy();
    // No user action follows the destroy, so the element's own poll has to notice the missing
    // device and update the status.
    assertTrue(waitFor(() -> dialog.status.getText().contains("unavailable device (/dev/ttyUSB92)")));
  }

  @Test
  void newBoardAddress() throws IOException {
    open("Cortex-M4", "serialDeviceLoader=/dev/ttyUSB91");
    // A field holding the code's default takes the new address without asking.
    inet().setText("192.168.7.1");
    // newTargetAddr is the listener callback the service calls; called directly here, it replaces
    // a field that holds the default address.
    element().newTargetAddr("127.0.0.1");
    assertEquals("127.0.0.1", inet().getText());

    // A question with a No button is expected when the field holds another address; answering No
    // keeps the field's text while copying becomes available.
    answer("No", shell -> {
    });
    Files.writeString(board, "999.0.0.6");
    assertTrue(waitFor(() -> copyButton().getEnabled()));
    assertEquals("127.0.0.1", inet().getText());

    Files.writeString(board, "");
    // An empty board file means no board, which disables copying.
    assertTrue(waitFor(() -> !copyButton().getEnabled()));
  }

  @Test
  void supportedOnlyForMpuCores() {
    MPUDebuggerTabElem element = new MPUDebuggerTabElem();
    // Each row holds a core name and whether that core should be supported; Cortex-M7 has no
    // CpuCoreEnum value, so getCore returns null for it.
    String[][] cores = { { "Cortex-M4", "true" }, { "Cortex-A35", "true" }, { "Cortex-M7", "false" } };
    for (String[] core : cores) {
      ManagedBuildManager.addConfiguration("demo", core[0], BuildSetupUtilities.CORE_OPTION_ID, core[0]);
      assertEquals(Boolean.parseBoolean(core[1]), element.isLaunchConfigurationSupported(LaunchDialog.configuration("demo", core[0])), core[0]);
    }
    // An undeclared project, an unknown build configuration id and an empty id are all
    // unsupported.
    assertFalse(element.isLaunchConfigurationSupported(LaunchDialog.configuration("nowhere", "Cortex-M4")));
    assertFalse(element.isLaunchConfigurationSupported(LaunchDialog.configuration("demo", "unknown")));
    assertFalse(element.isLaunchConfigurationSupported(LaunchDialog.configuration("demo", "")));
  }

  @Test
  void cortexFamilyFallsBackWithoutProjectOrConfiguration() throws CoreException {
    open("Cortex-A7");
    ILaunchConfigurationWorkingCopy unknown = LaunchDialog.configuration("demo", "unknown");
    // When neither the project nor the build configuration resolves, the Cortex-M behaviour is
    // expected: Production mode with the Linux option enabled.
    for (ILaunchConfigurationWorkingCopy configuration : List.of(LaunchDialog.configuration("nowhere", "demo.debug"), unknown)) {
      dialog.element.setDefaults(configuration);
      assertEquals(false, configuration.getAttributes().get(ATTR + "loadImageThruSerialDevice"));
      dialog.element.initializeFrom(configuration);
      assertTrue(button("Load through Linux core").getEnabled());
    }
    // An attribute of another type than read is logged, not thrown.
    unknown.setAttribute(ATTR + "loadImageThruSerialDevice", "yes");
    // System.err is swapped for a buffer and restored in finally, so a failing call cannot leave
    // the stream replaced.
    PrintStream err = System.err;
    ByteArrayOutputStream logged = new ByteArrayOutputStream();
    System.setErr(new PrintStream(logged, true));
    try {
      dialog.element.initializeFrom(unknown);
    }
    finally {
      System.setErr(err);
    }
    assertTrue(logged.toString().contains("loadImageThruSerialDevice is not of type"), logged::toString);
  }

  @Test
  void radioGroupReportsOncePerUserChange() {
    int[] calls = { 0 };
    RadioButtonGroup group = new RadioButtonGroup() {
      @Override
      public void doOnSelectionUpdate() {
        calls[0]++;
      }
    };
    Shell shell = new Shell(display);
    Button first = new Button(shell, SWT.RADIO);
    Button second = new Button(shell, SWT.RADIO);
    group.addToGroup(first);
    group.addToGroup(second);
    // setSelection fires no events, so only the two explicit notifications count, and the first is
    // ignored because first is no longer selected.
    first.setSelection(true);
    first.setSelection(false);
    second.setSelection(true);
    select(first);
    select(second);
    shell.dispose();
    assertEquals(1, calls[0]);
  }

  @Test
  void serialConnectionIsValidOnlyOnAPresentPort() throws IOException {
    // Port 91 is linked by socat in startHost, while 99 never is.
    assertTrue(SerialConsoleManager.isValidConnection(new RemoteConnection("present", "serial.portName", "/dev/ttyUSB91")));
    assertFalse(SerialConsoleManager.isValidConnection(new RemoteConnection("absent", "serial.portName", "/dev/ttyUSB99")));
  }

  @Test
  void onlyAnsweringAddressesAreReachable() {
    RemoteUtil remote = new RemoteUtil();
    // A fresh instance, so no earlier answer is cached; null returns false before any probe.
    assertTrue(remote.isReachableCached("127.0.0.1"));
    assertFalse(remote.isReachableCached(null));
    // This address is expected to give false, whether the lookup fails or the probe times out.
    assertFalse(remote.isReachableCached("999.1.1.1"));
  }

  @Test
  void disposeLeavesTheServiceAndStopsThePoll() throws Exception {
    Process port = startPort("/dev/ttyUSB93");
    connection("disposed", "/dev/ttyUSB93");
    open("Cortex-M4", "serialDeviceLoader=/dev/ttyUSB93", "connectionSelected=disposed");
    assertEquals("No error", dialog.status.getText());
    // Disposes only the element while the shell stays open, so the status label can still be
    // watched.
    dialog.element.dispose();
    port.destroy();
    // Waits until jSerialComm no longer lists the port, so the device is really gone before the
    // status is watched.
    assertTrue(waitFor(() -> !Arrays.asList(SerialConsoleManager.getSerialPorts()).contains("/dev/ttyUSB93")));
    // The service's call or the poll would revalidate and show the missing device.
    Files.writeString(board, "");
    // waitFor has to time out here: the status must stay "No error" for the full five seconds, so
    // this test takes at least that long.
    assertFalse(waitFor(() -> !"No error".equals(dialog.status.getText())));
  }
}
