/*
 * Manages an editing session over one QStoryboard. updateState builds the storyboard, clip,
 * effect, frame and player APIs around a shared IEngine view and sends operations passed to
 * execute through a QEEngineWorker, whose finished work is broadcast to registered observers. The
 * worker calls back through WorkSpaceApi either to swap the storyboard, which recreates the player
 * and invalidates cached API state, or to post it to an RxJava stream that debounces saves by 150
 * ms on the io scheduler. The create*WorkSpace methods build a child storyboard, move this
 * workspace's player to a Temp child and forward the child's player events to this workspace's
 * listeners. Calls must follow this order: constructor, optional setMuted or setDuplicateOnInit,
 * initWorkSpace or updateState, then operations, then destroy.
 */
package com.dordeno.mobile.engine.project;

import androidx.annotation.NonNull;

import com.valmenix.zoo.base.project.engine.QEDBProject;
import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.project.clip.ClipAPI;
import com.dordeno.mobile.engine.project.effect.EffectAPI;
import com.dordeno.mobile.engine.project.effect.EffectAPIImpl;
import com.dordeno.mobile.engine.project.export.ExportListener;
import com.dordeno.mobile.engine.project.frame.FrameAPI;
import com.dordeno.mobile.engine.project.observer.BaseObserver;
import com.dordeno.mobile.engine.project.player.IPlayer;
import com.dordeno.mobile.engine.project.player.IPlayerCreateCallback;
import com.dordeno.mobile.engine.project.player.PlayerAPI;
import com.dordeno.mobile.engine.project.player.PlayerAPIImpl;
import com.dordeno.mobile.engine.project.player.PlayerEventListener;
import com.dordeno.mobile.engine.project.player.PlayerPositionListener;
import com.dordeno.mobile.engine.project.player.PlayerSeekCallback;
import com.dordeno.mobile.engine.project.player.PlayerTotalProgressListener;
import com.dordeno.mobile.engine.project.storyboard.StoryboardAPI;
import com.dordeno.mobile.engine.project.storyboard.ThemeAPI;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.EngineWorkListener;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.IEngineWorker;
import com.dordeno.mobile.engine.work.PlayerRefreshListener;
import com.dordeno.mobile.engine.work.QEEngineWorker;
import com.dordeno.mobile.engine.work.WorkSpaceApi;

import app.EngineFacade;
import app.effect3.EffectDao;
import app.effect3.StoryboardClips;
import app.effect4.ClipSizeUtils;
import app.effect4.ClipUtilsKt;
import app.effect4.EffectLookupUtils;
import app.effect4.EffectTransformUtils;
import app.effect4.IdGenerator;
import app.effect4.StoryboardUtils;
import app.frame.FrameTimeCalculator;
import app.observer.ObserverManager;
import app.player.OperaParams;
import app.player.observer.VEObserverWrapper;
import app.project.workspace.ProjectStore;
import app.project.workspace.StoryboardResult;
import app.project2.ProjectExportManager;
import app.storyboard.StoryboardApiImpl;
import engine.clip.ClipManager;
import engine.operate.ObserverOperate;
import engine.operate.SeekOperate;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import jallarix.engine.base.QRange;
import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QEffect;
import jallarix.engine.clip.QMediaSource;
import jallarix.engine.storyboard.QStoryboard;
import jallarix.utils.QPoint;

/**
 * Owns one storyboard, its player and its APIs, and can open a Temp child workspace that borrows
 * the player until closeClipWorkSpace hands it back.
 */
public class QEWorkSpaceImpl implements IQEWorkSpace {

  public static final String TAG = "QEWorkSpace";
  /**
   * Persisted project record used for saving, deleting and cover refresh; the Temp constructor
   * leaves it null, which getProjectTitle checks for.
   */
  private QEDBProject project;
  /**
   * Parent directory of project.prj_url, so a prj_url of "/a/b/p.prj" gives "/a/b"; getProjectUrl
   * returns this directory, not the file path.
   */
  private String projectDir;
  /**
   * Holder the storyboard came from; applyStoryboard writes each new storyboard back into it so
   * the holder and this.storyboard stay the same instance.
   */
  private StoryboardResult storyboardResult;
  private QStoryboard storyboard;
  /**
   * Snapshot filled by saveBackupStoryboard, or by updateState when duplicateOnInit is set;
   * restoreBackupStoryboard installs a copy of it, so the snapshot itself stays available for
   * another restore.
   */
  private QStoryboard backupStoryboard;
  /**
   * This and the next four API fields stay null until updateState creates them.
   */
  private StoryboardAPI storyboardApi;
  private ClipAPI clipApi;
  private FrameAPI frameApi;
  private EffectAPI effectApi;
  private PlayerAPI playerApi;
  /**
   * 该WorkSpace类型
   */
  private volatile Type type = Type.Normal;

  /**
   * Set to true by postStoryboard when a refresh is requested, and read by every debounced save at
   * write time; only setNeedsRefresh(false) clears it.
   */
  private volatile boolean needsRefresh;
  /**
   * Copied into each new player by updateState through setPlayEnabled; createClipWorkSpace also
   * stores here whether the parent's player was ready.
   */
  private boolean audioEnabled = false;
  private volatile boolean initialized = false;
  /**
   * Cleared when a child session opens and set again by closeClipWorkSpace or restorePlayer;
   * closeClipWorkSpace returns at once while it is true.
   */
  private volatile boolean idle = true;
  /**
   * Shared with the engine worker through WorkSpaceApi as both isValid and setSaveEnabled; nothing
   * else in this class reads it.
   */
  private boolean playable = true;
  private boolean autoPlay;
  /**
   * Parent playback time captured when a child session opens, used by
   * closeClipWorkSpaceAtSavedProgress and by restorePlayer.
   */
  private int playerProgress;
  /**
   * At most one child is kept; opening another destroys the current one first.
   */
  private IQEWorkSpace clipWorkSpace;
  private QEEngineWorker engineWorker;
  private SpecialBizPort specialBizPort;
  private ObserverManager observers;
  /**
   * Captured when the save stream is subscribed in the constructor; null for Temp workspaces and
   * after destroy, and postStoryboard skips emitting while it is null.
   */
  private ObservableEmitter<QStoryboard> storyboardEmitter;
  private Disposable subscription;
  private CompositeDisposable disposables;
  private boolean saveBlocked; // block auto save storyboard

