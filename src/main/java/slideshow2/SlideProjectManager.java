/*
 * Creates, loads and saves slide show sessions against the engine. loadSession and saveSession
 * block the calling thread. The engine reports progress through an IQSessionStateListener, which
 * records error codes into the result or captured one-element arrays. On status 4 the listener
 * sets a done flag and notifies a local lock the caller waits on. Create and load return their
 * outcome in a SlideShowResult, while save reports through QESlidWorkSpaceSaveCallback and the
 * project database row.
 */
package slideshow2;

import android.util.Log;

import com.valmenix.zoo.base.project.engine.QEDBProject;
import com.dordeno.mobile.engine.project.slide.QESlidWorkSpaceSaveCallback;

import java.io.File;
import java.util.Date;

import app.media.ProjectConstants;
import app.media3.FileSystemUtils;
import app.project.workspace.ProjectDbManager;
import project.util.ProjectManager;
import jallarix.engine.QEngine;
import jallarix.engine.base.IQSessionStateListener;
import jallarix.engine.base.QSessionState;
import jallarix.engine.clip.QFade;
import jallarix.engine.slideshowsession.QSlideShowSession;
import jallarix.engine.storyboard.QStoryboard;

public class SlideProjectManager {
    public static SlideShowResult createSession(QEngine qEngine) {
        SlideShowResult createResult = new SlideShowResult();
        QSlideShowSession slideShowSession = new QSlideShowSession();
        // The fades below are set even if init failed; the error code is only checked afterwards.
        int errorCode = slideShowSession.init(qEngine, null);

        // Default fade-in: duration, left value, right value
        QFade fadeInFade = new QFade();
        fadeInFade.set(0, ProjectConstants.DEFAULT_DURATION_MS);
        fadeInFade.set(1, 0);
        // Fade-in goes from 0 to 100 over the default duration; the fade-out below mirrors it, 100
        // to 0.
        fadeInFade.set(2, 100);
        slideShowSession.setProperty(20486, fadeInFade);

        // Default fade-out
        QFade fadeOutFade = new QFade();
        fadeOutFade.set(0, ProjectConstants.DEFAULT_DURATION_MS);
        fadeOutFade.set(1, 100);
        fadeOutFade.set(2, 0);
        slideShowSession.setProperty(20487, fadeOutFade);
        if (errorCode == 0) {
            createResult.slideShowSession = slideShowSession;
        } else {
            createResult.clientErrorCode = SlideShowResult.ERR_INIT_FAILED;
            createResult.engineErrorCode = errorCode;
        }
        return createResult;
    }

