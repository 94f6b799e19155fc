/*
 * Works on the project–clip reference table, where each row links one project id to one clip id.
 * It lists a project's clips, counts how many rows point at a clip, adds or removes rows, and
 * deletes every row of a clip. The DAO is taken once from the engine project database, in the
 * constructor.
 */
package projectdb;

import com.valmenix.zoo.base.project.engine.QEDBClipRef;
import com.valmenix.zoo.base.project.engine.QEDBClipRefDao;

import app.database.AppDatabases;

import java.util.ArrayList;
import java.util.List;

public class ClipRefRepository {
    public final static int UNLIMITED = Integer.MAX_VALUE;
    public QEDBClipRefDao clipRefDao;

    public ClipRefRepository() {
        clipRefDao = AppDatabases.getEngineProjectDatabase().qedbClipRefDao();
    }

    /**
     * Returns distinct clip ids in the order they are first seen; for example, rows with clips 5,
     * 7, 5 give [5, 7]. The contains check scans the whole list, so the loop takes time
     * proportional to the square of the row count.
     */
    public ArrayList<Long> getClipIdsOfProject(long prj_id) {
        List<QEDBClipRef> clipRefs = clipRefDao.getClipListOfProject(prj_id);
        ArrayList<Long> clipIds = new ArrayList<>();
        if (clipRefs == null) {
            return clipIds;
        }
        for (QEDBClipRef clipRef : clipRefs) {
            if (clipIds.contains(clipRef.clip_id)) {
                continue;
            }
            clipIds.add(clipRef.clip_id);
        }
        return clipIds;
    }

    /**
     * Counts the rows that reference the clip, duplicates included; a null list from the DAO
     * counts as 0.
     */
    public int countRefs(long clip_id) {
        List<QEDBClipRef> clips = clipRefDao.getAllProjectsById(clip_id);
        if (clips == null) {
            return 0;
        } else {
            return clips.size();
        }
    }

    /**
     * With isIncrease true, one row is added. Otherwise -1 works as a wildcard: with both ids set,
     * one matching row is deleted; with only prj_id set, every row of that project is deleted;
     * with only clip_id set, every row of that clip is deleted; with both -1, nothing is deleted.
     */
    public void updateClipRef(long prj_id, long clip_id, boolean isIncrease) {
        if (isIncrease) {
            QEDBClipRef clipRef = new QEDBClipRef();
            clipRef.prj_id = prj_id;
            clipRef.clip_id = clip_id;
            clipRefDao.insertClip(clipRef);
        } else {
            if (prj_id != -1 && clip_id != -1) {
                List<QEDBClipRef> clipRefs = clipRefDao.getClipListOfProject(prj_id, clip_id);
                if (clipRefs != null && clipRefs.size() > 0) {
                    // Only the first matching row is removed, so a project that references the
                    // same clip twice keeps one reference.
                    clipRefDao.deleteItem(clipRefs.get(0));
                }
            } else if (prj_id != -1) {
                clipRefDao.delClipRefDBInfoByPrjId(prj_id);
            } else if (clip_id != -1) {
                clipRefDao.delClipRefDBInfoByClipId(clip_id);
            }
        }
    }

    /**
     * Sets the project id on the clip references of the project and saves them again.
     * @param prj_id project id
     */

    public void updateProjectRefs(long prj_id) {
        List<QEDBClipRef> clipRefs = clipRefDao.getClipListOfProject(prj_id);
        if (clipRefs != null) {
            for (QEDBClipRef clipRef : clipRefs) {
                clipRef.prj_id = prj_id;
            }
            clipRefDao.insertClipList(clipRefs);
        }
    }

    public void deleteClipRefs(long clip_id) {
        clipRefDao.delClipRefDBInfoByClipId(clip_id);
    }

}
