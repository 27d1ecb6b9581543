package com.dalviria.madcallme.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

/** Round pictures, as contact photos are shown. */
public class MaskedImage {

	/** The picture scaled to width x height and cut to the circle (or oval) inside. */
	public static Bitmap getRoundedBitmap(Bitmap source, Context context, int width, int height) {
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		matrix.setScale((float) width / source.getWidth(), (float) height / source.getHeight());
		shader.setLocalMatrix(matrix);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		new Canvas(result).drawOval(0, 0, width, height, paint);
		return result;
	}
}
