// Stand-in for the Eclipse IDE's PlatformUI (org.eclipse.ui): one workbench handing in the host's services.
package org.eclipse.ui;

import com.st.stm32cube.ide.mpu.ide.services.IMPUTargetService;
import com.st.stm32cube.ide.mpu.ide.services.MPUTargetService;

import org.eclipse.remote.core.IRemoteServicesManager;
import org.eclipse.remote.core.RemoteServicesManager;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public final class PlatformUI {

  private static final IWorkbench WORKBENCH = new IWorkbench() {

    private final IMPUTargetService targetService = new MPUTargetService();
    private final IRemoteServicesManager remoteServices = new RemoteServicesManager();
    private Image blank;

    @Override
    public <T> T getService(Class<T> api) {
      if (api == IMPUTargetService.class) {
        return api.cast(targetService);
      }
      return api == IRemoteServicesManager.class ? api.cast(remoteServices) : null;
    }

    @Override
    public Display getDisplay() {
      return Display.getDefault();
    }

    @Override
    public ISharedImages getSharedImages() {
      // Missing art: every image is one blank 16x16 placeholder.
      return name -> {
        if (blank == null) {
          blank = new Image(getDisplay(), 16, 16);
        }
        return blank;
      };
    }

    @Override
    public IWorkbenchWindow getActiveWorkbenchWindow() {
      // Never null here, unlike the workbench off its UI thread, and findView always gives null
      // where the workbench finds open views.
      return () -> viewId -> null;
    }
  };

  private PlatformUI() {
  }

  public static IWorkbench getWorkbench() {
    return WORKBENCH;
  }
}
