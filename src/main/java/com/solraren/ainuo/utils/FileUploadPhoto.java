/*
 * Uploads a photo to the server in Base64 chunks, and offers static helpers that turn an image
 * file into a Base64 string. Each upload method compresses the source into the fixed temp file
 * UPLOADPATH, reads it in 256000-byte blocks, and sends each block with its index through
 * WebApi.uploadFile, which returns that index on success. Failed blocks are retried, and the
 * method returns the upload file name, or an empty string once anything has failed. The instance
 * fields tryCount and error carry over between calls on the same object.
 */
package com.solraren.ainuo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.solraren.ainuo.web.WebApi;
import com.photo.choosephotos.util.PictureManageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUploadPhoto {
	public static final String TMPFILEPATH = Environment.getExternalStorageDirectory() +"/com.ainuo/data/phototmp";
	public static final String UPLOADPATH = TMPFILEPATH + "/uploadTempImage.jpg";
	private File PHOTO_DIR = new File(TMPFILEPATH);
	private int tryCount = 0;
	private boolean error = false;
	public FileUploadPhoto(){
		// mkdir creates only the final directory and its result is ignored, so a missing parent
		// directory goes unreported here.
		PHOTO_DIR.mkdir();
	}
	public String readFileUpload(String filepath, int tag, int type,String uploadName,String userid){
		//文件路径，是否第一次上传，上传类型，文件名称,用户id
		if(tag == 0 || uploadName.equals("")){
			//第一次上传，根据时间戳生成文件名
			DateFormat dateFormat=new SimpleDateFormat("yyyyMMddHHmmssSSS");
			// Example: type 1 and filepath "/x/a.png" give "<17-digit timestamp>_b.png". The
			// extension comes from the source file even though the compressed temp file is a JPEG.
			// A path with no dot makes substring throw, outside any catch.
			uploadName = dateFormat.format(new Date());
			if(type == 1){
				uploadName = uploadName+"_b";
			}
			uploadName = uploadName+filepath.substring(filepath.lastIndexOf("."), filepath.length());
		}
		//先压缩图片源文件
		try {
			// The directory and name passed here together form UPLOADPATH, which the block below
			// reads.
			PicUtil.compressPhotoByUrl(filepath, TMPFILEPATH, "/uploadTempImage.jpg");
		} catch (IOException e1) {
			e1.printStackTrace();
			//压缩失败时不上传，以免传上之前留下的临时图片
			return "";
		}
		try {
			FileInputStream fis = new FileInputStream(UPLOADPATH);
			byte[] buffer = new byte[256000];
			String uploadBuffer = "";
			int count = 0;
			int i = 0;
			//分块读取文件
			while ((count = fis.read(buffer)) >= 0) {
				// Example: a 600000-byte temp file yields blocks of 256000, 256000 and 88000
				// bytes, with indices 0, 1 and 2. Base64.DEFAULT inserts line breaks, and trim
				// strips only those at the ends.
				uploadBuffer = new String(Base64.encode(buffer, 0, count, Base64.DEFAULT)).trim();
				//开始上传
				int tmp = new WebApi().uploadFile(userid, type, uploadName, uploadBuffer,i);
				Log.d("FileUpload", "第"+i+"块上传,返回的结果Tag="+tmp+"上传的是->"+uploadBuffer);
				if(i == tmp){
					//继续上传
					i++;
					// tryCount resets only when a block succeeds on its first attempt, so retries
					// spent on earlier blocks count toward the cap of 10.
					tryCount = 0;
				}else{
					//上传失败（-1，或网络异常时的-2），重传该块
					while(tmp != i){
						tmp = new WebApi().uploadFile(userid, type, uploadName, uploadBuffer,i);
						tryCount++;
						if(tryCount>=10){
							// After the tenth retry the block is abandoned and error is set. The
							// loop still moves on and sends the remaining blocks, but the result
							// will be empty.
							error = true;
							break;
						}
					}
					i++;
				}
			}
			fis.close();	
		} catch (Exception e) {
			e.printStackTrace();
			error = true;

		}
		/*把文件路径修改为该主证上传的文件名*/
		String result = error?"":uploadName;
		// error is never cleared in this class, so after one failure every later call on this
		// instance also returns an empty string.
		return result; 
	}
	
	//特殊类型照片上传，使用单独的压缩方式
	public String readFileUploadAinuoOtherPhoto(String filepath, int tag, int type,String uploadName,String userid){
		//文件路径，是否第一次上传，上传类型，文件名称,用户id
		if(tag == 0 || uploadName.equals("")){
			//第一次上传，根据时间戳生成文件名
			DateFormat dateFormat=new SimpleDateFormat("yyyyMMddHHmmssSSS");
			uploadName = dateFormat.format(new Date());
			if(type == 1){
				uploadName = uploadName+"_b";
			}
			uploadName = uploadName+filepath.substring(filepath.lastIndexOf("."), filepath.length());
		}
		//先压缩图片源文件
		try {
			// Same as readFileUpload except for this compression step.
			PicUtil.compressPhotoByUrlOtherZhidaoPhoto(filepath, TMPFILEPATH, "/uploadTempImage.jpg");
		} catch (IOException e1) {
			e1.printStackTrace();
			//压缩失败时不上传，以免传上之前留下的临时图片
			return "";
		}
		try {
			FileInputStream fis = new FileInputStream(UPLOADPATH);
			byte[] buffer = new byte[256000];
			String uploadBuffer = "";
			int count = 0;
			int i = 0;
			//分块读取文件
			while ((count = fis.read(buffer)) >= 0) {
				uploadBuffer = new String(Base64.encode(buffer, 0, count, Base64.DEFAULT)).trim();
				//开始上传
				int tmp = new WebApi().uploadFile(userid, type, uploadName, uploadBuffer,i);
				Log.d("FileUpload", "第"+i+"块上传,返回的结果Tag="+tmp+"上传的是->"+uploadBuffer);
				if(i == tmp){
					//继续上传
					i++;
					tryCount = 0;
				}else{
					//上传失败（-1，或网络异常时的-2），重传该块
					while(tmp != i){
						tmp = new WebApi().uploadFile(userid, type, uploadName, uploadBuffer,i);
						tryCount++;
						if(tryCount>=10){
							error = true;
							break;
						}
					}
					i++;
				}
			}
			fis.close();	
		} catch (Exception e) {
			e.printStackTrace();
			error = true;
		}
		/*把文件路径修改为该主证上传的文件名*/
		String result = error?"":uploadName;
		return result; 
	}
	
	

	public static String bitmapToString(String filePath) {
		Bitmap bm = getSmallBitmap(filePath);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Re-encodes the downsampled, rotated image as JPEG at quality 40 before Base64 encoding.
		bm.compress(Bitmap.CompressFormat.JPEG, 40, baos);
		byte[] b = baos.toByteArray();
		return Base64.encodeToString(b, Base64.DEFAULT);

	}
	public static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
			// 一定都会大于等于目标的宽和高。
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	public static Bitmap getSmallBitmap(String filePath) {
		int rotate = PictureManageUtil.getCameraPhotoOrientation(filePath);
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first decode only fills outWidth and outHeight, so the sample size can be chosen
		// before any pixels are loaded.
		BitmapFactory.decodeFile(filePath, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, 480, 800);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

		return PictureManageUtil.rotateBitmap(bitmap, rotate);
	}
	
	// 图片路径转String类型,直传
	public static String GetImageStr(String filepath) {// 此函数读取本地图片，生成byte
														// 数据类型，然后Base64
														// 编码，生成String类型数据，便于网络传输

		byte[] data = null;
		try {
			InputStream in = new FileInputStream(filepath);
			// If the file cannot be opened, data stays null and the method returns null instead of
			// a string.
			data = new byte[in.available()];
			in.read(data);
			in.close();
		} catch (FileNotFoundException e) {
			Log.i("FileNotFoundException", "文件没有找到异常！");
			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		String imgStr = null;
		if (data != null) {
			imgStr = Base64.encodeToString(data, Base64.DEFAULT);
		}
		return imgStr;
	}

}
