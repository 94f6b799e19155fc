/*
 * Project clip whose storyboard comes from a slideshow session rather than being held directly.
 * The session is a public field set after construction, and until then getStoryboard returns null.
 * release uninitialises the session and empties the clip cache. The other methods replace the
 * project data or read and set the rendering and loaded flags.
 */
package app.slideshow;

import com.dordeno.jallarix.sdk.model.editor.DataItemProject;

import app.project.BaseClip;
import jallarix.engine.slideshowsession.QSlideShowSession;
import jallarix.engine.storyboard.QStoryboard;

public class SlideShowProject extends BaseClip {
    public QSlideShowSession slideShowSession;

    public SlideShowProject(
            DataItemProject dataItem,
            QStoryboard storyboard) {
        super(dataItem, storyboard);
    }

    @Override
    public QStoryboard getStoryboard() {
        return slideShowSession == null ? null : slideShowSession.GetStoryboard();
    }

    @Override
    public void setProject(DataItemProject projectInfo, QStoryboard storyboard) {
        // The storyboard argument is ignored, since getStoryboard reads only from the session.
        this.dataItemProject = projectInfo;
    }

    public void updateProject(DataItemProject projectInfo) {
        this.dataItemProject = projectInfo;
    }

    public void release() {
        if (slideShowSession != null) {
            slideShowSession.unInit();
        }

        if (clipCache != null) {
            clipCache.clear();
        }
    }

    public boolean isRendering() {
        return rendering;
    }

    public void setRendering(boolean rendering) {
        this.rendering = rendering;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
