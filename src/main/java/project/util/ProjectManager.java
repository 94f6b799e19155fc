/*
 * Creates and loads project records. createProject fills a new QEDBProject with timestamps and
 * with paths under the engine's project root, using a folder name taken from the current time.
 * loadProject rebuilds a record from an existing .prj file by opening it through the engine to
 * read size, clip count and duration. The slideshow loader is used when a sibling _storyboard.prj
 * exists, and the ordinary storyboard loader otherwise. Dates are formatted with Locale.US so the
 * text does not depend on the device locale.
 */
package project.util;

import android.text.TextUtils;
import android.util.Log;

import app.EngineFacade;
import app.effect4.StoryboardUtils;
import app.effect4.ThemeUtil;
import app.effects.BubbleSubtypes;
import app.media3.SizeUtil;
import app.project.workspace.ProjectStore;
import app.project.workspace.StoryboardResult;

import com.valmenix.zoo.base.project.engine.QEDBProject;
import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.project.ThemeType;
import com.jallarix.support.ktx.AppUtilsKt;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import slideshow2.SlideProjectManager;
import slideshow2.SlideShowResult;

import jallarix.engine.QEngine;
import jallarix.engine.storyboard.QStoryboard;

public class ProjectManager {

	/**
	 * The quoted word is emitted literally, so names are Project_ followed by eight date digits,
	 * an underscore and six time digits.
	 */
	public static final String PROJECT_NAME_FORMAT = "'Project'_yyyyMMdd_HHmmss";
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss"; // 24小时制

	public static QEDBProject createProject(ThemeType themeType, String extras, String prj_name) {
		QEDBProject db_prj = new QEDBProject();

		Date now = new Date();
		String strDate = formatDate(now);
		// Both strings come from the same Date, so the stored timestamps and the folder name agree
		// to the second.
		String projectName = formatProjectName(now);

		// 创建时间
		db_prj.create_time = strDate;

		// 修改时间
		db_prj.modify_time = strDate;

		// 标题
		db_prj.title = "";

		// 路径
		db_prj.prj_url = buildProjectPath(projectName);

		// prj_name keeps its default when the argument is null or empty.
		if (!TextUtils.isEmpty(prj_name)) {
			db_prj.prj_name = prj_name;
		}

		db_prj.theme_type = themeType.code;

		// 缩略图
		db_prj.thumbnail = buildThumbnailPath(projectName);

		db_prj.extras = extras;

		return db_prj;
	}

	public static String formatTime(long time) {
		// A new formatter per call means concurrent callers never share a SimpleDateFormat, which
		// is not thread-safe; the long is read as epoch milliseconds.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		return simpleDateFormat.format(time);
	}

	public static String formatDate(Date now) {
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(now);
	}

	public static String formatProjectName(Date now) {
		return new SimpleDateFormat(PROJECT_NAME_FORMAT, Locale.US).format(now);
	}

	public static String buildThumbnailPath(String projectName) {
		// Files live in a folder named after the project, as root + name/ + name.jpg; the root is
		// concatenated directly, so it must already end with a separator.
		return EngineFacade.getVcmConfig().getProjectRootDir() + projectName + File.separator + projectName + ".jpg";
	}

	public static String buildProjectPath(String projectName) {
		return EngineFacade.getVcmConfig().getProjectRootDir() + projectName + File.separator + projectName + ".prj";
	}

	public static String buildCoverPath(String projectName, String projectUrl, String imgName, boolean isTemp) {
		String append_cover_url = isTemp ? "_tempCover_" : "_exportCover_";
		// Parts are joined with no separator: name "p", url "/x", image "1" and isTemp false give
		// "p/x_exportCover_1.jpg".
		return projectName + projectUrl + append_cover_url + imgName + ".jpg";
	}

	/**
	 * 应用内部目录下的默认工程文件路径
	 */
	public static String buildDefaultProjectPath(String prj_name) {
		// The milliseconds go into the folder name only, so repeated calls give distinct folders
		// while the file inside keeps the plain name.
		return AppUtilsKt.getApplication().getFilesDir() + File.separator + prj_name
			+ System.currentTimeMillis() + File.separator + prj_name + ".prj";
	}

