// Stand-in for the Eclipse IDE's view part (org.eclipse.ui).
package org.eclipse.ui;

public interface IViewPart {
}