    public static SlideShowResult loadSession(QEngine qEngine, String filePath) {
        final SlideShowResult result = new SlideShowResult();
        final QSlideShowSession slideShowSession = new QSlideShowSession();
        // This listener only logs state changes during init.
        int errorCode = slideShowSession.init(qEngine, new IQSessionStateListener() {
            @Override
            public int onSessionStatus(QSessionState qSessionState) {
                Log.d("QEProjectMgr", "SlideSession init onSessionStatus: " + "State = " + qSessionState.getStatus() + " ErrCode = "
                        + qSessionState.getErrorCode() + " Duration = " + qSessionState.getDuration() + " CurrTime = " + qSessionState.getCurrentTime());
                return 0;
            }
        });

        if (errorCode == 0) {
            result.slideShowSession = slideShowSession;
        } else {
            result.clientErrorCode = SlideShowResult.ERR_INIT_FAILED;
            result.engineErrorCode = errorCode;
        }
        if (!result.isSuccess()) return result;

        final Object syncObj = new Object();
        // One-element arrays let the anonymous listener change values the method reads, since
        // captured locals must be effectively final.
        final boolean[] loadDone = {false};
        Log.d("QEProjectMgr", "load SlideSession=" + filePath);
        errorCode = slideShowSession.LoadStoryboard(filePath, new IQSessionStateListener() {
            @Override
            public int onSessionStatus(QSessionState qSessionState) {
                if (qSessionState == null) {
                    return 0xFF007;
                }
                Log.d("QEProjectMgr", "SlideSession onSessionStatus: " + "State = " + qSessionState.getStatus() + " ErrCode = "
                        + qSessionState.getErrorCode() + " Duration = " + qSessionState.getDuration() + " CurrTime = " + qSessionState.getCurrentTime());
                // 9428997: template missing
                if (9428997 == qSessionState.getErrorCode()) {
                    Log.d("QEProjectMgr", "load SlideSession QERR_COMMON_TEMPLATE_MISSING");
                    result.templateMissing = true;
                }
                // The template-missing code is kept out of engineErrorCode, so a missing template
                // alone still passes isSuccess; any other nonzero code marks failure, and a later
                // one overwrites an earlier one.
                if (qSessionState.getErrorCode() != 0
                        && 9428997 != qSessionState.getErrorCode()) {
                    result.engineErrorCode = qSessionState.getErrorCode();
                }
                // 4: processing completed
                if (4 == qSessionState
                        .getStatus()) {
                    // Setting the flag under the lock before notify means the caller's while loop
                    // also catches a completion that arrives before it starts waiting.
                    synchronized (syncObj) {
                        loadDone[0] = true;
                        syncObj.notify();
                        Log.d("QEProjectMgr", "load SlideSession notify");
                    }
                }
                return 0;
            }
        });
        // A load rejected by the call itself releases the session and returns without waiting.
        if (errorCode != 0) {
            result.clientErrorCode = SlideShowResult.ERR_LOAD_FAILED;
            result.engineErrorCode = errorCode;
            slideShowSession.unInit();
            result.slideShowSession = null;
            return result;
        }
        synchronized (syncObj) {
            try {
                Log.d("QEProjectMgr", "load SlideSession wait");
                // Looping on the flag guards against spurious wakeups; an interrupt ends the wait
                // and the result is returned as it stands.
                while (!loadDone[0]) {
                    syncObj.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Log.d("QEProjectMgr", "load SlideSession error loadResult=" + result);
        // Errors reported during loading uninit the session while result still holds it, so
        // isSuccess, not a null check, tells whether the session is usable.
        if (!result.isSuccess()) {
            if (result.slideShowSession != null) {
                result.slideShowSession.unInit();
            }
        }
        return result;
    }

    public static void saveSession(final QEDBProject project, final QSlideShowSession slideShowSession, final QESlidWorkSpaceSaveCallback saveCallback) {
        final Object syncObj = new Object();
        final boolean[] saveDone = {false};
        final int[] saveError = {0};
        QStoryboard storyBoard = slideShowSession.GetStoryboard();
        // Duration, clip count and modify time are written to the project object before saving,
        // and stay changed even if the save fails.
        project.duration = storyBoard.getDuration();
        project.clip_count = storyBoard.getClipCount();
        project.modify_time = ProjectManager.formatDate(new Date());
        String projectPath = project.prj_url;
        //ensure project's folder existing
        File projectFile = new File(projectPath);
        FileSystemUtils.ensureDirExists(projectFile.getParent());
        int errorCode = slideShowSession.SaveStoryboard(projectPath, new IQSessionStateListener() {
            @Override
            public int onSessionStatus(QSessionState qSessionState) {
                if (qSessionState == null) {
                    return 0xFF007;
                }
                Log.d("QEProjectMgr", "onSessionStatus: " + "State = " + qSessionState.getStatus() + " ErrCode = "
                        + qSessionState.getErrorCode() + " Duration = " + qSessionState.getDuration() + " CurrTime = " + qSessionState.getCurrentTime());
                if (qSessionState.getErrorCode() != 0
                        && 9428997 != qSessionState.getErrorCode()) {
                    // As in loading, the template-missing code is not treated as a save error; the
                    // last other nonzero code wins.
                    saveError[0] = qSessionState.getErrorCode();
                }
                if (4 == qSessionState
                        .getStatus()) {
                    // The database row is updated only after an error-free completion is
                    // reported, and before the waiting caller is released.
                    if (saveError[0] == 0)
                        ProjectDbManager.getInstance().updateProject(project);
                    synchronized (syncObj) {
                        saveDone[0] = true;
                        syncObj.notify();
                        // onComplete is called from inside the listener while syncObj is held.
                        // onComplete follows onError, as QESlidWorkSpaceSaveCallback documents.
                        if (saveCallback != null) {
                            // Because the lock is held, the waiting caller resumes only after
                            // onError and onComplete return.
                            if (saveError[0] != 0)
                                saveCallback.onError(saveError[0]);
                            saveCallback.onComplete();
                        }
                        Log.d("QEProjectMgr", "SlideSession saveProject notify");
                    }
                }
                return 0;
            }
        });
        // A save rejected by the call itself gets onError without onComplete, leaves the database
        // row alone and returns without waiting.
        if (errorCode != 0) {
            if (saveCallback != null)
                saveCallback.onError(errorCode);
            return;
        }
        synchronized (syncObj) {
            try {
                Log.d("QEProjectMgr", "SlideSession saveProject wait");
                // Same wait pattern as loading; an interrupt returns early, possibly before the
                // database update or the callbacks.
                while (!saveDone[0]) {
                    syncObj.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
