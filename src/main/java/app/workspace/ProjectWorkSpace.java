/*
 * Implements IWorkSpace by storing the current MemeModel and DBProject in two nullable fields,
 * with no checks.
 */
package app.workspace;

import com.valmenix.zoo.base.meme.MemeModel;
import com.valmenix.zoo.base.project.IWorkSpace;
import com.valmenix.zoo.base.project.db.DBProject;

import org.jetbrains.annotations.Nullable;

/**
 * 工程工作区
 */
public final class ProjectWorkSpace implements IWorkSpace {

    /**
     * 当前 Meme 模型
     */
    @Nullable
    public MemeModel model;
    /**
     * 持有的工程
     */
    @Nullable
    public DBProject project;


    /**
     * Does nothing: model and project keep their values after reset.
     */
    @Override
    public void reset() {
    }

    @Override
    @Nullable
    public DBProject getDbProject() {
        return project;
    }

    @Override
    @Nullable
    public MemeModel getMemeModel() {
        return model;
    }

    /**
     * setMemeModel and setModel write the same field, and getDbProject and getProject read the
     * same one, so each pair sees the other's changes.
     */
    @Override
    public void setMemeModel(@Nullable MemeModel model) {
        this.model = model;
    }

    @Nullable
    public final MemeModel getModel() {
        return model;
    }

    @Nullable
    public final DBProject getProject() {
        return project;
    }

    public final void setModel(@Nullable MemeModel model) {
        this.model = model;
    }

    public final void setProject(@Nullable DBProject project) {
        this.project = project;
    }

}
