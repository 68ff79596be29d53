/*
 * Path-string wrappers over java.io.File: existence checks, creating and deleting folders,
 * building new file paths under the app's files folder, and whole-file reads and writes. Every
 * path builder goes through getFolderPath, which creates the folder, so a returned path's parent
 * exists. Read and write errors print a stack trace and come back as null or false, not as
 * exceptions.
 */
package com.symeto.lib.tools.file;

import com.tallavel.tools.MyApplication;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * File helpers on plain paths. New paths lie in the app's external files folder (its internal
 * files folder when there is no external storage), taken from MyApplication.getInstance().
 */
public class FileHelper {
	/**
	 * Added to the time in picture names so that two calls in the same millisecond still differ.
	 * createPictureFilePath being synchronized guards it.
	 */
	private static int sPictureCount = 0;

	public static boolean fileIsExist(String path) {
		return new File(path).exists();
	}

	public static boolean isDirectory(String path) {
		return new File(path).isDirectory();
	}

	public static void mkDir(String path) {
		// Missing parents are created too. The result of mkdirs is ignored.
		new File(path).mkdirs();
	}

	/**
	 * Deletes a file, or a folder with everything in it. A null path does nothing.
	 */
	public static void deleteDirectory(String path) {
		if (path != null) {
			delete(new File(path));
		}
	}

	private static void delete(File file) {
		// listFiles gives null for a plain file or an unreadable folder, so such a path is just
		// deleted. Children go first because a non-empty folder cannot be deleted. Failures are
		// ignored.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	public static long getFileSize(String path) {
		return new File(path).length();
	}

	/**
	 * The app's files folder, or its subfolder folder when that is not null; created if missing.
	 */
	public static String getFolderPath(String folder) {
		MyApplication app = MyApplication.getInstance();
		File root = app.getExternalFilesDir(null);
		// getExternalFilesDir returns null when external storage is not available.
		if (root == null) {
			root = app.getFilesDir();
		}
		String path = folder == null ? root.getPath() : root.getPath() + "/" + folder;
		mkDir(path);
		return path;
	}

	public static String createFilePath(String folder, String fileName) {
		return getFolderPath(folder) + "/" + fileName;
	}

	/**
	 * A path in folder named after the user and the url, e.g. "tom_1a2b3c_logo.png" for
	 * ".../logo.png"; the url's hash keeps urls with the same last part apart.
	 */
	public static String createFilePathByUrl(String username, String url, String folder) {
		// Takes the text after the last '/' (the whole url when there is none) and turns every
		// other character into '_': for example, "a b.png" becomes "a_b.png".
		String name = url.substring(url.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
		return createFilePath(folder, (username == null ? "" : username + "_")
				+ Integer.toHexString(url.hashCode()) + "_" + name);
	}

	/**
	 * A new .jpg path in folder that no earlier call returned.
	 */
	public static synchronized String createPictureFilePath(String folder) {
		return createFilePath(folder, "picture_" + System.currentTimeMillis() + "_"
				+ (sPictureCount++) + ".jpg");
	}

	/**
	 * False when the file cannot be written.
	 */
	public static boolean writeFile(String path, byte[] data) {
		try {
			OutputStream out = new FileOutputStream(path);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The whole file, or null when it cannot be read.
	 */
	public static byte[] readAll(String path) {
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(path));
			try {
				// Sized from the length at open time. If the file shrinks before reading,
				// readFully throws EOFException, which is caught as an IOException.
				byte[] data = new byte[(int) new File(path).length()];
				in.readFully(data);
				return data;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean copyFile(String sourcePath, String targetPath) {
		// Holds the whole source file in memory before writing it.
		return writeFile(targetPath, readAll(sourcePath));
	}
}
