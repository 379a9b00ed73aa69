/*
 * Downloads an image on a new thread and shows it in the given ImageView. The Handler is bound to
 * the main looper, so setImageBitmap runs on the UI thread and not on the download thread.
 */
package com.draroto.com.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

//后台线程下载图片，在主线程显示
public class AsyncImageLoader {
	public void setImageViewFromUrl(final String url, final ImageView imageView) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				try {
					InputStream is = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					// A stream that does not decode gives a null bitmap, and any exception is
					// caught. In both cases nothing is posted and the view keeps whatever image it
					// had.
					if (bitmap != null) {
						handler.post(new Runnable() {
							public void run() {
								imageView.setImageBitmap(bitmap);
							}
						});
					}
				} catch (Exception e) {
				}
			}
		}.start();
	}
}
