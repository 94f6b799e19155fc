/*
 * Adapts the engine project database's DAO to the QEProjectDao interface, mapping each interface
 * call onto a single DAO method.
 */
package projectdb;

import com.valmenix.zoo.base.project.engine.EngineProjectDao;
import com.valmenix.zoo.base.project.engine.QEDBProject;
import com.dordeno.mobile.engine.project.db.QEProjectDao;

import app.database.AppDatabases;

import java.util.List;

public class ProjectDaoImpl implements QEProjectDao {
    public EngineProjectDao engineProjectDao;

    public ProjectDaoImpl() {
        engineProjectDao = AppDatabases.getEngineProjectDatabase().engineProjectDao();
    }

    @Override
    public QEDBProject query(long l) {
        // Loads every project and scans for the id, so lookup cost grows with the size of the
        // table. Rows whose _id is null are skipped, and null is returned when nothing matches.
        for (QEDBProject project : engineProjectDao.getAllProjects()) {
            if (project._id != null && project._id == l) {
                return project;
            }
        }
        return null;
    }

    @Override
    public QEDBProject query(String s) {
        List<QEDBProject> list = engineProjectDao.getAllProjectsByUrl(s);
        // Returns the first project with this URL, or null when there is none.
        if (list != null && list.size() > 0){
            return list.get(0);
        } else {
            return null;
        }
    }

    @Override
    public long insert(QEDBProject qedbProject) {
        // Returns the row id that the DAO reports for the insert.
        return engineProjectDao.insertProject(qedbProject);
    }

    @Override
    public void deleteById(long id) {
        engineProjectDao.deleteProjectByPrjId(id);
    }

    @Override
    public void insertOrReplace(List<QEDBProject> list) {
        engineProjectDao.insertProjectList(list);
    }

    @Override
    public List<QEDBProject> queryAll() {
        return engineProjectDao.getAllProjects();
    }
}
