package com.evtalor.ezywatermarklite.Utils;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveImage {

	/**
	 * ".png" is appended, so fileName is a path without extension. Any IOException yields false.
	 */
	public boolean storeImage(Bitmap imageData, String fileName) {
		try {
			fileName += ".png";
			FileOutputStream outStream = new FileOutputStream(fileName);
			BufferedOutputStream bos = new BufferedOutputStream(outStream);
			// The quality value 100 has no effect for PNG, which is lossless.
			imageData.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			return false;
		}
		return true;
	}

}
