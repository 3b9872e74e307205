package com.solraren.ainuo.utils;

import android.util.Base64;

import com.solraren.ainuo.web.WebApi;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Uploads a recorded voice in chunks, as FileUploadPhoto does a picture, but without shrinking
 * it first.
 */
public class FileUploadSound {
	/**
	 * 文件路径，是否第一次上传，上传类型，文件名称,用户id; returns the uploaded file's name, or ""
	 * when a chunk failed ten times.
	 */
	public String readFileUpload(String filepath, int tag, int type, String uploadName, String userid) {
		if (tag == 0 || uploadName.equals("")) {
			uploadName = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())
					+ filepath.substring(filepath.lastIndexOf("."));
		}
		try {
			FileInputStream fis = new FileInputStream(filepath);
			try {
				byte[] buffer = new byte[256000];
				int count;
				int i = 0;
				while ((count = fis.read(buffer)) >= 0) {
					String chunk = new String(Base64.encode(buffer, 0, count, Base64.DEFAULT)).trim();
					int tries = 0;
					while (new WebApi().uploadFile(userid, type, uploadName, chunk, i) != i) {
						if (++tries >= 10) {
							return "";
						}
					}
					i++;
				}
			} finally {
				fis.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		return uploadName;
	}
}
