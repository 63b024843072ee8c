/*
 * Describes one storage location by its path and reports its total, free and used space, read
 * through StatFs and formatted with Android's Formatter. refresh stores the context, then copies
 * every getter's result into the public fields. The getters query the file system afresh on each
 * call, so the fields change only on the next refresh.
 */
package org.prirerel.mapyourtown.util;

import android.content.Context;
import android.os.StatFs;
import android.text.format.Formatter;

import java.io.File;

public class StorageVolume extends Base {
	public String label;
	public String path;
	public String totalSizeText;
	public long totalBytes;
	public String freeSizeText;
	public long freeBytes;
	public String usedSizeText;
	public long usedBytes;
	public String description;
	public String subtitle;
	public boolean available;

	public Context context;

	public StorageVolume(String label, String path, String subtitle, String description) {
		this.label = label;
		this.path = path;
		this.subtitle = subtitle;
		this.description = description;
	}

	/**
	 * The context must be stored first because the size-text getters below pass it to Formatter.
	 */
	public void refresh(Context context) {
		this.context = context;
		available = isAvailable();
		totalSizeText = getTotalSizeText();
		totalBytes = getTotalBytes();
		freeSizeText = getFreeSizeText();
		freeBytes = getFreeBytes();
		usedSizeText = getUsedSizeText();
		usedBytes = getUsedBytes();
	}

	/**
	 * Built from two separate StatFs reads, so it is 0 - 0 = 0 when the path cannot be read.
	 */
	public long getUsedBytes() {
		return getTotalBytes() - getFreeBytes();
	}

	/**
	 * Unavailable volumes show "?" instead of a size, as in the two getters below.
	 */
	public String getUsedSizeText() {
		if ( isAvailable() ) {
			return Formatter.formatFileSize(context, getUsedBytes() );
		}
		return "?";
	}
	
	public String getFreeSizeText() {
		if ( isAvailable() ) {
			return Formatter.formatFileSize(context, getFreeBytes() );
		}
		return "?";
	}

	public String getTotalSizeText() {
		if ( isAvailable() ) {
			return Formatter.formatFileSize(context, getTotalBytes() );
		}
		return "?";
	}

	/**
	 * The block count is cast to long before multiplying: 1,000,000 blocks of 4096 bytes is
	 * 4,096,000,000, beyond int range. A path StatFs rejects throws IllegalArgumentException and
	 * leaves the result at 0.
	 */
	public long getFreeBytes() {
		long bytesAvailable = 0;
		try {
			StatFs stat = new StatFs(path);
			long availableBlocks = (long) stat.getFreeBlocks();
			bytesAvailable = availableBlocks * stat.getBlockSize();
		} catch (IllegalArgumentException e) {
		}
		return bytesAvailable;
	}

	public boolean isAvailable() {
		// /data counts as present without checking; any other path counts only if File.list()
		// returns non-null, which needs an existing, readable directory.
		if ( path.equals("/data") ) {
			return true;
		} else {
			return new File(path).list() != null;
		}
	}

	public long getTotalBytes() {
		long bytesAvailable = 0;
		try {
			StatFs stat = new StatFs(path);
			long total = (long) stat.getBlockCount();
			bytesAvailable = total * stat.getBlockSize();
		} catch (IllegalArgumentException e) {
		}
		return bytesAvailable;
	}

}
