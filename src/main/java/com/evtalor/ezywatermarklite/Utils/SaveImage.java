package com.evtalor.ezywatermarklite.Utils;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveImage {

	/**
	 * ".png" is appended, so fileName is a path without extension. Any IOException or failed
	 * compress yields false.
	 */
	public boolean storeImage(Bitmap imageData, String fileName) {
		try {
			fileName += ".png";
			FileOutputStream outStream = new FileOutputStream(fileName);
			BufferedOutputStream bos = new BufferedOutputStream(outStream);
			boolean compressed;
			try {
				// The quality value 100 has no effect for PNG, which is lossless.
				compressed = imageData.compress(Bitmap.CompressFormat.PNG, 100, bos);
				bos.flush();
			} finally {
				bos.close();
			}
			if (!compressed) {
				return false;
			}
		} catch (IOException e) {
			return false;
		}
		return true;
	}

}
