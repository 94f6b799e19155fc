/*
 * Room database at version 1 over the QEDBProject, QEDBClip and QEDBClipRef tables, each reached
 * through its own abstract access-object getter.
 */
package com.valmenix.zoo.base.project.engine;

import androidx.annotation.Keep;
import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * Engine projects, their clips and the links between them.
 */
@Keep
@Database(entities = {QEDBProject.class, QEDBClip.class, QEDBClipRef.class}, version = 1, exportSchema = false)
public abstract class EngineProjectDataBase extends RoomDatabase {
    public abstract EngineProjectDao engineProjectDao();
    public abstract QEDBClipDao qedbClipDao();
    public abstract QEDBClipRefDao qedbClipRefDao();
}
