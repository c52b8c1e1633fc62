// Stand-in for xUtils' BitmapUtils (com.lidroid.xutils), written for this project:
// loads the image at a URL off the main thread (memory cache, then a disk cache in the
// given directory, then the network) and shows it in an ImageView on the main thread.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapUtils {

	private static final int TIMEOUT_MS = 15 * 1000;

	private static final ExecutorService LOADER = Executors.newFixedThreadPool(3, new ThreadFactory() {
		private int count;

		@Override
		public synchronized Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "BitmapUtils-" + (++count));
			thread.setDaemon(true);
			return thread;
		}
	});

	/** Decoded images by URL, shared by all instances (adapters make one per row). */
	private static final LruCache<String, Bitmap> MEMORY_CACHE = new LruCache<String, Bitmap>(
			(int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	/**
	 * The URL each view waits for, so that a recycled list row shows its latest image
	 * only. Used on the main thread only.
	 */
	private static final Map<ImageView, String> PENDING = new WeakHashMap<ImageView, String>();

	private final Context context;
	private final File diskCacheDir;
	private int loadFailedResId;

	public BitmapUtils(Context context, String diskCacheDir) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.diskCacheDir = diskCacheDir == null ? null : new File(diskCacheDir);
	}

	/** The image (drawable or color resource) shown when an image cannot be loaded. */
	public void configDefaultLoadFailedImage(int resId) {
		loadFailedResId = resId;
	}

	public void display(final ImageView view, final String url) {
		final int failedResId = loadFailedResId;
		if (url == null || url.trim().length() == 0) {
			PENDING.remove(view);
			showFailed(view, failedResId);
			return;
		}
		Bitmap cached = MEMORY_CACHE.get(url);
		if (cached != null) {
			PENDING.remove(view);
			view.setImageBitmap(cached);
			return;
		}
		PENDING.put(view, url);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		final int maxSize = Math.max(metrics.widthPixels, metrics.heightPixels);
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		LOADER.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap loaded;
				try {
					loaded = load(url, maxSize);
				} catch (IOException | RuntimeException e) {
					loaded = null;
				}
				final Bitmap bitmap = loaded;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!url.equals(PENDING.get(view))) {
							return; // the view was given another image meanwhile
						}
						PENDING.remove(view);
						if (bitmap != null) {
							MEMORY_CACHE.put(url, bitmap);
							view.setImageBitmap(bitmap);
						} else {
							showFailed(view, failedResId);
						}
					}
				});
			}
		});
	}

	private static void showFailed(ImageView view, int failedResId) {
		if (failedResId != 0) {
			view.setImageResource(failedResId);
		}
	}

	/** Reads the image from the disk cache or the network; null when it cannot be decoded. */
	private Bitmap load(String url, int maxSize) throws IOException {
		File cacheFile = diskCacheFile(url);
		if (cacheFile != null && cacheFile.isFile() && cacheFile.length() > 0) {
			Bitmap bitmap = decode(readFully(new FileInputStream(cacheFile)), maxSize);
			if (bitmap != null) {
				return bitmap;
			}
		}
		byte[] data = fetch(url);
		Bitmap bitmap = decode(data, maxSize);
		if (bitmap != null && cacheFile != null) {
			storeQuietly(cacheFile, data);
		}
		return bitmap;
	}

	private static byte[] fetch(String url) throws IOException {
		URLConnection conn = new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		try {
			if (conn instanceof HttpURLConnection) {
				int code = ((HttpURLConnection) conn).getResponseCode();
				if (code < 200 || code >= 300) {
					throw new IOException("HTTP " + code + " for " + url);
				}
			}
			return readFully(conn.getInputStream());
		} finally {
			if (conn instanceof HttpURLConnection) {
				((HttpURLConnection) conn).disconnect();
			}
		}
	}

	/** Decodes data, sampled down so that neither side is much larger than maxSize. */
	private static Bitmap decode(byte[] data, int maxSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		if (maxSize > 0) {
			while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= maxSize) {
				sampleSize *= 2;
			}
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/** The cache file for url (named by the MD5 of the URL), or null without a usable directory. */
	private File diskCacheFile(String url) {
		if (diskCacheDir == null) {
			return null;
		}
		if (!diskCacheDir.isDirectory() && !diskCacheDir.mkdirs()) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder name = new StringBuilder();
			for (byte b : digest) {
				name.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return new File(diskCacheDir, name.toString());
		} catch (NoSuchAlgorithmException | IOException e) {
			return null;
		}
	}

	/** Writes data to file through a temporary file; the disk cache is optional, so errors are dropped. */
	private static void storeQuietly(File file, byte[] data) {
		File tmp = new File(file.getPath() + ".tmp");
		try {
			OutputStream out = new FileOutputStream(tmp);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			if (!tmp.renameTo(file)) {
				tmp.delete();
			}
		} catch (IOException e) {
			tmp.delete();
		}
	}

	private static byte[] readFully(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
