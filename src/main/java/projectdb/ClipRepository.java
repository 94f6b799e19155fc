/*
 * Wraps the DAO of the clip table, where each clip is a row holding a URL. Clips are looked up by
 * URL or id, inserted one at a time or in bulk, and deleted by id.
 */
package projectdb;

import com.valmenix.zoo.base.project.engine.QEDBClip;
import com.valmenix.zoo.base.project.engine.QEDBClipDao;

import app.database.AppDatabases;

import java.util.List;

/**
 * manage database operations for clips
 */
public class ClipRepository {
    public QEDBClipDao clipDao;

    public ClipRepository() {
        clipDao = AppDatabases.getEngineProjectDatabase().qedbClipDao();
    }

    public long insertClipByUrl(String url){
        QEDBClip clip = new QEDBClip();
        clip.url = url;
        return clipDao.insertClip(clip);
    }

    public long getClipIdByUrl(String url){
        List<QEDBClip> clips = clipDao.getAllProjectsByUrl(url);
        // When several rows share a URL, the first one the DAO returns is used; -1 means no clip
        // was found.
        if (clips != null && clips.size() > 0){
            return clips.get(0)._id;
        } else {
            return -1;
        }
    }

    public String getUrlById(long id){
        List<QEDBClip> clips = clipDao.getAllProjectsById(id);
        if (clips != null && clips.size() > 0){
            return clips.get(0).url;
        } else {
            return null;
        }
    }

    /**
     * Any exception from the bulk insert is printed and then dropped, so callers cannot tell
     * whether the clips were saved.
     */
    public void insertClips(List<QEDBClip> clips){
        try {
            clipDao.insertClipList(clips);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public List<QEDBClip> getAllClips(){
        try {
            return clipDao.getAllProjects();
        } catch (Exception e){
            e.printStackTrace();
        }
        // Null is returned only when the query threw; otherwise the caller gets whatever list the
        // DAO returned.
        return null;
    }

    public void deleteClip(long id){
        clipDao.deleteClip(id);
    }
}