  //copy storyboard when the workspace is initialized
  private boolean duplicateOnInit = false;

  /**
   * Temp constructor for child sessions: no project, no storyboardResult and no save subscription,
   * so nothing from this workspace is ever auto-saved.
   */
  public QEWorkSpaceImpl(QStoryboard storyboard) {
    type = Type.Temp;
    this.storyboard = storyboard;
  }

  /**
   * With initSave false the workspace starts with autosave blocked until setAutoSave(true) is
   * called.
   */
  public QEWorkSpaceImpl(QEDBProject project, StoryboardResult storyboardResult, boolean initSave) {
    this(project, storyboardResult);
    saveBlocked = !initSave;
  }

  /**
   * Normal constructor; the save subscription is set up here, so the emitter exists before
   * updateState can let the worker post storyboards.
   */
  public QEWorkSpaceImpl(QEDBProject project, StoryboardResult storyboardResult) {
    this.project = project;
    projectDir = new File(project.prj_url).getParent();
    this.storyboardResult = storyboardResult;
    this.storyboard = storyboardResult.storyboard;
    setupSaveSubscription();
  }

  @Override
  public void setAutoSave(boolean enable) {
    saveBlocked = !enable;
  }

  @Override
  public StoryboardAPI getStoryboardApi() {
    return storyboardApi;
  }

  @Override
  public void addOb(BaseObserver observer) {
    // Observers added before updateState, or after destroy, are dropped.
    if (observers != null) {
      observers.addObserver(observer);
    }
  }

  @Override
  public void removeOb(BaseObserver observer) {
    if (observers != null) {
      observers.removeObserver(observer);
    }
  }

  @Override
  public String getProjectUrl() {
    return projectDir;
  }

  @Override
  public boolean isReady() {
    // Reads the valid flag of the StoryboardResult the workspace was built from.
    return storyboardResult.valid;
  }

  @Override
  public void setNeedsRefresh(boolean needsRefresh) {
    // The only way to clear a pending reload request that postStoryboard set.
    this.needsRefresh = needsRefresh;
  }

  @Override
  public boolean isInitialized() {
    // True from updateState until destroy.
    return initialized;
  }

  /**
   * Opens a child session previewing the single file at effectDataModel's effect path at the
   * model's speed; the child takes over this workspace's player until closeClipWorkSpace.
   */
  @Override
  public IQEWorkSpace createEffectClipWorkSpace(EffectDataModel effectDataModel, int previewPosition) {

    // Marks a child session as open, which makes closeClipWorkSpace act on the next call.
    idle = false;

    if (type == Type.Temp) {
      throw new RuntimeException("cant call createClipWorkSpace(int clipIndex) from TempWorkSpace");
    }

    if (clipWorkSpace != null) {
      clipWorkSpace.destroy();
    }

    // Restored by closeClipWorkSpaceAtSavedProgress(), which closes the child workspace at this value.
    playerProgress = getPlayerApi().getControl().getCurrentPlayerTime();
    // Takes the player, then clears this workspace's player API so only the child drives the
    // player from here on.
    IPlayer player = getPlayerApi().getPlayer();
    getPlayerApi().clear();

    // Every child storyboard is initialised on the shared engine with property 16405 set, the same
    // steps copyStoryboard uses.
    QStoryboard newStoryboard = new QStoryboard();
    newStoryboard.init(EngineFacade.getQEngine(), null);
    newStoryboard.setProperty(16405, Boolean.TRUE);
    QMediaSource mediaSource = new QMediaSource(0, false,
        effectDataModel.getEffectPath());
    QClip effectClip = new QClip();
    effectClip.init(EngineFacade.getQEngine(), mediaSource);
    // The new clip gets a fresh id from IdGenerator and the model's speed written to property
    // 12293, the one the other create methods read as speed.
    effectClip.setProperty(12348, IdGenerator.generateClipId());
    effectClip.setProperty(12293, effectDataModel.speed);

    // insert one clip
    newStoryboard.insertClip(effectClip, 0);

    //设置预览分辨率
    StoryboardUtils.setPreviewSize(newStoryboard, StoryboardUtils.getPreviewSize(storyboard));


    clipWorkSpace = new QEWorkSpaceImpl(newStoryboard);

    // Runs the child's updateState with previewPosition 1, which creates its player API; the
    // listener registration below depends on that API existing.
    clipWorkSpace.initWorkSpace(false);

    // Each child seek callback iterates the parent's state listeners at call time, so listeners
    // added to the parent later are reached too; the child's SeekBoy is always replaced by
    // COLLAGE_TRIM.
    clipWorkSpace.getPlayerApi().getStateListeners().register(new PlayerSeekCallback() {
      @Override
      public void onSeekStart(int seekTime, PlayerAPI.Control.SeekBoy seekBoy,
          int bizPlayerFrom) {
        Iterator<PlayerSeekCallback> it = getPlayerApi().getStateListeners().iterator();
        while (it.hasNext()) {
          PlayerSeekCallback l = it.next();
          l.onSeekStart(seekTime, PlayerAPI.Control.SeekBoy.COLLAGE_TRIM, bizPlayerFrom);

        }
      }

      @Override
      public void onSeekProgress(int seekTime, PlayerAPI.Control.SeekBoy seekBoy,
          int bizPlayerFrom) {
        Iterator<PlayerSeekCallback> it = getPlayerApi().getStateListeners().iterator();
        while (it.hasNext()) {
          PlayerSeekCallback l = it.next();
          l.onSeekProgress(seekTime, PlayerAPI.Control.SeekBoy.COLLAGE_TRIM, bizPlayerFrom);
        }
      }

      @Override
      public void onSeekEnd(int seekTime, PlayerAPI.Control.SeekBoy seekBoy,
          int bizPlayerFrom) {
        Iterator<PlayerSeekCallback> it = getPlayerApi().getStateListeners().iterator();
        while (it.hasNext()) {
          PlayerSeekCallback l = it.next();
          l.onSeekEnd(seekTime, PlayerAPI.Control.SeekBoy.COLLAGE_TRIM, bizPlayerFrom);
        }

      }

      @Override
      public void onSeekCancel(int seekTime, PlayerAPI.Control.SeekBoy seekBoy,
          int bizPlayerFrom) {
        Iterator<PlayerSeekCallback> it = getPlayerApi().getStateListeners().iterator();
        while (it.hasNext()) {
          PlayerSeekCallback l = it.next();
          l.onSeekCancel(seekTime, PlayerAPI.Control.SeekBoy.COLLAGE_TRIM, bizPlayerFrom);
        }

      }
    });

    // Position changes of the child player are passed unchanged to the parent's position
    // listeners.
    clipWorkSpace.getPlayerApi().getPositionListeners()
        .register(new PlayerPositionListener() {
          @Override
          public void onPositionChanged(int position) {
            Iterator<PlayerPositionListener> it = getPlayerApi().getPositionListeners().iterator();
            while (it.hasNext()) {
              PlayerPositionListener l = it.next();
              l.onPositionChanged(position);
            }
          }
        });

    // Total progress of the child player is passed unchanged to the parent's progress listeners.
    clipWorkSpace.getPlayerApi().getProgressListeners().register(new PlayerTotalProgressListener() {
      @Override
      public void onProgress(int progress) {
        Iterator<PlayerTotalProgressListener> it = getPlayerApi().getProgressListeners().iterator();
        while (it.hasNext()) {
          PlayerTotalProgressListener l = it.next();
          l.onProgress(progress);
        }
      }
    });

    clipWorkSpace.getPlayerApi().setEventListener(new PlayerEventListener() {
      @Override
      public void onEvent(VEObserverWrapper veObserverWrapper) {
        // Player events are wrapped as ObserverOperate and run on the current child's worker; they
        // are dropped once no child is set or when the wrapper is null.
        if (getClipWorkSpace() == null || veObserverWrapper == null) {
          return;
        }
        IQEWorkSpace pickerWorkSpace = getClipWorkSpace();
        pickerWorkSpace.execute(new ObserverOperate(veObserverWrapper));
      }

      @Override
      public void onError(int i, String s) {
      }
    });

    // The borrowed player is attached to the child at previewPosition, and each player creation
    // runs a TYPE_PLAYER_CREATE SeekOperate on the child's worker.
    clipWorkSpace.getPlayerApi().attachPlayer(player, new IPlayerCreateCallback() {
      @Override
      public void onPlayerCreate(@NonNull OperaParams operaParams) {
        BaseOperate baseOperate = new SeekOperate(PlayerRefreshListener.OperaRefreshType.TYPE_PLAYER_CREATE, operaParams);
        getClipWorkSpace().execute(baseOperate);
      }
    }, previewPosition);
    return clipWorkSpace;
  }