	public static String buildProjectPathWithName(String projectName, String fileName) {
		return EngineFacade.getVcmConfig().getProjectRootDir() + projectName + File.separator + fileName + ".prj";
	}

	public static QEDBProject loadProject(String prjUrl) {

		QEngine qEngine =EngineFacade.getQEngine();
		QEDBProject qedbProject = new QEDBProject();
		Log.d("QEProjectMgr", "QEProjectEngine ---------" + FileUtils.getFileNameWithoutExtension(prjUrl));

		File prjFile = new File(prjUrl);
		// A missing file has a lastModified of 0, so both timestamps then show the epoch instant.
		qedbProject.modify_time = qedbProject.create_time = formatDate(new Date(prjFile.lastModified()));
		qedbProject.title = "";
		qedbProject.prj_url = prjUrl;
		qedbProject.thumbnail = prjUrl.replace(".prj", ".jpg");
		File prjDir = prjFile.getParentFile();
		if (prjDir != null) {
			String[] files = prjDir.list();
			if (files != null && files.length != 0) {
				for (String file : files) {
					// When several names match, the last one listed wins, and list order is not
					// guaranteed; coverURL keeps the bare name, while export_cover_path gets the
					// full path.
					if (file.contains("_cover_")) {
						qedbProject.coverURL = file;
					}
					if (file.contains("_exportCover_")) {
						qedbProject.export_cover_path = prjDir.getPath() + File.separator + file;
					}
				}
			}
		}

		String slidePath = prjUrl.replace(".prj", "_storyboard.prj");
		// If the sidecar exists but the .prj does not, control falls to the ordinary loader below.
		if (new File(slidePath).exists() && new File(prjUrl).exists()) {
			Log.d("QEProjectMgr", "QEProjectEngine ---------Slide PrjUrl=" + prjUrl);

			SlideShowResult slideResult = SlideProjectManager.loadSession(qEngine, prjUrl);
			if (slideResult.isSuccess()) {
				QStoryboard getStoryboard =slideResult.slideShowSession.GetStoryboard();
				VeMSize storyboardSize = getStoryboardSize(getStoryboard);
				if (storyboardSize != null) {
					qedbProject.streamWidth = storyboardSize.width;
					qedbProject.streamHeight = storyboardSize.height;
				}
				// Only this branch sets theme_type; the ordinary branch leaves the default.
				qedbProject.theme_type = ThemeType.STORY_THEME.code;
				qedbProject.clip_count = getStoryboard.getClipCount();
				qedbProject.duration = getStoryboard.getDuration();

				// The engine objects are released before returning, so the record holds only
				// copied numbers.
				getStoryboard.unInit();
				slideResult.slideShowSession.unInit();
				Log.d("QEProjectMgr", "QEProjectEngine ---------SlideShow loadSuccess");
				return qedbProject;
			} else {
				Log.d("QEProjectMgr", "QEProjectEngine ---------loadFailed =" + slideResult);
			}
		} else {
			StoryboardResult project = ProjectStore.loadProject(qEngine, prjUrl);
			if (project.isSuccess()) {
				QStoryboard getStoryboard =project.storyboard;
				VeMSize storyboardSize = getStoryboardSize(getStoryboard);
				if (storyboardSize != null) {
					qedbProject.streamWidth = storyboardSize.width;
					qedbProject.streamHeight = storyboardSize.height;
				}
				qedbProject.clip_count = getStoryboard.getClipCount();
				qedbProject.duration = getStoryboard.getDuration();
				getStoryboard.unInit();
				Log.d("QEProjectMgr", "QEProjectEngine ---------loadSuccess");
				return qedbProject;
			} else {
				Log.d("QEProjectMgr", "QEProjectEngine ---------loadFailed =" + project);
			}
		}

		// Null means the chosen loader failed; the failure is only logged.
		return null;
	}

	public static VeMSize getStoryboardSize(QStoryboard qStoryboard) {
		if (qStoryboard == null) {
			return null;
		}
		// Themes flagged by BubbleSubtypes get a fixed default size instead of the storyboard's
		// preview size.
		return BubbleSubtypes.usesDefaultSize(ThemeUtil.getThemeId(qStoryboard)) ? SizeUtil.defaultSize() : StoryboardUtils.getPreviewSize(qStoryboard);
	}
}
