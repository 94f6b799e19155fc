/*
 * Clip backed by a project item and a preview storyboard, with a modified flag and equality based
 * on the project. clone deep-copies the project, clip list and storyboard, so the copy can be
 * changed or released on its own. release frees the storyboard and empties the clip list.
 */
package app.model.editor;

import com.dordeno.jallarix.sdk.model.editor.DataItemProject;

import clip.BaseClip;
import timeline.clip.ClipList;
import jallarix.engine.storyboard.QStoryboard;

public class ProjectClip extends BaseClip implements Cloneable {

    public boolean modified = false;

    /**
     * 剪辑用于预览的故事板
     */
    public QStoryboard storyboard;

    /**
     * 使用项目和存储板实例化剪辑。
     * @param clip {@link DataItemProject} 项目实例
     * @param storyboard {@link QStoryboard} 片段的故事板
     */
    public ProjectClip(DataItemProject clip, QStoryboard storyboard) {
        super(clip, storyboard);
    }

    /**
     * Stores both arguments as the clip's project and storyboard; it is final, so subclasses
     * cannot change this wiring.
     */
    @Override
    public final void init(DataItemProject dataSource, QStoryboard keyframeStoryboard) {
        this.project = dataSource;
        this.storyboard = keyframeStoryboard;
    }

    /**
     * Two clips are equal when they are the same class and their projects are equal, or both
     * projects are null; storyboard and clip list are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        boolean isEqual = false;
        if (o != null && getClass() == o.getClass()) {
            ProjectClip buffer = (ProjectClip) o;
            isEqual=true;
            if (project != null) {
                isEqual = project.equals(buffer.project);
            } else if (buffer.project != null) {
                isEqual = false;
            }
        }
        return isEqual;
    }

    /**
     * Uses only the project, to match equals; it is zero for a null project.
     */
    @Override
    public int hashCode() {
        int i;
        i = project != null ? project.hashCode() : 0;
        return i;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean isModified) {
        this.modified = isModified;
    }

    @Override
    public QStoryboard getStoryboard() {
        return storyboard;
    }

    @Override
    public void setStoryboard(QStoryboard storyboard) {
        this.storyboard = storyboard;
    }

    /**
     * 拷贝
     * @return ProjectClip 实例
     * @throws CloneNotSupportedException
     */
    @Override
    public ProjectClip clone() throws CloneNotSupportedException {
        // super.clone gives a shallow copy, so each shared reference below is replaced with its
        // own copy.
        ProjectClip newClip = (ProjectClip)super.clone();
        //DataItemProject
        if (this.project != null) {
            DataItemProject dupClip = this.project.clone();
            newClip.project = dupClip;
        }
        //ClipList
        if (this.clipList != null) {
            ClipList clips = this.clipList.clone();
            newClip.clipList = clips;
        }
        //storyboard 重新创建storyboard，相同配置的storyboard
        if (this.storyboard != null) {
            // A fresh storyboard is filled by duplicate, so the copy holds its own storyboard
            // object instead of sharing this one.
            QStoryboard dupStoryboard = new QStoryboard();
            this.storyboard.duplicate(dupStoryboard);
            newClip.storyboard = dupStoryboard;
        }

        return newClip;
    }

    /**
     * Uninitialises and drops the storyboard; the clip list is emptied but kept, so later reads
     * see an empty list.
     */
    public void release() {
        if (storyboard != null){
            storyboard.unInit();
            storyboard = null;
        }
        if(clipList != null){
            clipList.clear();
        }
    }
}