  /**
   * Opens a child session on a duplicate of the clip at clipIndex; monitor relabels forwarded
   * seeks as MONITOR, fullClip widens the clip's range, and bizPlayerFrom is stamped on the
   * creation seek.
   */
  @Override
  public IQEWorkSpace createClipWorkSpace(int clipIndex, int previewPosition, boolean monitor,
      boolean fullClip, int bizPlayerFrom) {

    idle = false;

    if (type == Type.Temp) {
      throw new RuntimeException("cant call createClipWorkSpace(int clipIndex) from TempWorkSpace");
    }
    if (clipWorkSpace != null) {
      clipWorkSpace.destroy();
    }

    playerProgress = getPlayerApi().getControl().getCurrentPlayerTime();
    // Records whether the parent's player was ready; setMuted passes this value to the child
    // below.
    audioEnabled = getPlayerApi().isPlayerReady();
    IPlayer player = getPlayerApi().getPlayer();
    getPlayerApi().clear();

    QStoryboard newStoryboard = new QStoryboard();
    newStoryboard.init(EngineFacade.getQEngine(), null);
    newStoryboard.setProperty(16405, Boolean.TRUE);
    QClip clip = new QClip();
    // The child works on the duplicate written into clip, which is the clip inserted into the new
    // storyboard, not the parent's clip object.
    storyboard.getClip(clipIndex).duplicate(clip);
    newStoryboard.insertClip(clip, 0);
    // An effect found in group 61 at index 0 is removed from the duplicate before preview; when
    // none is found the clip is left as is.
    QEffect qEffect = EffectLookupUtils.getEffectByGroup(clip, 61, 0);
    if (qEffect != null) {
      clip.removeEffect(qEffect);
    }

    //设置预览分辨率
    StoryboardUtils.setPreviewSize(newStoryboard, StoryboardUtils.getPreviewSize(storyboard));

    // The speed and full-range handling only applies when property 12289 equals 1. The speed is reset
    // to 1 only for a full-clip monitor session whose curve has at least two points.
    if ((int) clip.getProperty(12289) == 1) {
      QPoint[] list = ClipUtilsKt.getCurveSpeedPoints(clip);
      if (fullClip && monitor && list != null && list.length > 1) {
        StoryboardClips.setClipSpeed(newStoryboard, 0, 1.0f);
      }

      //执行变速
      QRange srcRange = (QRange) clip.getProperty(12318);
      float speed = (float) clip.getProperty(12293);
      int changedLen = jallarix.engine.base.QUtils
          .convertPosition(srcRange.get(1), speed, false);

      if (fullClip) {
        QRange fullRange = new QRange(0, changedLen);
        clip.setProperty(12292, fullRange);
      }
    }

    clipWorkSpace = new QEWorkSpaceImpl(newStoryboard);

    // Must come before initWorkSpace, because initWorkSpace runs updateState, which copies
    // audioEnabled into the new player.
    clipWorkSpace.setMuted(audioEnabled);
    clipWorkSpace.initWorkSpace(false);

    // Seeks reach the parent labelled MONITOR when monitor is true; otherwise the child's SeekBoy
    // passes through unchanged.
    clipWorkSpace.getPlayerApi().getStateListeners().register(new PlayerSeekCallback() {
      @Override
      public void onSeekStart(int seekTime, PlayerAPI.Control.SeekBoy seekBoy,
          int bizPlayerFrom) {
        Iterator<PlayerSeekCallback> it = getPlayerApi().getStateListeners().iterator();
        while (it.hasNext()) {
          PlayerSeekCallback l = it.next();
          l.onSeekStart(seekTime, monitor ? PlayerAPI.Control.SeekBoy.MONITOR : seekBoy, bizPlayerFrom);

        }
      }

      @Override
      public void onSeekProgress(int seekTime, PlayerAPI.Control.SeekBoy seekBoy,
          int bizPlayerFrom) {
        Iterator<PlayerSeekCallback> it = getPlayerApi().getStateListeners().iterator();
        while (it.hasNext()) {
          PlayerSeekCallback l = it.next();
          l.onSeekProgress(seekTime, monitor ? PlayerAPI.Control.SeekBoy.MONITOR : seekBoy, bizPlayerFrom);
        }
      }

      @Override
      public void onSeekEnd(int seekTime, PlayerAPI.Control.SeekBoy seekBoy,
          int bizPlayerFrom) {
        Iterator<PlayerSeekCallback> it = getPlayerApi().getStateListeners().iterator();
        while (it.hasNext()) {
          PlayerSeekCallback l = it.next();
          l.onSeekEnd(seekTime, monitor ? PlayerAPI.Control.SeekBoy.MONITOR : seekBoy, bizPlayerFrom);
        }

      }

      @Override
      public void onSeekCancel(int seekTime, PlayerAPI.Control.SeekBoy seekBoy,
          int bizPlayerFrom) {
        Iterator<PlayerSeekCallback> it = getPlayerApi().getStateListeners().iterator();
        while (it.hasNext()) {
          PlayerSeekCallback l = it.next();
          l.onSeekCancel(seekTime, monitor ? PlayerAPI.Control.SeekBoy.MONITOR : seekBoy, bizPlayerFrom);
        }

      }
    });

    clipWorkSpace.getPlayerApi().getPositionListeners()
        .register(new PlayerPositionListener() {
          @Override
          public void onPositionChanged(int position) {
            Iterator<PlayerPositionListener> it = getPlayerApi().getPositionListeners().iterator();
            while (it.hasNext()) {
              PlayerPositionListener l = it.next();
              l.onPositionChanged(position);
            }
          }
        });

    clipWorkSpace.getPlayerApi().getProgressListeners().register(new PlayerTotalProgressListener() {
      @Override
      public void onProgress(int progress) {
        Iterator<PlayerTotalProgressListener> it = getPlayerApi().getProgressListeners().iterator();
        while (it.hasNext()) {
          PlayerTotalProgressListener l = it.next();
          l.onProgress(progress);
        }
      }
    });

    clipWorkSpace.getPlayerApi().setEventListener(new PlayerEventListener() {
      @Override
      public void onEvent(VEObserverWrapper veObserverWrapper) {
        if (getClipWorkSpace() == null || veObserverWrapper == null) {
          return;
        }
        IQEWorkSpace pickerWorkSpace = getClipWorkSpace();
        pickerWorkSpace.execute(new ObserverOperate(veObserverWrapper));
      }

      @Override
      public void onError(int i, String s) {
      }
    });

    // The player taken from this workspace is handed to the child, so only one workspace drives it
    // at a time. closeClipWorkSpace hands it back.
    clipWorkSpace.getPlayerApi().attachPlayer(player, new IPlayerCreateCallback() {
      @Override
      public void onPlayerCreate(@NonNull OperaParams operaParams) {
        BaseOperate baseOperate = new SeekOperate(PlayerRefreshListener.OperaRefreshType.TYPE_PLAYER_CREATE, operaParams);
        // Only this create method stamps bizPlayerFrom on the player-creation seek.
        baseOperate.setBizPlayerFrom(bizPlayerFrom);
        getClipWorkSpace().execute(baseOperate);
      }
    }, previewPosition);
    return clipWorkSpace;
  }

