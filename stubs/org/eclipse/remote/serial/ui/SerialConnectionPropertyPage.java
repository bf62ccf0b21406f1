// Stand-in for Eclipse Remote's serial connection property page (org.eclipse.remote.serial.ui): edits name and port.
package org.eclipse.remote.serial.ui;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.remote.core.RemoteConnection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SerialConnectionPropertyPage extends PreferencePage {

  public static final String ID = "org.eclipse.remote.serial.ui.targetPropertyPage"; //$NON-NLS-1$
  private static final String PORT_ATTR = "serial.portName"; //$NON-NLS-1$

  private final RemoteConnection connection;
  private Text nameText;
  private Text portText;

  /**
   * Takes the connection directly; Eclipse's page gets it from the element it is opened on.
   */
  public SerialConnectionPropertyPage(RemoteConnection connection) {
    super("Serial Connection"); //$NON-NLS-1$
    this.connection = connection;
    noDefaultAndApplyButton();
  }

  /**
   * Eclipse's page also edits baud rate, byte size, parity and stop bits.
   */
  @Override
  protected Control createContents(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(new GridLayout(2, false));
    nameText = field(composite, "Connection name:", connection.getName()); //$NON-NLS-1$
    portText = field(composite, "Serial port:", connection.getAttribute(PORT_ATTR)); //$NON-NLS-1$
    return composite;
  }

  private static Text field(Composite parent, String label, String value) {
    new Label(parent, SWT.NONE).setText(label);
    Text text = new Text(parent, SWT.BORDER);
    text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    text.setText(value == null ? "" : value); //$NON-NLS-1$
    return text;
  }

  @Override
  public boolean performOk() {
    connection.setName(nameText.getText());
    connection.setAttribute(PORT_ATTR, portText.getText());
    return true;
  }
}
