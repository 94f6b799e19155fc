/*
 * Deletes files and whole directory trees and inspects file paths. deleteDirectory handles plain
 * files through deleteFile and subdirectories by calling itself, and it stops at the first
 * failure.
 */
package project.util;

import android.text.TextUtils;

import java.io.File;

public class FileUtils {
	public static boolean deleteDirectory(String sPath) {
		// 如果sPath不以文件分隔符结尾，自动添加文件分隔符
		if (!sPath.endsWith(File.separator)) {
			sPath = sPath + File.separator;
		}
		File dirFile = new File(sPath);
		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		boolean flag = true;
		// 删除文件夹中的所有文件包括子目录
		File[] files = dirFile.listFiles();
		if (files == null) {
			// listFiles gives null when the directory cannot be read; that case reports success
			// without deleting the directory itself.
			return true;
		}
		for (int i = 0; i < files.length; i++) {
			// 删除子文件
			if (files[i].isFile()) {
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag)
					break;
			} // 删除子目录
			else {
				// A failure at any depth ends the loop, so later entries and every parent
				// directory are left in place.
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
		}
		if (!flag)
			return false;
		// 删除当前目录
		if (dirFile.delete()) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean deleteFile(String sPath) {
		boolean flag = false;
		if (TextUtils.isEmpty(sPath)) {
			return flag;
		}
		File file = new File(sPath);
		// 路径为文件且不为空则进行删除
		if (file.isFile()) {
			try {
				flag = file.delete();
			} catch (Exception e) {
				flag = false;
			}
		}
		return flag;
	}

	public static String getFileNameWithoutExtension(String filePath) {
		String name = new File(filePath).getName();
		if (TextUtils.isEmpty(name)) {
			return name;
		}
		int dotPos = name.lastIndexOf(".");
		// Requiring dotPos > 0 keeps names that only start with a dot whole, so ".nomedia" stays
		// as is, "clip.mp4" becomes "clip" and "a.b.c" becomes "a.b".
		if (dotPos > 0) {
			name = name.substring(0, dotPos);
		}
		return name;
	}

	public static boolean isExistingFile(String filePath) {
		boolean bExist = false;
		if (TextUtils.isEmpty(filePath)) {
			return bExist;
		}
		File file = new File(filePath);
		if (file.isFile() && file.exists()) {
			return true;
		}
		return bExist;
	}
}
