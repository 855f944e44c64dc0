// Stand-in for Play Core's app-update component: provides the one AppUpdateManager (PlayCoreManager).
package component;

import service.TaskProvider;
import update.AppUpdateService;
import update.PlayCoreContext;
import update.PlayCoreManager;

public final class UpdateComponent {
    public final TaskProvider managerProvider;

    public UpdateComponent(PlayCoreContext module) {
        PlayCoreManager manager = new PlayCoreManager(module.context, new AppUpdateService(module.context));
        this.managerProvider = () -> manager;
    }
}