  /**
   * Opens a child session on duplicates of several parent clips; unlike createClipWorkSpace, every
   * clip gets the full range and forwarded SeekBoy values are left as reported.
   */
  @Override
  public IQEWorkSpace createClipsWorkSpace(int[] clipIndexes, int previewPosition) {

    idle = false;

    if (type == Type.Temp) {
      throw new RuntimeException("cant call createClipWorkSpace(int clipIndex) from TempWorkSpace");
    }
    if (clipWorkSpace != null) {
      clipWorkSpace.destroy();
    }

    playerProgress = getPlayerApi().getControl().getCurrentPlayerTime();
    IPlayer player = getPlayerApi().getPlayer();
    getPlayerApi().clear();

    QStoryboard newStoryboard = new QStoryboard();
    newStoryboard.init(EngineFacade.getQEngine(), null);
    newStoryboard.setProperty(16405, Boolean.TRUE);

    // Each duplicate is appended to the new storyboard in the order given. Every clip
    // gets a full range built from its converted trim length.
    int insertIndex = 0;
    // Repeated indexes produce repeated copies, and an empty array leaves the child storyboard
    // without clips.
    for (int index : clipIndexes) {
      QClip clip = new QClip();
      storyboard.getClip(index).duplicate(clip);
      // The post-increment appends each copy after the previous one, keeping the order of
      // clipIndexes.
      newStoryboard.insertClip(clip, insertIndex++);
      QEffect qEffect = EffectLookupUtils
          .getEffectByGroup(clip, 61, 0);
      if (qEffect != null) {
        clip.removeEffect(qEffect);
      }
      //执行变速
      QRange srcRange = (QRange) clip.getProperty(12318);
      float speed = (float) clip.getProperty(12293);
      int changedLen = jallarix.engine.base.QUtils
          .convertPosition(srcRange.get(1), speed, false);

      // Each clip's property 12292 becomes a QRange from 0 to its converted length, whatever range
      // the parent clip had.
      QRange fullRange = new QRange(0, changedLen);
      clip.setProperty(12292, fullRange);
    }

    //设置预览分辨率
    StoryboardUtils.setPreviewSize(newStoryboard, StoryboardUtils.getPreviewSize(storyboard));

    clipWorkSpace = new QEWorkSpaceImpl(newStoryboard);

    clipWorkSpace.initWorkSpace(false);

    clipWorkSpace.getPlayerApi().getStateListeners().register(new PlayerSeekCallback() {
      @Override
      public void onSeekStart(int seekTime, PlayerAPI.Control.SeekBoy seekBoy,
          int bizPlayerFrom) {
        Iterator<PlayerSeekCallback> it = getPlayerApi().getStateListeners().iterator();
        while (it.hasNext()) {
          PlayerSeekCallback l = it.next();
          l.onSeekStart(seekTime, seekBoy, bizPlayerFrom);

        }
      }

      @Override
      public void onSeekProgress(int seekTime, PlayerAPI.Control.SeekBoy seekBoy,
          int bizPlayerFrom) {
        Iterator<PlayerSeekCallback> it = getPlayerApi().getStateListeners().iterator();
        while (it.hasNext()) {
          PlayerSeekCallback l = it.next();
          l.onSeekProgress(seekTime, seekBoy, bizPlayerFrom);
        }
      }

      @Override
      public void onSeekEnd(int seekTime, PlayerAPI.Control.SeekBoy seekBoy,
          int bizPlayerFrom) {
        Iterator<PlayerSeekCallback> it = getPlayerApi().getStateListeners().iterator();
        while (it.hasNext()) {
          PlayerSeekCallback l = it.next();
          l.onSeekEnd(seekTime, seekBoy, bizPlayerFrom);
        }

      }

      @Override
      public void onSeekCancel(int seekTime, PlayerAPI.Control.SeekBoy seekBoy,
          int bizPlayerFrom) {
        Iterator<PlayerSeekCallback> it = getPlayerApi().getStateListeners().iterator();
        while (it.hasNext()) {
          PlayerSeekCallback l = it.next();
          l.onSeekCancel(seekTime, seekBoy, bizPlayerFrom);
        }

      }
    });

    clipWorkSpace.getPlayerApi().getPositionListeners()
        .register(new PlayerPositionListener() {
          @Override
          public void onPositionChanged(int position) {
            Iterator<PlayerPositionListener> it = getPlayerApi().getPositionListeners().iterator();
            while (it.hasNext()) {
              PlayerPositionListener l = it.next();
              l.onPositionChanged(position);
            }
          }
        });

    clipWorkSpace.getPlayerApi().getProgressListeners().register(new PlayerTotalProgressListener() {
      @Override
      public void onProgress(int progress) {
        Iterator<PlayerTotalProgressListener> it = getPlayerApi().getProgressListeners().iterator();
        while (it.hasNext()) {
          PlayerTotalProgressListener l = it.next();
          l.onProgress(progress);
        }
      }
    });

    clipWorkSpace.getPlayerApi().setEventListener(new PlayerEventListener() {
      @Override
      public void onEvent(VEObserverWrapper veObserverWrapper) {
        if (getClipWorkSpace() == null || veObserverWrapper == null) {
          return;
        }
        IQEWorkSpace pickerWorkSpace = getClipWorkSpace();
        pickerWorkSpace.execute(new ObserverOperate(veObserverWrapper));
      }

      @Override
      public void onError(int i, String s) {
      }
    });

    clipWorkSpace.getPlayerApi().attachPlayer(player, new IPlayerCreateCallback() {
      @Override
      public void onPlayerCreate(@NonNull OperaParams operaParams) {
        BaseOperate baseOperate = new SeekOperate(PlayerRefreshListener.OperaRefreshType.TYPE_PLAYER_CREATE, operaParams);
        getClipWorkSpace().execute(baseOperate);
      }
    }, previewPosition);
    return clipWorkSpace;
  }

