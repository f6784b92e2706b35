/*
 * Static helpers for an Android activity that size asset images to the screen, read display size
 * and orientation, and build a loading animation. getMapScale compares the screen's long side with
 * a quarter of a map's short side to pick a scale factor no larger than 1. getBitmapFromAssets
 * takes that factor: it reads the asset's dimensions with getBitmapDimensions, decodes the full
 * image, then shrinks it through createScaledBitmap. The orientation and animation helpers stand
 * apart and share no state.
 */
package com.norvitra.goldenchecklists.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import java.io.IOException;
import java.io.InputStream;

public class Utils {
	
	/**
	 * Returns the screen's long side over a quarter of the map's short side, capped at 1; for a
	 * 1920x1080 screen and an 8000x10000 map that is 1920 / 2000 = 0.96.
	 */
	public static double getMapScale(Activity activity, int width, int height){
		int[] dimensiones = getScreenDimensions(activity);
		int tempScreen = Math.max(dimensiones[0], dimensiones[1]);
		// Integer division, so a short side under 4 gives 0, the double division yields Infinity
		// and the cap returns 1.
		int tempMap = Math.min(width, height)/4; 
		double result = (tempScreen * 1.0/tempMap);
		Log.w("Map Installer", "ASSIGNED: " + Math.min(1, result) +"%  comparing: "
				+ tempScreen + " <-> " + tempMap);
		return Math.min(1, result);
	}
	
	/**
	 * Opens the asset twice: once for header dimensions, once for the full decode, then rescales
	 * in memory when scale is not 1.
	 */
	public static Bitmap getBitmapFromAssets(Context context, String path, double scale) {
		AssetManager assetManager;
		InputStream in = null;
		Bitmap bitmap = null;
		try {
			int[] originalSize = getBitmapDimensions(context, path);
			// Casts truncate: a 2001x1001 image at 0.5 becomes 1000x500.
			int tw = (int) (originalSize[0] * scale);
			int th = (int) (originalSize[1] * scale);
			assetManager = context.getAssets();
			in = assetManager.open(path);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// RGB_565 stores two bytes per pixel and drops alpha, halving memory against
			// ARGB_8888.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			if (scale != 1.0) {
				bitmap = createScaledBitmap(bitmap, tw, th);
			}
		} catch (IOException e) {
			Log.w("Maps Installer", "Ended in: " + path);
		} catch (IllegalArgumentException fetch_error) {
			fetch_error.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * Draws the source stretched to exactly dstWidth x dstHeight; aspect ratio is not kept when
	 * the two ratios differ.
	 */
	public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth,
			int dstHeight) {
		Bitmap scaledBitmap = Bitmap.createBitmap(dstWidth, dstHeight,
				Bitmap.Config.RGB_565);
		Rect srcRect = new Rect(0, 0, unscaledBitmap.getWidth(),
				unscaledBitmap.getHeight());
		RectF dstRect = new RectF(0, 0, dstWidth, dstHeight);
		float widthRatio = dstRect.width() / srcRect.width();
		float heightRatio = dstRect.height() / srcRect.height();
		float startX = 0;
		float startY = 0;

		// Center the unscaled bitmap on the destination center; the matrix
		// then scales it around that same point.

		float centerX = dstRect.centerX();
		float centerY = dstRect.centerY();

		// Worked case: 2000x1000 into 1000x500 gives center (500,250) and start (-500,-250);
		// scaling by 0.5 about the center maps x=-500 to 0 and x=1500 to 1000, filling the target.
		// Integer halving shifts odd sizes by half a pixel.
		startX = centerX - (unscaledBitmap.getWidth()/2);
		startY = centerY - (unscaledBitmap.getHeight()/2); 

		Canvas canvas = new Canvas(scaledBitmap);
		Matrix mat = new Matrix();
		mat.setScale(widthRatio, heightRatio, centerX, centerY);
		canvas.setMatrix(mat);
		canvas.drawBitmap(unscaledBitmap, startX, startY, new Paint(
				Paint.FILTER_BITMAP_FLAG));
		return scaledBitmap;
	}
	
	public static int[] getBitmapDimensions(Context context, String path){
		AssetManager am;
		InputStream is;
		BitmapFactory.Options options;
		int[] result = {0, 0};
		try {
			am = context.getAssets();
			is = am.open(path);
			options = new BitmapFactory.Options();
			// Only the header is parsed, so no pixel memory is allocated.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, options);
			is.close();
			result[0] = options.outWidth;
			result[1] = options.outHeight;		
		} catch (IOException e) {
			//Image do not exists
		}
		// Stays {0, 0} when the asset cannot be opened.
		return result;		
	}
	
	public static int[] getScreenDimensions(Activity activity){
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Width first, then height, in the current rotation.
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}
	
	@SuppressLint("NewApi")
	public static int getCurrentOrientation(Activity activity){
		Display display = activity.getWindowManager().getDefaultDisplay();
		int rotation = display.getRotation();
		Point size = new Point();
		int current_orientation;
		display.getSize(size);
		if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
			if (size.x > size.y) {
				current_orientation = (rotation == Surface.ROTATION_0) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
						: ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			} else {
				current_orientation = (rotation == Surface.ROTATION_0) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
						: ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			}
		} else {
			// At 90 or 270 degrees a tall display means a landscape-natural device, so 90 maps to
			// reverse portrait and 270 to portrait.
			if (size.x > size.y) {
				current_orientation = (rotation == Surface.ROTATION_90) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
						: ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			} else {
				current_orientation = (rotation == Surface.ROTATION_90) ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
						: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
		}
		return current_orientation;
	}
	
	public static AnimationSet getLoadingAnimation(){
		// false keeps each child's own interpolator; the 2000 ms offset delays every child.
		AnimationSet set = new AnimationSet(false);
		set.setStartOffset(2000);		
		// Three full turns around the view's center over 2000 ms.
		Animation rotar = new RotateAnimation(0, 1080, 
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f
				);
		rotar.setInterpolator(new DecelerateInterpolator()); 		
		rotar.setDuration(2000);
		set.addAnimation(rotar);
		TranslateAnimation mover1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_SELF, -0.3f);
		mover1.setInterpolator(new DecelerateInterpolator());
		mover1.setFillAfter(true);
		mover1.setDuration(1000);
		set.addAnimation(mover1);		
		// Starts as mover1 ends and moves back down by the same 30% of height, so the view
		// finishes where it began.
		TranslateAnimation mover2 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_SELF, 0.3f);
		mover2.setFillAfter(true);
		mover2.setDuration(1000);
		mover2.setStartOffset(1000);
		set.addAnimation(mover2);
		return set;
	}

}
