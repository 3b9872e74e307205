package com.solraren.ainuo.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.photo.choosephotos.util.PictureManageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PicUtil {
	/**
	 * 压缩图片：shrinks the picture at src (to at most 480x800, turned upright) into the JPEG
	 * file dir + name.
	 */
	public static void compressPhotoByUrl(String src, String dir, String name)
			throws IOException {
		writeJpeg(FileUploadPhoto.getSmallBitmap(src), dir, name, 70);
	}

	/**
	 * 其他知道的照片：shrunk less, to at most 1280 pixels on its longest side (turned upright),
	 * and written at a better quality, so that its details stay readable.
	 */
	public static void compressPhotoByUrlOtherZhidaoPhoto(String src, String dir,
			String name) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src, options);
		options.inSampleSize = FileUploadPhoto.calculateInSampleSize(options, 1280, 1280);
		options.inJustDecodeBounds = false;
		writeJpeg(PictureManageUtil.rotateBitmap(BitmapFactory.decodeFile(src, options),
				PictureManageUtil.getCameraPhotoOrientation(src)), dir, name, 90);
	}

	private static void writeJpeg(Bitmap bitmap, String dir, String name, int quality)
			throws IOException {
		if (bitmap == null) {
			throw new IOException("cannot read the picture");
		}
		new File(dir).mkdirs();
		FileOutputStream out = new FileOutputStream(dir + name);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
	}

	/**
	 * 用当前时间给照片命名
	 */
	public static String getPhotoFileName() {
		return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
	}

	/**
	 * 拍照的Intent：the camera writes its picture into f.
	 */
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}
}