  /**
   * Opens a child session on a file that is not yet in the project; if clip init or insert fails
   * after the player has been detached, restorePlayer hands the player back before the exception
   * is thrown.
   */
  @Override
  public IQEWorkSpace createFileClipWorkSpace(String filePath, int previewPosition) {

    idle = false;
    if (type == Type.Temp) {
      throw new RuntimeException("cant call createClipWorkSpace(int clipIndex) from TempWorkSpace");
    }

    // Only source type 0 is accepted; this check runs before the existing child is destroyed or
    // the player is detached, so a rejected file leaves both in place.
    int sourceType = ClipSizeUtils.getSourceType(filePath);

    if (sourceType != 0) {
      throw new RuntimeException("not support file");
    }

    if (clipWorkSpace != null) {
      clipWorkSpace.destroy();
    }

    playerProgress = getPlayerApi().getControl().getCurrentPlayerTime();
    IPlayer player = getPlayerApi().getPlayer();
    getPlayerApi().clear();

    QStoryboard newStoryboard = new QStoryboard();
    newStoryboard.init(EngineFacade.getQEngine(), null);
    newStoryboard.setProperty(16405, Boolean.TRUE);

    QClip clip = new QClip();
    QMediaSource source = new QMediaSource(0, false, filePath);
    // A non-zero return from init counts as failure: restorePlayer releases the new storyboard,
    // sets idle and reattaches the player at playerProgress.
    if (clip.init(EngineFacade.getQEngine(), source) != 0) {
      restorePlayer(newStoryboard, player);
      throw new RuntimeException("init failed");
    }
    clip.setProperty(12348, IdGenerator.generateClipId());

    if (newStoryboard.insertClip(clip, 0) != 0) {
      // The clip was never inserted, so it is released on its own before the storyboard is
      // released.
      clip.unInit();
      restorePlayer(newStoryboard, player);
      throw new RuntimeException("insert failed");
    }

    //设置预览分辨率
    StoryboardUtils.setPreviewSize(newStoryboard, StoryboardUtils.getPreviewSize(storyboard));

    //执行变速
    QRange srcRange = (QRange) clip.getProperty(12318);
    float speed = (float) clip.getProperty(12293);
    int changedLen = jallarix.engine.base.QUtils
        .convertPosition(srcRange.get(1), speed, false);

    // As in createClipsWorkSpace, the file clip always gets a range from 0 to its converted
    // length.
    QRange fullRange = new QRange(0, changedLen);
    clip.setProperty(12292, fullRange);

    clipWorkSpace = new QEWorkSpaceImpl(newStoryboard);

    clipWorkSpace.initWorkSpace(false);

    // Only seek and progress events are forwarded for this child; it registers no position
    // forwarder and no event listener.
    clipWorkSpace.getPlayerApi().getStateListeners().register(new PlayerSeekCallback() {
      @Override
      public void onSeekStart(int seekTime, PlayerAPI.Control.SeekBoy seekBoy,
          int bizPlayerFrom) {
        Iterator<PlayerSeekCallback> it = getPlayerApi().getStateListeners().iterator();
        while (it.hasNext()) {
          PlayerSeekCallback l = it.next();
          l.onSeekStart(seekTime, seekBoy, bizPlayerFrom);

        }
      }

      @Override
      public void onSeekProgress(int seekTime, PlayerAPI.Control.SeekBoy seekBoy,
          int bizPlayerFrom) {
        Iterator<PlayerSeekCallback> it = getPlayerApi().getStateListeners().iterator();
        while (it.hasNext()) {
          PlayerSeekCallback l = it.next();
          l.onSeekProgress(seekTime, seekBoy, bizPlayerFrom);
        }
      }

      @Override
      public void onSeekEnd(int seekTime, PlayerAPI.Control.SeekBoy seekBoy,
          int bizPlayerFrom) {
        Iterator<PlayerSeekCallback> it = getPlayerApi().getStateListeners().iterator();
        while (it.hasNext()) {
          PlayerSeekCallback l = it.next();
          l.onSeekEnd(seekTime, seekBoy, bizPlayerFrom);
        }

      }

      @Override
      public void onSeekCancel(int seekTime, PlayerAPI.Control.SeekBoy seekBoy,
          int bizPlayerFrom) {
        Iterator<PlayerSeekCallback> it = getPlayerApi().getStateListeners().iterator();
        while (it.hasNext()) {
          PlayerSeekCallback l = it.next();
          l.onSeekCancel(seekTime, seekBoy, bizPlayerFrom);
        }

      }
    });

    clipWorkSpace.getPlayerApi().getProgressListeners().register(new PlayerTotalProgressListener() {
      @Override
      public void onProgress(int progress) {
        Iterator<PlayerTotalProgressListener> it = getPlayerApi().getProgressListeners().iterator();
        while (it.hasNext()) {
          PlayerTotalProgressListener l = it.next();
          l.onProgress(progress);
        }
      }
    });

    clipWorkSpace.getPlayerApi().attachPlayer(player, new IPlayerCreateCallback() {
      @Override
      public void onPlayerCreate(@NonNull OperaParams operaParams) {
        BaseOperate baseOperate = new SeekOperate(PlayerRefreshListener.OperaRefreshType.TYPE_PLAYER_CREATE, operaParams);
        getClipWorkSpace().execute(baseOperate);
      }
    }, previewPosition);

    return clipWorkSpace;
  }

