// Stand-in for xUtils' HttpHandler (com.lidroid.xutils), written for this project:
// one request started by HttpUtils. It runs over HttpURLConnection on a small shared
// background executor and reports to its RequestCallBack on the main thread.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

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
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Unlike xUtils' HttpHandler, this one has no public method, so a started request cannot be
 * cancelled; the instance HttpUtils returns can only be held.
 */
public class HttpHandler<T> {

	private static final int BUFFER_SIZE = 8192;
	/** Least time between two onLoading calls of one direction (the last one always goes). */
	private static final long PROGRESS_INTERVAL_MS = 100;
	private static final String CRLF = "\r\n";

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3,
			new ThreadFactory() {
				private int count;

				@Override
				public synchronized Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "HttpUtils-" + (++count));
					thread.setDaemon(true);
					return thread;
				}
			});

	private final RequestCallBack<T> callBack;
	private final int timeoutMs;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private long lastProgressTime;

	private HttpHandler(RequestCallBack<T> callBack, int timeoutMs) {
		this.callBack = callBack;
		this.timeoutMs = timeoutMs;
	}

	/** Starts a request whose response body is delivered as a String; used by HttpUtils.send. */
	public static HttpHandler<String> startSend(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, RequestCallBack<String> callBack, int timeoutMs) {
		final HttpHandler<String> handler = new HttpHandler<String>(callBack, timeoutMs);
		handler.notifyStart();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					handler.notifySuccess(handler.doSend(method, url, params));
				} catch (HttpException e) {
					handler.notifyFailure(e);
				} catch (IOException | RuntimeException e) {
					handler.notifyFailure(new HttpException(describe(e), e));
				}
			}
		});
		return handler;
	}

	/** Starts a GET whose response body is written to the target file; used by HttpUtils.download. */
	public static HttpHandler<File> startDownload(final String url, final String target,
			final boolean autoResume, final boolean autoRename, RequestCallBack<File> callBack, int timeoutMs) {
		final HttpHandler<File> handler = new HttpHandler<File>(callBack, timeoutMs);
		handler.notifyStart();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					handler.notifySuccess(handler.doDownload(url, target, autoResume, autoRename));
				} catch (HttpException e) {
					handler.notifyFailure(e);
				} catch (IOException | RuntimeException e) {
					handler.notifyFailure(new HttpException(describe(e), e));
				}
			}
		});
		return handler;
	}

	private String doSend(HttpRequest.HttpMethod method, String url, RequestParams params)
			throws IOException, HttpException {
		if (params == null) {
			params = new RequestParams();
		}
		String address = url;
		if (method == HttpRequest.HttpMethod.GET) {
			String query = params.encodeForm();
			if (query.length() > 0) {
				address = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
			}
		}
		HttpURLConnection conn = open(address);
		try {
			conn.setRequestMethod(method.name());
			if (method == HttpRequest.HttpMethod.POST) {
				if (params.hasFile()) {
					writeMultipart(conn, params);
				} else {
					byte[] body = params.encodeForm().getBytes("UTF-8");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					writeBody(conn, new Part(body, null, false), body.length);
				}
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw statusFailure(conn, code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try {
				copy(in, body, 0, conn.getContentLengthLong(), false);
			} finally {
				in.close();
			}
			return new String(body.toByteArray(), charsetOf(conn.getContentType()));
		} finally {
			conn.disconnect();
		}
	}

	private File doDownload(String url, String target, boolean autoResume, boolean autoRename)
			throws IOException, HttpException {
		File file = new File(target);
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			throw new HttpException("cannot create directory " + dir);
		}
		long existing = autoResume && file.isFile() ? file.length() : 0;
		HttpURLConnection conn = open(url);
		try {
			conn.setRequestMethod("GET");
			if (existing > 0) {
				conn.setRequestProperty("Range", "bytes=" + existing + "-");
			}
			int code = conn.getResponseCode();
			// xUtils calls onFailure with code 416 in this case; this stub instead takes the file
			// as complete and calls onSuccess.
			if (existing > 0 && code == 416) {
				// the range starts at the end of the file: it is already complete
				return autoRename ? rename(file, conn) : file;
			}
			if (code < 200 || code >= 300) {
				throw statusFailure(conn, code);
			}
			boolean append = existing > 0 && code == HttpURLConnection.HTTP_PARTIAL;
			if (!append) {
				existing = 0;
			}
			long length = conn.getContentLengthLong();
			InputStream in = conn.getInputStream();
			try {
				OutputStream out = new FileOutputStream(file, append);
				try {
					copy(in, out, existing, length < 0 ? -1 : existing + length, false);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return autoRename ? rename(file, conn) : file;
		} finally {
			conn.disconnect();
		}
	}

	private HttpURLConnection open(String address) throws IOException, HttpException {
		URLConnection connection = new URL(address).openConnection();
		if (!(connection instanceof HttpURLConnection)) {
			throw new HttpException("not an http url: " + address);
		}
		HttpURLConnection conn = (HttpURLConnection) connection;
		conn.setConnectTimeout(timeoutMs);
		conn.setReadTimeout(timeoutMs);
		conn.setUseCaches(false);
		return conn;
	}

	/** Sends params as multipart/form-data: text values as plain fields, files with their name. */
	private void writeMultipart(HttpURLConnection conn, RequestParams params) throws IOException, HttpException {
		String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
		List<Part> parts = new ArrayList<Part>();
		long length = 0;
		for (int i = 0; i < params.names.size(); i++) {
			Object value = params.values.get(i);
			if (value == null) {
				continue;
			}
			StringBuilder head = new StringBuilder();
			head.append("--").append(boundary).append(CRLF);
			head.append("Content-Disposition: form-data; name=\"").append(quote(params.names.get(i))).append('"');
			File file = null;
			if (value instanceof File) {
				file = (File) value;
				if (!file.isFile()) {
					throw new HttpException("file not found: " + file);
				}
				String type = URLConnection.guessContentTypeFromName(file.getName());
				head.append("; filename=\"").append(quote(file.getName())).append('"').append(CRLF);
				head.append("Content-Type: ").append(type == null ? "application/octet-stream" : type).append(CRLF);
				head.append(CRLF);
			} else {
				head.append(CRLF);
				head.append(CRLF);
				head.append((String) value);
			}
			Part part = new Part(head.toString().getBytes("UTF-8"), file, true);
			parts.add(part);
			length += part.length();
		}
		byte[] tail = ("--" + boundary + "--" + CRLF).getBytes("UTF-8");
		parts.add(new Part(tail, null, false));
		length += tail.length;
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		writeBody(conn, parts.toArray(new Part[parts.size()]), length);
	}

	private void writeBody(HttpURLConnection conn, Part part, long length) throws IOException {
		writeBody(conn, new Part[] { part }, length);
	}

	/** Streams the parts as the request body, reporting upload progress (the last part ends at length). */
	private void writeBody(HttpURLConnection conn, Part[] parts, long length) throws IOException {
		conn.setDoOutput(true);
		conn.setFixedLengthStreamingMode(length);
		OutputStream out = conn.getOutputStream();
		try {
			long written = 0;
			notifyLoading(length, written, true, true);
			for (Part part : parts) {
				out.write(part.head);
				written += part.head.length;
				notifyLoading(length, written, true, false);
				if (part.file != null) {
					InputStream in = new FileInputStream(part.file);
					try {
						written = copy(in, out, written, length, true);
					} finally {
						in.close();
					}
				}
				if (part.endsWithLineBreak) {
					out.write(CRLF.getBytes("UTF-8"));
					written += 2;
				}
			}
		} finally {
			out.close();
		}
	}

	/** Copies in to out, reporting progress from done towards total; returns the new done count. */
	private long copy(InputStream in, OutputStream out, long done, long total, boolean isUploading)
			throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
			done += n;
			notifyLoading(total, done, isUploading, false);
		}
		if (!isUploading && done != total) {
			// the size was unknown (or wrong): report where the body really ended
			notifyLoading(total, done, false, true);
		}
		return done;
	}

	/** The failure for a non-2xx response, with the server's error body when it sent one. */
	private static HttpException statusFailure(HttpURLConnection conn, int code) {
		// xUtils uses the reason phrase as the message and puts the status in the exception code;
		// here both go into the message, followed by the error body when there is one.
		String message = "HTTP " + code;
		try {
			if (conn.getResponseMessage() != null) {
				message += " " + conn.getResponseMessage();
			}
			InputStream err = conn.getErrorStream();
			if (err != null) {
				try {
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[BUFFER_SIZE];
					int n;
					while ((n = err.read(buffer)) != -1) {
						body.write(buffer, 0, n);
					}
					if (body.size() > 0) {
						message += ": " + new String(body.toByteArray(), charsetOf(conn.getContentType()));
					}
				} finally {
					err.close();
				}
			}
		} catch (IOException e) {
			// keep the status line only
		}
		return new HttpException(message);
	}

	/** Renames the downloaded file to the name the server gave it (Content-Disposition), if any. */
	private static File rename(File file, HttpURLConnection conn) {
		String disposition = conn.getHeaderField("Content-Disposition");
		if (disposition == null) {
			return file;
		}
		int at = disposition.toLowerCase(Locale.US).indexOf("filename=");
		if (at < 0) {
			return file;
		}
		String name = disposition.substring(at + "filename=".length()).trim();
		int end = name.indexOf(';');
		if (end >= 0) {
			name = name.substring(0, end).trim();
		}
		if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
			name = name.substring(1, name.length() - 1);
		}
		name = new File(name).getName();
		if (name.length() == 0) {
			return file;
		}
		File renamed = new File(file.getAbsoluteFile().getParentFile(), name);
		if (renamed.equals(file.getAbsoluteFile())) {
			return file;
		}
		if (renamed.exists() && !renamed.delete()) {
			return file;
		}
		return file.renameTo(renamed) ? renamed : file;
	}

	private static Charset charsetOf(String contentType) {
		if (contentType != null) {
			for (String piece : contentType.split(";")) {
				piece = piece.trim();
				if (piece.toLowerCase(Locale.US).startsWith("charset=")) {
					String name = piece.substring("charset=".length()).replace("\"", "").trim();
					try {
						return Charset.forName(name);
					} catch (IllegalArgumentException e) {
						break;
					}
				}
			}
		}
		return Charset.forName("UTF-8");
	}

	private static String quote(String s) {
		return s.replace("\"", "%22").replace("\r", "").replace("\n", "");
	}

	private static String describe(Exception e) {
		return e.getMessage() != null ? e.getMessage() : e.toString();
	}

	/** onStart runs at once when called on the main thread, otherwise it is posted ahead of the rest. */
	private void notifyStart() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			callBack.onStart();
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callBack.onStart();
				}
			});
		}
	}

	private void notifyLoading(final long total, final long current, final boolean isUploading, boolean force) {
		long now = System.currentTimeMillis();
		// The interval is fixed here, while xUtils takes it from the callback's settable rate.
		if (!force && current != total && now - lastProgressTime < PROGRESS_INTERVAL_MS) {
			return;
		}
		lastProgressTime = now;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(total, current, isUploading);
			}
		});
	}

	private void notifySuccess(T result) {
		final ResponseInfo<T> info = new ResponseInfo<T>(result);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(info);
			}
		});
	}

	private void notifyFailure(final HttpException error) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, error.getMessage());
			}
		});
	}

	/** A piece of a request body: bytes, then optionally a file's content, then optionally CRLF. */
	private static class Part {
		final byte[] head;
		final File file;
		final boolean endsWithLineBreak;

		Part(byte[] head, File file, boolean endsWithLineBreak) {
			this.head = head;
			this.file = file;
			this.endsWithLineBreak = endsWithLineBreak;
		}

		long length() {
			return head.length + (file != null ? file.length() : 0) + (endsWithLineBreak ? 2 : 0);
		}
	}
}
