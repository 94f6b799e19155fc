/*
 * Holds an open slide show project: its database record, the engine session and the directory
 * holding the project file. The static create, open and openWithModifier calls set engine property
 * 28 (null, or the given path modifier) and obtain a session synchronously through
 * SlideProjectManager. They then report either a ready workspace via onSlideSelected or the failed
 * SlideShowResult via onSlideUpdated. attachSession marks the workspace initialized; save and
 * release throw until then, and release clears the flag again, so a second release throws.
 */
package slideshow2;

import androidx.annotation.NonNull;

import com.valmenix.zoo.base.project.engine.QEDBProject;
import com.dordeno.mobile.engine.project.ThemeType;
import com.dordeno.mobile.engine.project.slide.QESlideWorkSpaceListener;

import java.io.File;

import app.EngineFacade;
import project.util.ProjectManager;
import jallarix.engine.base.IQFilePathModifier;
import jallarix.engine.slideshowsession.QSlideShowSession;

public class SlideWorkSpace {

    public static final String TAG = "QESlidePlusWorkSpace";

    public QEDBProject project;
    public String engineProjectDir;

    public QSlideShowSession slideShowSession;
    public boolean initialized;

    public SlideWorkSpace(QEDBProject project) {
        this.project = project;
        // The directory is taken from prj_url once here and is still returned by getWorkDir after
        // release.
        this.engineProjectDir = new File(this.project.prj_url).getParent();
    }

    public static void create(final ThemeType themeType, @NonNull final QESlideWorkSpaceListener listener) {
        EngineFacade.getQEngine().setProperty(28, null);
        //Create project after session creation success
        SlideShowResult result = SlideProjectManager.createSession(EngineFacade.getQEngine());
        if (result.isSuccess()) {
            QEDBProject qeProject = ProjectManager.createProject(themeType, null, "");
            SlideWorkSpace slidePlusWorkSpace = new SlideWorkSpace(qeProject);
            slidePlusWorkSpace.attachSession(result.slideShowSession);
            listener.onSlideSelected(slidePlusWorkSpace);
        } else {
            listener.onSlideUpdated(result);
        }
    }

    public static void open(final QEDBProject thisProject, @NonNull final QESlideWorkSpaceListener listener) {
        EngineFacade.getQEngine().setProperty(28, null);
        // Blocks until the engine reports the load finished, as in
        // SlideProjectManager.loadSession.
        SlideShowResult result = SlideProjectManager.loadSession(EngineFacade.getQEngine(), thisProject.prj_url);
        if (result.isSuccess()) {
            SlideWorkSpace slidePlusWorkSpace = new SlideWorkSpace(thisProject);
            slidePlusWorkSpace.attachSession(result.slideShowSession);
            listener.onSlideSelected(slidePlusWorkSpace);
        } else {
            listener.onSlideUpdated(result);
        }
    }

    public static void openWithModifier(final QEDBProject thisProject, IQFilePathModifier pathModifier, @NonNull final QESlideWorkSpaceListener listener) {
        // Unlike open, the engine gets the path modifier before the project file is loaded.
        EngineFacade.getQEngine().setProperty(28, pathModifier);
        SlideShowResult result = SlideProjectManager.loadSession(EngineFacade.getQEngine(), thisProject.prj_url);
        if (result.isSuccess()) {
            SlideWorkSpace slideWorkSpace = new SlideWorkSpace(thisProject);
            slideWorkSpace.attachSession(result.slideShowSession);
            listener.onSlideSelected(slideWorkSpace);
        } else {
            listener.onSlideUpdated(result);
        }
    }

    public void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("WorkSpace not init yet");
        }
    }

    public final void attachSession(QSlideShowSession qeSession) {
        // Sets the flag before the session, and accepts a null session, which save and release
        // then skip.
        this.initialized = true;
        this.slideShowSession = qeSession;
    }

    public void save() {
        if (!initialized) {
            throw new IllegalStateException("WorkSpace not init yet");
        }
        // Without a session nothing is saved; otherwise the call blocks until the engine reports
        // completion and passes no save callback.
        if(slideShowSession == null)return;
        SlideProjectManager.saveSession(project, slideShowSession, null);
    }

    public void release() {
        if (!initialized) {
            throw new IllegalStateException("WorkSpace not init yet");
        }
        initialized = false;
        // The session is released and both session and project cleared, so getProjectPath returns
        // null afterwards.
        if (slideShowSession != null) {
            slideShowSession.unInit();
            slideShowSession = null;
        }
        project = null;
    }

    public String getWorkDir() {
        return engineProjectDir;
    }

    public String getProjectPath() {
        //noinspection ConstantConditions
        return project == null ? null : project.prj_url;
    }
}
