/*
 * Subclasses supply doOnSelectionUpdate, and addToGroup attaches a selection listener to each
 * radio button. The listener filters the events so that the callback runs only for the button that
 * became selected.
 */
package com.st.stm32cube.common.projectcreation.ui.utils;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Radio buttons acting as one choice: {@link #doOnSelectionUpdate()} runs once each time the user
 * selects another button of the group.
 */
public abstract class RadioButtonGroup {

  /**
   * @param button radio button joining the group
   */
  public void addToGroup(Button button) {
    // Each call adds a new listener, so adding the same button twice makes the callback run twice
    // for one change.
    button.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // The deselected button gets an event too; only the selected one reports.
        if (button.getSelection()) {
          doOnSelectionUpdate();
        }
      }
    });
  }

  /**
   * Called after the user selected another button of the group
   */
  public abstract void doOnSelectionUpdate();
}
