package com.evtalor.ezywatermarklite.zxing;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.glxn.qrgen.core.image.ImageType;

public class BitmapIO {
	
	
	/**
	 * Writes a Bitmap object as an image in the specified
	 * file format (PNG, JPG or BMP) to the specified OutputStream. 
	 * 
	 * @param bmp the Bitmap to be saved to file
	 * @param type the type of image file to create (ImageType.PNG or ImageType.JPG; anything else is saved as BMP)
	 * @param out the OutputStream for the resulting file
	 * @return whether the Bitmap was written properly to the OutputStream
	 * @throws IOException if writing to the OutputStream fails
	**/
	public static boolean write(Bitmap bmp, String type, OutputStream out) throws IOException {
		if (type.equals(ImageType.PNG)) {
			return bmp.compress(Bitmap.CompressFormat.PNG, 80, out);
		}else if (type.equals(ImageType.JPG)) {
			return bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
		}else
		// neither PNG nor JPG, so save as BMP
		return BmpUtil.save(bmp, out);
	}
	
	/**
	 * Writes a Bitmap object as an image in the specified
	 * file format (PNG, JPG or BMP) to the specified File.
	 * 
	 * @param bmp the Bitmap to be saved to file
	 * @param type the type of image file to create (ImageType.PNG or ImageType.JPG; anything else is saved as BMP)
	 * @param file the File for the resulting file
	 * @return whether the Bitmap was written properly to the File
	 * @throws IOException
	 **/
	public static boolean write(Bitmap bmp, String type, File file) throws IOException {
		FileOutputStream out = null;
		boolean saved;
		
		try {
			out = new FileOutputStream(file);
			saved = write(bmp, type, out);
		}
		finally {
			if (out != null) {
				out.flush();
				out.close();
			}
		}
		return saved;
	}
}