  /**
   * Stored so that the worker built later in updateState receives it, and also pushed to a worker
   * that already exists.
   */
  @Override
  public void setSpecialBizPort(SpecialBizPort specialBizPort) {
    this.specialBizPort = specialBizPort;

    if (engineWorker != null) {
      engineWorker.setSpecialBizPort(specialBizPort);
    }
  }

  @Override
  public boolean isIdle() {
    // False while a child session is open, from its creation until closeClipWorkSpace.
    return idle;
  }

  @Override
  public void saveBackupStoryboard() {
    // Does nothing when the storyboard is null, as it is after destroy.
    if (storyboard != null) {
      // This snapshot is what restoreBackupStoryboard restores.
      backupStoryboard = new QStoryboard();
      storyboard.duplicate(backupStoryboard);
    }
  }

  /**
   * Compares the current storyboard's effects of the given group against the storyboard the worker
   * keeps under stackKey; returns false before updateState has created the worker.
   */
  @Override
  public boolean isEffectListChanged(String stackKey, int group) {
    if (engineWorker != null) {
      QStoryboard oldStoryboard = engineWorker.getStoryboard(stackKey);

      return EffectDao.isEffectListChanged(getStoryboard(), oldStoryboard, group);
    }
    return false;
  }

  /**
   * Hands the borrowed player back from the child: listener lists are cleared so no more events
   * are forwarded, the player is detached from the child, reattached here at progress with a
   * creation seek, and then the child is destroyed.
   */
  @Override
  public void closeClipWorkSpace(int progress) {
    // A second call after the first close, or a call when no session was opened, returns here.
    if (idle) {
      return;
    }
    idle = true;
    if (clipWorkSpace == null) {
      return;
    }

    clipWorkSpace.getPlayerApi().getStateListeners().clear();
    clipWorkSpace.getPlayerApi().getPositionListeners().clear();
    clipWorkSpace.getPlayerApi().getSizeListeners().clear();
    clipWorkSpace.getPlayerApi().getProgressListeners().clear();
    IPlayer player = clipWorkSpace.getPlayerApi().getPlayer();
    clipWorkSpace.getPlayerApi().clear();

    getPlayerApi().attachPlayer(player, new IPlayerCreateCallback() {
      @Override
      public void onPlayerCreate(@NonNull OperaParams operaParams) {
        execute(new SeekOperate(PlayerRefreshListener.OperaRefreshType.TYPE_PLAYER_CREATE, operaParams));
      }
    }, progress);


    //销毁之前的effectWorkSpace
    clipWorkSpace.destroy();
  }

  /**
   * Exports the live storyboard; throws before updateState and always throws for Temp workspaces.
   */
  @Override
  public ProjectExportManager exportProject(ExportListener exportListener) {
    if (!initialized) {
      throw new IllegalStateException("WorkSpace not init yet");
    }

    if (type == Type.Temp) {
      throw new IllegalStateException("Temp WorkSpace can't exprot");
    }

    return new ProjectExportManager(false, storyboard, exportListener);
  }

