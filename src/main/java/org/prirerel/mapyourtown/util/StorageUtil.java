package org.prirerel.mapyourtown.util;

import android.os.StatFs;

import java.io.File;

public class StorageUtil {

	/**
	 *
	 * @param root storage path
	 * @return available free space in bytes
	 */
	@SuppressWarnings("deprecation")
	public static long getAvailableBytes(File root){

		// Returns -1 when the path is missing or is not a directory.
		if(!root.exists()||!root.isDirectory())  
			return -1;

		StatFs stat = new StatFs(root.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		
		// Both values are long, so large volumes do not overflow int. For example, 1,000,000
		// blocks of 4096 bytes gives 4,096,000,000.
		return availableBlocks * blockSize;

	}
}
