/*
 * Turns whatever an ImageView shows into JPEG bytes, and writes such bytes to a temporary .jpg
 * file, the form in which HttpUtil.httpPostWithFile uploads pictures. The two are used in
 * sequence: getDefaultIcon's bytes are handed to getFile.
 */
package com.calmevio.orderapp.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片工具: 取 ImageView 显示的图片, 写成上传用的文件
 */
public class ImageViewUtil {

	/** ImageView 显示的图片, JPEG 字节 */
	public static byte[] getDefaultIcon(ImageView imageView) {
		Drawable drawable = imageView.getDrawable();
		Bitmap bitmap;
		// A bitmap drawable gives its bitmap directly; any other drawable is drawn onto a new ARGB
		// bitmap at its intrinsic size.
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			// max(1, ...) is there because drawables with no intrinsic size report -1, and a
			// bitmap must be at least 1 x 1.
			bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
					Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Quality 100 is JPEG's lightest compression; any transparency is lost.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		return stream.toByteArray();
	}

	/** 把字节写到缓存目录的文件 (java.io.tmpdir 是应用的缓存目录); 失败时返回 null */
	public static File getFile(byte[] bytes) {
		try {
			// Every call creates a new file, and nothing here deletes it.
			File file = File.createTempFile("upload", ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			out.write(bytes);
			out.close();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