  /**
   * Builds all per-session objects. iEngine answers through this workspace's getters, so
   * components built with it see the current fields, including a storyboard swapped in later by
   * applyStoryboard.
   */
  @Override
  public void updateState(boolean paused, int previewPosition) {
    initialized = true;

    // The backup is only taken here if setDuplicateOnInit(true) was called before this method.
    if (duplicateOnInit) {
      backupStoryboard = new QStoryboard();
      storyboard.duplicate(backupStoryboard);
    }

    IEngine iEngine = new IEngine() {
      @Override
      public ThemeAPI getTheme() {
        return getStoryboardApi().getThemeAPI();
      }

      @Override
      public VeMSize getEngineSize() {
        return getPlayerApi().getStreamSize();
      }

      @Override
      public VeMSize getDisplaySize() {
        return getStoryboardApi().getStoryboardSize();
      }

      @Override
      public QStoryboard getStoryboard() {
        return QEWorkSpaceImpl.this.getStoryboard();
      }

      @Override
      public ClipAPI getClipApi() {
        return QEWorkSpaceImpl.this.getClipApi();
      }

      @Override
      public FrameAPI getFrameApi() {
        return QEWorkSpaceImpl.this.getFrameApi();
      }

      @Override
      public EffectAPI getEffectApi() {
        return QEWorkSpaceImpl.this.getEffectApi();
      }

      @Override
      public PlayerAPI getPlayerApi() {
        return QEWorkSpaceImpl.this.getPlayerApi();
      }

      @Override
      public IQEWorkSpace getWorkSpace() {
        return QEWorkSpaceImpl.this;
      }

      @Override
      public VeMSize getPreviewSize() {
        return QEWorkSpaceImpl.this.getPlayerApi().getPreviewSize();
      }
    };

    storyboardApi = new StoryboardApiImpl(iEngine);
    playerApi = new PlayerAPIImpl(new PlayerAPIImpl.InnerCallBack() {

      // Kept per player API instance, so sizes are passed to the worker once, on the first event
      // in which qvi, qviBg and both stream dimensions are non-zero.
      private boolean firstEvent = true;

      @Override
      public void onPlayerEvent(int qvi, int qviBg, int qcpNewWidth, int qcpNewHeight,
          int streamWidth, int streamHeight) {
        if (qvi != 0 && qviBg != 0 && streamWidth != 0 && streamHeight != 0 && firstEvent) {
          firstEvent = false;
          engineWorker.setSizes(qvi, qviBg, qcpNewWidth, qcpNewHeight, streamWidth,
              streamHeight);
        }
      }
    }, true);
    // Reads audioEnabled, so setMuted has to be called before initWorkSpace/updateState for it to
    // take effect.
    playerApi.setPlayEnabled(audioEnabled);
    // previewPosition is used both as the start position and as the bizPlayerFrom stamped on the
    // creation seek.
    playerApi.createPlayerWithSeek(storyboard, new IPlayerCreateCallback() {
      @Override
      public void onPlayerCreate(@NonNull OperaParams operaParams) {
        BaseOperate baseOperate = new SeekOperate(PlayerRefreshListener.OperaRefreshType.TYPE_PLAYER_CREATE, operaParams);
        baseOperate.setBizPlayerFrom(previewPosition);
        execute(baseOperate);
      }
    }, paused, true, previewPosition);

    clipApi = new ClipManager(iEngine);
    effectApi = new EffectAPIImpl(iEngine);
    frameApi = new FrameTimeCalculator(30, clipApi);

    engineWorker = new QEEngineWorker(iEngine);
    engineWorker.setSpecialBizPort(specialBizPort);
    // The storyboard, clip and effect APIs are registered as refresh-data listeners on the worker.
    engineWorker.addRefreshDataListener(storyboardApi);
    engineWorker.addRefreshDataListener(clipApi);
    engineWorker.addRefreshDataListener(effectApi);

    observers = new ObserverManager();

    // Every operation the worker completes is handed to the observers through notifyOperate.
    engineWorker.addWorkListener(new EngineWorkListener() {
      @Override
      public void onWorkDone(BaseOperate baseOperate) {
        observers.notifyOperate(baseOperate);
      }
    });

    engineWorker.setPlayerRefreshListener(playerApi.getRefreshListener());
    // The worker's route back into this workspace: setStoryboard swaps the storyboard without
    // seeking, saveStoryboard goes through the debounced save, and release destroys the storyboard
    // API.
    engineWorker.setWorkSpaceApi(new WorkSpaceApi() {
      @Override
      public boolean isValid() {
        return playable;
      }

      @Override
      public void setSaveEnabled(boolean enable) {
        playable = enable;
      }

      @Override
      public void setStoryboard(QStoryboard storyboard) {
        applyStoryboard(storyboard, true, false);
      }

      @Override
      public void saveStoryboard(QStoryboard storyboard, boolean refresh) {
        postStoryboard(storyboard, refresh);
      }

      @Override
      public void release() {
        getStoryboardApi().destroy();
      }

      @Override
      public IQEWorkSpace getWorkSpace() {
        return QEWorkSpaceImpl.this;
      }
    });
  }

  @Override
  public EffectAPI getEffectApi() {
    return effectApi;
  }

  @Override
  public void setMuted(boolean enable) {
    audioEnabled = enable;
  }

  @Override
  public void destroy() {
    // Does nothing if never initialised or already destroyed, so calling it twice is harmless.
    if (!initialized) {
      return;
    }

    initialized = false;


    // The worker's queue is emptied and the worker released before the storyboard is uninitialised
    // at the end of this method.
    if (engineWorker != null) {
      engineWorker.clearQueue();
      engineWorker.setPlayerRefreshListener(null);
      engineWorker.clearWorkListeners();
      engineWorker.release();
    }

    if (disposables != null) {
      // Disposing the save subscription means a storyboard still waiting out the 150 ms debounce
      // is never written.
      disposables.clear();
    }
    subscription = null;
    storyboardEmitter = null;

    if (observers != null) {
      observers.release();
      observers = null;
    }

    // The player API is not released here; release() is the method that clears and releases it.
    if (storyboardApi != null) {
      storyboardApi.load();
      storyboardApi = null;
    }

    if (storyboard != null) {
      storyboard.unInit();
      storyboard = null;
    }
  }

  @Override
  public IEngineWorker getEngineWorker() {
    return engineWorker;
  }

  @Override
  public void execute(BaseOperate op) {
    // Operations submitted before updateState has created the worker are dropped without error.
    if (engineWorker != null) {
      engineWorker.submitOperate(op);
    }
  }

  @Override
  @Deprecated
  public QStoryboard getStoryboard() {
    return this.storyboard;
  }

  @Override
  public Type getType() {
    return type;
  }

  /**
   * Initialises the target on the engine with property 16405 set before duplicating into it,
   * matching child storyboards; used by restoreBackupStoryboard.
   */
  private QStoryboard copyStoryboard(@NonNull QStoryboard originSb) {
    QStoryboard newSb = new QStoryboard();
    newSb.init(EngineFacade.getQEngine(), null);
    newSb.setProperty(16405, Boolean.TRUE);
    originSb.duplicate(newSb);
    return newSb;
  }

  /**
   * Undo path for createFileClipWorkSpace: releases the half-built child storyboard, marks the
   * session closed and reattaches the player here at playerProgress.
   */
  private void restorePlayer(QStoryboard newStoryboard, IPlayer player) {
    newStoryboard.unInit();
    idle = true;
    getPlayerApi().attachPlayer(player, new IPlayerCreateCallback() {
      @Override
      public void onPlayerCreate(@NonNull OperaParams operaParams) {
        execute(new SeekOperate(PlayerRefreshListener.OperaRefreshType.TYPE_PLAYER_CREATE, operaParams));
      }
    }, playerProgress);
  }

