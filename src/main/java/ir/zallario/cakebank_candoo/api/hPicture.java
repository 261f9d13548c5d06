package ir.zallario.cakebank_candoo.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ir.zallario.cakebank_candoo.myApp;

import java.io.IOException;
import java.io.InputStream;

public final class hPicture {

	public static final String SDCART_ADD_PREFIX = "file:///";
	public static final String ASSETS_ADD_PREFIX = "assets:///";
	
	public static final Bitmap getThisBitmap(Context ctx, String fulladd) {
		if (fulladd == null)
			return null;
		Bitmap bmp = null;
		if (fulladd.startsWith(SDCART_ADD_PREFIX)) {
			bmp = getBitmapFromSDCart(fulladd);
		}
		else if (fulladd.startsWith(ASSETS_ADD_PREFIX)) {
			bmp = getBitmapFromAssets(ctx, fulladd);
		}
		return bmp;
	}
	
	public static final Bitmap getBitmapFromSDCart(String fulladd) {
		if (fulladd == null)
			return null;
		InputStream is = hFile.Read(myApp.SDCart.getDir_Pictures(), fulladd.substring(SDCART_ADD_PREFIX.length()));
		Bitmap bmp = getBitmap(is);
		return bmp;
	}
	
	public static final Bitmap getBitmapFromAssets(Context ctx, String fulladd) {
		Bitmap bmp = null;
		if (fulladd != null) {
			String path = myApp.Assets.getPath_Pictures() + fulladd.substring(ASSETS_ADD_PREFIX.length());
			try {
				InputStream is = ctx.getAssets().open(path);
				bmp = getBitmap(is);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bmp;
	}
	
	/**
	 * decodeStream yields null for data it cannot decode; the stream is closed in both cases.
	 */
	public static final Bitmap getBitmap(InputStream is) {
		if (is == null)
			return null;
		final Bitmap bmp = BitmapFactory.decodeStream(is);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}

}
