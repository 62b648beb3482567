package com.selvato.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class StorageManager {

	private static final String FILE_PATH_VOLD = "/system/etc/vold.fstab";
	private static final String FILE_PATH_MOUNT = "/proc/mounts";

	/**
	 * Mount points come from dev_mount lines in vold.fstab, with duplicates dropped. The default
	 * path is used only when the file is missing, so a file without such lines yields an empty
	 * list.
	 */
	public static List<String> getStoragePaths() {
		String defaultStoragePath = "/mnt/sdcard";
		List<String> storagePaths = new ArrayList<String>();
		try {
			defaultStoragePath = Environment.getExternalStorageDirectory().getCanonicalPath();
		} catch (Exception e) {
		}

		// Fall back to the external storage directory if vold.fstab can't be read
		Scanner sc = null;
		try {
			sc = new Scanner(new FileInputStream(new File(FILE_PATH_VOLD)));

			while (sc.hasNextLine()) {
				String line = sc.nextLine();
				if (line.startsWith("dev_mount")) {
					// The mount point is the third field, split on any run of spaces or tabs; a
					// line with fewer fields is skipped.
					String[] fields = line.split("\\s+");
					if (fields.length > 2 && !storagePaths.contains(fields[2])) {
						storagePaths.add(fields[2]);
					}
				}
			}
		} catch (FileNotFoundException e) {
			storagePaths.add(defaultStoragePath);
		} finally {
			if (sc != null) {
				sc.close();
			}
		}

		return storagePaths;
	}

	public static boolean isMounted(String mountPoint) {
		boolean mounted = false;
		Scanner sc = null;
		try {
			sc = new Scanner(new FileInputStream(new File(FILE_PATH_MOUNT)));
			while (sc.hasNextLine()) {
				// The mount point is the second field of a line; it must match as a whole.
				String[] fields = sc.nextLine().split("\\s+");
				if (fields.length > 1 && fields[1].equals(mountPoint)) {
					mounted = true;
					break;
				}
			}
		} catch (FileNotFoundException e) {
			mounted = false;
		} finally {
			if (sc != null) {
				sc.close();
			}
		}

		return mounted;
	}
}