  /**
   * Observable.create runs its subscribe body on the trampoline scheduler during subscribe, so
   * storyboardEmitter is set before the constructor returns. debounce then saves only the last
   * storyboard of a burst: posts at 0, 100 and 200 ms produce one save of the 200 ms storyboard at
   * about 350 ms.
   */
  private void setupSaveSubscription() {
    disposables = new CompositeDisposable();
    subscription = Observable.create(new ObservableOnSubscribe<QStoryboard>() {
          @Override
          public void subscribe(ObservableEmitter<QStoryboard> emitter) throws Exception {
            storyboardEmitter = emitter;
          }
        })
        .subscribeOn(Schedulers.trampoline()).debounce(150, TimeUnit.MILLISECONDS, Schedulers.io())
        .observeOn(Schedulers.io()).subscribe(new Consumer<QStoryboard>() {
          @Override
          public void accept(QStoryboard storyboard) throws Exception {
            // needsRefresh is read when the save runs, not when the storyboard was posted.
            ProjectStore.saveProjectQuietly(project, storyboard, true, needsRefresh);
          }
        });
    disposables.add(subscription);
  }

  // set storyboard & reset player
  private void applyStoryboard(QStoryboard storyboard, boolean changed, boolean seekTo) {
    if (!initialized) {
      return;
    }
    this.storyboard = storyboard;
    if (this.storyboardResult != null) {
      this.storyboardResult.storyboard = storyboard;
    }
    int seekPos = playerApi.getControl().getCurrentPlayerTime();
    playerApi.createPlayer(this.storyboard, new IPlayerCreateCallback() {
          @Override
          public void onPlayerCreate(@NonNull OperaParams operaParams) {
            execute(new SeekOperate(PlayerRefreshListener.OperaRefreshType.TYPE_PLAYER_CREATE, operaParams));
          }
        }, changed, seekTo,
        Math.min(seekPos, this.storyboard.getDuration()), 1);

    // trigger state refresh
    if (storyboardApi != null) {
      storyboardApi.unload();
    }
    if (clipApi != null) {
      clipApi.clearClips();
    }
    if (effectApi != null) {
      effectApi.refreshEffects();
    }
  }

  private void postStoryboard(QStoryboard storyboard, boolean refresh) {
    // Posts are dropped before updateState has run, after destroy, while autosave is blocked, and
    // always for Temp workspaces, which have no save subscription.
    if (!initialized || saveBlocked || type == Type.Temp) {
      return;
    }
    // A false refresh never clears a pending true; only setNeedsRefresh does.
    if (refresh) {
      needsRefresh = refresh;
    }
    if (storyboardEmitter != null) {
      storyboardEmitter.onNext(storyboard);
    }
  }

  @Override
  public void deleteProject() {
    // Autosave is blocked first, so posts arriving after deletion are dropped by postStoryboard.
    saveBlocked = true;
    ProjectStore.deleteProject(project);
  }

  /**
   * Restores the backup storyboard, recreates the player and saves the project.
   *
   * @param changed 是否变更
   */
  @Override
  public void restoreBackupStoryboard(boolean changed) {
    // Does nothing without a backup. A copy of the backup is applied with a seek, then a duplicate
    // of it is saved directly, outside the debounced stream and regardless of saveBlocked.
    QStoryboard targetStoryboard = backupStoryboard;
    if (targetStoryboard != null) {
      targetStoryboard = copyStoryboard(targetStoryboard);
      applyStoryboard(targetStoryboard, changed, true);
      QStoryboard tempCopy = new QStoryboard();
      storyboard.duplicate(tempCopy);
      ProjectStore.saveProjectQuietly(project, tempCopy, true, needsRefresh);
    }
  }

  @Override
  public IQEWorkSpace getClipWorkSpace() {
    return clipWorkSpace;
  }

  @Override
  public void setStoryboard(QStoryboard storyboard, boolean unload) {
    // A null storyboard or the one already installed is ignored; with unload the old storyboard is
    // uninitialised before the swap.
    if (storyboard != null && storyboard != this.storyboard) {
      if (unload) {
        this.storyboard.unInit();
      }
      applyStoryboard(storyboard, true, true);
    }
  }

  @Override
  public void saveProject() {
    // Saves a duplicate at once with refresh true, bypassing the debounce and saveBlocked.
    QStoryboard newStoryboard = new QStoryboard();
    storyboard.duplicate(newStoryboard);
    ProjectStore.saveProjectQuietly(project, newStoryboard, true, true);
  }

  @Override
  public void closeClipWorkSpaceAtSavedProgress() {
    // Closes at the playback time captured when the child session was opened.
    closeClipWorkSpace(playerProgress);
  }

  @Override
  public void refreshCover() {
    // Passes a duplicate to ProjectStore.refreshCover with false as its last argument.
    QStoryboard newStoryboard = new QStoryboard();
    storyboard.duplicate(newStoryboard);
    ProjectStore.refreshCover(project, newStoryboard, false);
  }

  /**
   * Unlike destroy, releases the player API, but leaves initialized, the storyboard and the save
   * subscription as they are.
   */
  @Override
  public void release() {
    if (observers != null) {
      observers.release();
    }
    if (playerApi != null) {
      playerApi.clear();
      playerApi.release();
    }
    if (engineWorker != null) {
      engineWorker.clearWorkListeners();
      engineWorker.release();
    }
    specialBizPort = null;
  }

  @Override
  public boolean hasTemplateGroupItems(String stylePath) {
    return EffectTransformUtils.hasTemplateGroupItems(stylePath);
  }

  @Override
  public void initWorkSpace(boolean paused) {
    // Always starts at preview position 1, which also becomes the bizPlayerFrom of the creation
    // seek.
    updateState(paused, 1);
  }

  @Override
  public void setDuplicateOnInit(boolean enable) {
    duplicateOnInit = enable;
  }

  @Override
  public void setPlaybackEnabled(boolean enable) {
    this.autoPlay = enable;
  }

  @Override
  public boolean hasPendingOperations() {
    // SeekOperate.seekPending is static, so it is shared by every workspace.
    return SeekOperate.seekPending || (engineWorker != null && engineWorker.hasPendingTasks());
  }

  @Override
  public boolean isPlaybackEnabled() {
    return autoPlay;
  }

  @Override
  public ClipAPI getClipApi() {
    return clipApi;
  }

  @Override
  public PlayerAPI getPlayerApi() {
    return playerApi;
  }
  
  @Override
  public FrameAPI getFrameApi() {
    return frameApi;
  }

  @Override
  public String getProjectTitle() {
    // Returns the project's prj_url, or null for Temp workspaces that have no project.
    return project == null ? null : project.prj_url;
  }
}
