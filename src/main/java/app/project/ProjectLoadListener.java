package app.project;

import com.dordeno.mobile.engine.project.IQEWorkSpace;
import com.dordeno.mobile.engine.project.player.observable.VEObserver;

/**
 * Told by a project loader how its workspace goes: attached when it is opened, ready once it can
 * be edited, released before it is let go. The priority tells observers of one loader apart.
 */
public abstract class ProjectLoadListener implements VEObserver {
    public int priority;

    public ProjectLoadListener() {
    }

    public ProjectLoadListener(int priority) {
        this.priority = priority;
    }

    public abstract void onWorkSpaceAttached(IQEWorkSpace workSpace);

    public abstract void onWorkSpaceReady(IQEWorkSpace workSpace);

    public abstract void onWorkSpaceReleased(boolean unloaded);
}
