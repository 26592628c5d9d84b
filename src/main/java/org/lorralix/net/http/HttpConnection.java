/*
 * Queues GET, POST, download and multipart upload requests, runs them over HttpURLConnection on a
 * thread pool, and delivers progress and results on the Android main thread. The public get, post,
 * getFile and postFile calls may first answer from HttpCache. Otherwise each builds a Request,
 * appends it to the shared static Request_List and submits one pool task through activeThread.
 * Each task's doRequest takes the oldest queued request and hands it to doGet or doPost. Every
 * network outcome passes through the Request's SyncResonseCallback, which posts to the main looper
 * and can store byte results in HttpCache.
 */
package org.lorralix.net.http;

import android.os.Handler;
import android.os.Looper;

import com.lorraro.video.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;
import org.lorralix.log.DLOG;
import org.lorralix.runtime.RT;
import org.lorralix.util.StringUtil;

public class HttpConnection {
	private static final String LOG_TAG = "http";
	/**
	 * Twenty seconds in milliseconds, used as both the connect timeout and the read timeout on
	 * every connection.
	 */
	private static final int CONN_TIMEOUT = 1000 * 20;
	/**
	 * Chunk size in bytes for each read from a response stream; one progress callback is posted
	 * per chunk read.
	 */
	private static final int GET_BLOCK = 20140;
	/**
	 * Chunk size in bytes for each read of a request body while it is uploaded.
	 */
	private static final int POST_BLOCK = 20140;
	/**
	 * Cache lifetime of 300 passed on by the shorter get and post overloads; since they also pass
	 * readcache false, their results can be stored but those overloads never read them back.
	 */
	public static final int DEFAULT_CACHETIME = 60 * 5;
	public static final boolean DEFAULT_READCACHE = false;
	/**
	 * Gates debug logging of URLs, bodies and results, and also the cache write in
	 * SyncResonseCallback.syncOnResponse, which sits inside the same check.
	 */
	private static boolean LOGED = true;
	// 单例
	private static HttpConnection instance = null;
	// 请求队列
	private static LinkedList<Request> Request_List = null;

	private ThreadPoolExecutor threadPool = null;

	/**
	 * Lazily creates the single instance; the constructor also creates Request_List, so the queue
	 * exists only after the first call here.
	 */
	public static HttpConnection ins() {
		if (instance == null) {
			instance = new HttpConnection();
		}

		return instance;
	}

	private HttpConnection() {
		Request_List = new LinkedList<HttpConnection.Request>();
		// Four core threads and an unbounded queue. Extra tasks wait in the queue, so doRequest
		// runs on a pool thread and not on the thread that called get/post.
		this.threadPool = new ThreadPoolExecutor(4, 16, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
				new ThreadPoolExecutor.CallerRunsPolicy());
	}

	/**
	 * 异步get请求
	 * 
	 * @param url
	 * @param urlparams
	 * @param callback
	 */
	public void get(String url, Params urlparams, ResponseCallback callback) {
		get(url, urlparams, DEFAULT_READCACHE, DEFAULT_CACHETIME, 0, callback);
	}

	/**
	 * 异步get请求
	 * 
	 * @param url
	 * @param urlparams
	 * @param id
	 * @param callback
	 */
	public void get(String url, Params urlparams, int id, ResponseCallback callback) {
		get(url, urlparams, DEFAULT_READCACHE, DEFAULT_CACHETIME, id, callback);
	}

	/**
	 * 使用get下载文件
	 * 
	 * @param url
	 * @param urlparams
	 * @param file
	 * @param callback
	 */
	public void getFile(String url, Params urlparams, File file, ResponseCallback callback) {
		getFile(url, urlparams, file, DEFAULT_READCACHE, DEFAULT_CACHETIME, 0, callback);
	}

	public void getFile(String url, Params urlparams, File file, int id, ResponseCallback callback) {
		getFile(url, urlparams, file, DEFAULT_READCACHE, DEFAULT_CACHETIME, id, callback);
	}

	/**
	 * 异步post请求
	 * 
	 * @param url
	 * @param urlparams
	 * @param post
	 * @param callback
	 */
	public void post(String url, Params urlparams, String post, ResponseCallback callback) {
		// Encodes the string with the platform default charset; readcache is fixed to false, so
		// these overloads always go to the network.
		post(url, urlparams, post.getBytes(), false, DEFAULT_CACHETIME, 0, callback);
	}

	public void post(String url, Params urlparams, String post, int id, ResponseCallback callback) {
		post(url, urlparams, post.getBytes(), false, DEFAULT_CACHETIME, id, callback);
	}

	/**
	 * 异步post请求
	 * 
	 * @param url
	 * @param urlparams
	 * @param post
	 * @param callback
	 */
	public void post(String url, Params urlparams, JSONObject post, ResponseCallback callback) {
		// Sends the JSON's toString text through the string overload, so it also skips the cache
		// read.
		post(url, urlparams, post.toString(), callback);
	}

	/**
	 * 使用GET获取数据
	 * 
	 * @param url
	 * @param urlparams
	 * @param readcache
	 * @param cachetime
	 * @param callback
	 */
	public void get(String url, Params urlparams, boolean readcache, int cachetime, int id, ResponseCallback callback) {
		// 为请求生成缓存key
		String key = HttpCache.genCacheKey(url, urlparams);

		// A cache hit calls onResponse directly on the caller's thread with the last argument
		// true, and nothing is queued; network results arrive later on the main thread with false.
		if (readcache) {
			// 尝试读取缓存
			byte[] data = null;
			data = HttpCache.ins().readCache(key);

			if (data != null) {
				if (callback != null) {
					callback.onResponse(data, 0, "OK", id, true);
				}

				return;
			}
		}

		if (LOGED) {
			DLOG.d(LOG_TAG, "GET:" + this.fullUrl(url, urlparams));
		}

		// The key and cachetime travel with the request so that a successful byte result can be
		// stored in HttpCache when it comes back.
		Request request = new Request(Request.METHOD_GET, this.fullUrl(url, urlparams), key, cachetime, null, null, id,
				callback);
		// 添加请求到队列
		synchronized (Request_List) {
			Request_List.add(request);
		}

		// One pool task is submitted per queued request; that task serves whichever request is at
		// the head of the list, which is not necessarily this one.
		this.activeThread();
	}

	/**
	 * 使用POST提交数据
	 * 
	 * @param url
	 * @param urlparams
	 * @param post
	 * @param readcache
	 * @param cachetime
	 * @param callback
	 */
	public void post(String url, Params urlparams, byte[] post, boolean readcache, int cachetime, int id,
			ResponseCallback callback) {
		// 为POST生成缓存key
		String key = HttpCache.genCacheKey(url, urlparams, post);

		// The cache key includes the body bytes, so the same URL with different bodies gets
		// separate entries.
		if (readcache) {
			// 尝试读取缓存
			byte[] data = null;
			data = HttpCache.ins().readCache(key);
			if (data != null) {
				if (callback != null) {
					callback.onResponse(data, 0, "OK", id, true);
				}
				return;
			}
		}
		if (LOGED) {
			DLOG.d(LOG_TAG, "POST:" + this.fullUrl(url, urlparams));
			if (post != null) {
				DLOG.d(LOG_TAG, "POSTBYTE:" + new String(post));
			}
		}
		Request request = new Request(Request.METHOD_POST, this.fullUrl(url, urlparams), key, cachetime, post, null,
				id, callback);
		// 添加请求到队列
		synchronized (Request_List) {
			Request_List.add(request);
		}

		this.activeThread();
	}
	
	
	

	/**
	 * 使用POST上传文件
	 * 
	 * @param url
	 * @param urlparams
	 * @param file
	 * @param callback
	 */
	public void postFile(String url, Params urlparams, File file, int id, ResponseCallback callback) {
		if (LOGED) {
			DLOG.d(LOG_TAG, "POSTFILE:" + this.fullUrl(url, urlparams));
			if (file != null) {
				DLOG.d(LOG_TAG, "FILENAME:" + file.getPath() + file.getName());
			}
		}

		// Uploads get a null key and cache time 0, so their results are never stored in HttpCache;
		// because a file is given, the Request constructor builds a single file part named file.
		Request request = new Request(Request.METHOD_POST_FILE_MULTIPART, this.fullUrl(url, urlparams), null,
				0, null, file, id, callback);

		// 添加请求到队列
		synchronized (Request_List) {
			Request_List.add(request);
		}

		this.activeThread();
	}

	public void postLorraRoFile(String url, Params urlparams, File file, int id,String uid,String aid,String title, ResponseCallback callback) {
		if (LOGED) {
			DLOG.d(LOG_TAG, "POSTFILE:" + this.fullUrl(url, urlparams));
			if (file != null) {
				DLOG.d(LOG_TAG, "FILENAME:" + file.getPath());
			}
		}

		Request request = new Request(Request.METHOD_POST_FILE_MULTIPART, this.fullUrl(url, urlparams), null,
				0, null, file, id, callback);
		
		// Replaces the default multipart header built in the constructor with uid, aid and title
		// fields ahead of an upload_file part; file must be non-null because its name is read
		// there.
		request.makeLorraRoBoundary(uid, aid, title);
		// 添加请求到队列
		synchronized (Request_List) {
			Request_List.add(request);
		}

		this.activeThread();
	}

	/**
	 * 使用GET下载文件
	 * 
	 * @param url
	 * @param urlparams
	 * @param file
	 * @param readcache
	 * @param cachetime
	 * @param callback
	 */
	public void getFile(
			String url,
			Params urlparams,
			File file,
			boolean readcache,
			int cachetime,
			int id,
			ResponseCallback callback) {
		if (LOGED) {
			DLOG.d(LOG_TAG, "DOWNLOAD:" + this.fullUrl(url, urlparams));
		}

		// readcache and cachetime are not used for downloads; the request carries no cache key and
		// its result is the File itself.
		Request request = new Request(Request.METHOD_GET_DOWNLOAD, this.fullUrl(url, urlparams), null,
				0, null, file, id, callback);

		// 添加请求到队列
		synchronized (Request_List) {
			Request_List.add(request);
		}

		this.activeThread();
	}

	/**
	 * 执行GET方法
	 * 
	 * @param request
	 */
	private void doGet(Request request) {
		// 没有网络
		if (Network.getNetworkState() == Network.NetworkMode.NO_AVALIABLE_NETWORK) {
			// With no network the request fails at once with code -1 and a localized message,
			// without opening a connection.
			request.CallBack.syncOnResponse(null, -1, RT.getString(R.string.httpconnection_text_not_network), request.Id);
		} else {
			HttpURLConnection conn = null;
			InputStream input = null;

			OutputStream os = null;

			try {
				URL url = new URL(request.Url);
				conn = (HttpURLConnection) url.openConnection();

				// setting request param
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.setDoOutput(false);
				conn.setUseCaches(true);
				conn.setConnectTimeout(CONN_TIMEOUT);
				conn.setReadTimeout(CONN_TIMEOUT);
				conn.setInstanceFollowRedirects(true);

				// True for METHOD_GET only; downloads are streamed without asking for gzip.
				if (request.Ziped) {
					conn.addRequestProperty("Content-Encoding", "gzip");
					conn.addRequestProperty("Accept-Encoding", "gzip");
				}

				conn.connect();

				int code = conn.getResponseCode();

				// not connected
				if (code / 100 != 2) {
					request.CallBack.syncOnResponse(null, code, conn.getResponseMessage(), request.Id);
					conn.disconnect();
					if (code == 404) {
						String ss = "404:" + request.Url;
					}
					return;
				}

				boolean ziped = false;

				// The body is unwrapped only if the server actually answered with gzip, whatever
				// was requested.
				if ("gzip".equals(conn.getContentEncoding())) {
					ziped = true;
					DLOG.d(LOG_TAG, "reviced gzip");
				}

				input = conn.getInputStream();

				if (ziped) {
					input = new GZIPInputStream(input);
				}

				// getContentLength returns -1 when the length is unknown; available() is then a
				// fallback that can also be 0, in which case each chunk reports 100 percent.
				int total = conn.getContentLength();

				if (total <= 0) {
					total = input.available();
				}
				request.CallBack.syncOnGetProcessing(0, 0, total);

				// GET bodies are buffered in memory; for downloads any existing file is replaced
				// by a fresh empty one before writing starts.
				switch (request.Method) {
				case Request.METHOD_GET:
					os = new ByteArrayOutputStream();
					break;
				case Request.METHOD_GET_DOWNLOAD: {
					// A download without a target file fails with code -1; the finally block still
					// closes the stream and the connection.
					if (request.File == null) {
						request.CallBack.syncOnResponse(null, -1, "file is null", request.Id);
						return;
					}

					if (request.File.exists()) {
						request.File.delete();
					}

					request.File.createNewFile();

					os = new FileOutputStream(request.File);
				}
				}
				
				byte[] buff = new byte[GET_BLOCK];
				int offset = 0;

				while (true) {
					int len = input.read(buff);

					if (len == -1) {
						break;
					}

					os.write(buff, 0, len);

					offset += len;

					if (total <= 0) {
						request.CallBack.syncOnGetProcessing(100, offset, total);
					} else {
						// The long cast keeps offset*100 from overflowing int on large bodies;
						// e.g. 5,000 of 20,000 bytes gives 25.
						request.CallBack.syncOnGetProcessing((int) ((long) offset * 100 / total), offset, total);
					}
				}

				// GET delivers the collected byte array; a download delivers the File that was
				// written.
				switch (request.Method) {
				case Request.METHOD_GET: {
					byte[] data = ((ByteArrayOutputStream) os).toByteArray();

					request.CallBack.syncOnResponse(data, 0, "", request.Id);
				}
					break;
				case Request.METHOD_GET_DOWNLOAD: {
					request.CallBack.syncOnResponse(request.File, 0, "", request.Id);
				}
					break;
				}

				os.close();
			} catch (Exception e) {
				// Any exception, such as a bad URL, a timeout or a file error, is reported as code
				// -1 with the no-network message.
				request.CallBack.syncOnResponse(null, -1, RT.getString(R.string.httpconnection_text_not_network), request.Id);
				e.printStackTrace();
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}

	/**
	 * 执行POST方法
	 * 
	 * @param request
	 */
	private void doPost(Request request) {
		// 没有网络
		if (Network.getNetworkState() == Network.NetworkMode.NO_AVALIABLE_NETWORK) {
			request.CallBack.syncOnResponse(null, -1, RT.getString(R.string.httpconnection_text_not_network), request.Id);
		} else {
			HttpURLConnection conn = null;
			InputStream input = null;

			try {
				URL url = new URL(request.Url);
				conn = (HttpURLConnection) url.openConnection();

				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setConnectTimeout(CONN_TIMEOUT);
				conn.setReadTimeout(CONN_TIMEOUT);
				conn.setInstanceFollowRedirects(true);

				// Multipart uploads send the boundary Content-Type built by the Request; plain
				// POSTs only ask for a gzip response.
				if (request.Method == Request.METHOD_POST_FILE_MULTIPART) {
					conn.addRequestProperty("Content-Type", request.MultiPart_ContentType);
				} else if (request.Ziped) {
					conn.addRequestProperty("Accept-Encoding", "gzip");
				}

				conn.connect();

				InputStream postIs = null;
				long postLen = 0;

				// In-memory bytes take precedence over a file; if neither is present, or the file
				// does not exist, no body is written and the response is read directly.
				if (request.Post != null) {
					postLen = request.Post.length;
					postIs = new ByteArrayInputStream(request.Post);
				} else if (request.File != null && request.File.exists()) {
					postLen = request.File.length();
					postIs = new FileInputStream(request.File);
				}

				// 没有要提交的数据时直接读取响应
				boolean postOK = true;
				OutputStream os = null;
				if (postIs != null) {
					try {
						os = conn.getOutputStream();

						// The multipart header and trailer wrap the raw file bytes but are not
						// counted in postLen, so upload progress covers only the file content.
						if (request.Method == Request.METHOD_POST_FILE_MULTIPART) {
							if (!StringUtil.isEmpty(request.MultiPart_Start)) {
								if (LOGED) {
									DLOG.d(LOG_TAG, request.MultiPart_Start);
								}
								os.write(request.MultiPart_Start.getBytes());
							}
						}

						byte[] buff = new byte[POST_BLOCK];
						int offset = 0;

						while (true) {
							int len = postIs.read(buff);

							if (len == -1) {
								break;
							}
							offset += len;

							os.write(buff, 0, len);

							if (postLen <= 0) {
								request.CallBack.syncOnPostProcessing(100, offset, postLen);
							} else {
								request.CallBack.syncOnPostProcessing((int) ((long) offset * 100 / postLen), offset, postLen);
							}
						}

						if (request.Method == Request.METHOD_POST_FILE_MULTIPART) {
							if (!StringUtil.isEmpty(request.MultiPart_End)) {
								if (LOGED) {
									DLOG.d(LOG_TAG, request.MultiPart_End);
								}
								os.write(request.MultiPart_End.getBytes());
							}
						}

						postOK = true;
					} catch (Exception ex) {
						// A failed upload reports -1 once and returns before any response is read.
						postOK = false;

						request.CallBack.syncOnResponse(null, -1, RT.getString(R.string.httpconnection_text_not_network), request.Id);

						ex.printStackTrace();
					} finally {
						if (postIs != null) {
							postIs.close();
						}

						if (os != null) {
							os.close();
						}
					}
				}

				if (!postOK) {
					return;
				}

				// The response is read only after the whole body has been written and its stream
				// closed.
				int code = conn.getResponseCode();

				boolean ziped = false;

				if ("gzip".equals(conn.getContentEncoding())) {
					ziped = true;
					DLOG.d(LOG_TAG, "reviced gzip");
				}

				// not connected
				if (code / 100 != 2) {
					request.CallBack.syncOnResponse(null, code, conn.getResponseMessage(), request.Id);
					conn.disconnect();
					return;
				}

				input = conn.getInputStream();

				int total = conn.getContentLength();

				// Unlike doGet, available() is taken from the raw stream before any gzip unwrap,
				// so the fallback total counts compressed bytes.
				if (total <= 0) {
					total = input.available();
				}

				request.CallBack.syncOnGetProcessing(0, 0, total);

				// 缓存数据
				ByteArrayOutputStream bos = new ByteArrayOutputStream();

				if (ziped) {
					input = new GZIPInputStream(input);
				}

				byte[] buff = new byte[GET_BLOCK];

				while (true) {
					int len = input.read(buff);

					if (len == -1) {
						break;
					}

					bos.write(buff, 0, len);

					if (total <= 0) {
						request.CallBack.syncOnGetProcessing(100, bos.size(), total);
					} else {
						// Percentages here use int arithmetic on the buffered size; e.g. 10,000 of
						// 40,000 bytes gives 25.
						request.CallBack.syncOnGetProcessing(bos.size() * 100 / total, bos.size(), total);
					}
				}

				byte[] data = bos.toByteArray();
				// POST results are always delivered as bytes; SyncResonseCallback stores them in
				// HttpCache only when a key and a positive time were set.
				request.CallBack.syncOnResponse(data, 0, "", request.Id);
			} catch (Exception e) {
				// 网络请求失败
				request.CallBack.syncOnResponse(null, -1, RT.getString(R.string.httpconnection_text_not_network), request.Id);
				e.printStackTrace();
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}

	/**
	 * Submits one task that serves one queued request; the pool's active count is logged after
	 * submission.
	 */
	private void activeThread() {
		// 启动回调线程
		threadPool.execute(new Runnable() {
			public void run() {
				doRequest();
			}
		});
		DLOG.d("thread", "count:" + threadPool.getActiveCount());
	}

	/**
	 * 线程执行方法
	 * 
	 * @return true 表示已处理 false-未处理
	 */
	public boolean doRequest() {
		// Returns false with nothing done when no request is waiting.
		if (Request_List.isEmpty()) {
			return false;
		}

		Request request;
		synchronized (Request_List) {
			request = Request_List.getFirst();
			Request_List.removeFirst();
		}

		// Canceled requests are dropped silently: no callback of any kind fires for them.
		if (request.isCanceled()) {
			return true;
		}

		switch (request.Method) {
		case Request.METHOD_GET:
		case Request.METHOD_GET_DOWNLOAD:
			this.doGet(request);
			break;
		case Request.METHOD_POST:
		case Request.METHOD_POST_FILE_MULTIPART:
			this.doPost(request);
			break;
		}

		return true;
	}

	/**
	 * 返回完整的url
	 * 
	 * @param url
	 * @param urlparams
	 * @return
	 */
	public static String fullUrl(String url, Params urlparams) {
		// Appends the query from Params.toUrlString, using & when the URL already has a ? after
		// its first character; e.g. a/b?x=1 with params giving y=2 becomes a/b?x=1&y=2. Null
		// params return the URL unchanged.
		if (urlparams != null) {
			if (url.indexOf("?") > 0) {
				url += "&" + urlparams.toUrlString();
			} else {
				url += "?" + urlparams.toUrlString();
			}
		}
		return url;
	}

	/**
	 * 异步回调
	 */
	class SyncResonseCallback {
		/**
		 * key and time are the cache key and lifetime copied from the Request; callback is the
		 * caller's listener and may be null, in which case results are only logged and possibly
		 * cached.
		 */
		public String key = "";
		public int time = 0;
		public ResponseCallback callback = null;

		public void syncOnResponse(final Object result, final int httperr, final String errmsg, final int id) {
			// Each call posts to a Handler on the main looper, so network results and progress
			// reach the listener on the UI thread, and posts from one worker arrive in the order
			// they were sent.
			Handler uiHandler = new Handler(Looper.getMainLooper());
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					if (LOGED && (result != null)) {
						if (result instanceof byte[]) {
							DLOG.json(LOG_TAG, "errcode:" + httperr + ";errmsg:" + errmsg, new String((byte[]) result).trim());
							// The cache write happens here on the main thread after the network
							// call, only for byte[] results with a non-empty key and a positive
							// time.
							if (!StringUtil.isEmpty(key) && time > 0) {
								HttpCache.ins().addCache(key, (byte[]) result, time);
							}
						} else if (result instanceof File) {
							DLOG.d(LOG_TAG, "errcode:" + httperr + ";errmsg:" + errmsg + ";DATA:"
									+ ((File) result).getName());
						}
					}
					if (callback != null) {
						// The last argument false marks a network result, as opposed to the cache
						// hits that get and post deliver with true.
						callback.onResponse(result, httperr, errmsg, id, false);
					}
				}
			});
		}

		public void syncOnGetProcessing(final int precent, final long finished, final long total) {
			Handler uiHandler = new Handler(Looper.getMainLooper());
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
						callback.onGetProcessing(precent, finished, total);
					}
				}
			});
		}

		public void syncOnPostProcessing(final int precent, final long finished, final long total) {
			Handler uiHandler = new Handler(Looper.getMainLooper());
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
						callback.onPostProcessing(precent, finished, total);
					}
				}
			});
		}
	}

	/**
	 * 队列中的请求
	 */
	class Request {
		/**
		 * Method codes read by doRequest: 1 and 4 go to doGet, 2 and 3 go to doPost.
		 */
		public static final int METHOD_GET = 1;
		public static final int METHOD_GET_DOWNLOAD = 4;
		public static final int METHOD_POST = 2;
		public static final int METHOD_POST_FILE_MULTIPART = 3;

		public int Id = 0;
		public int Method = 0;
		public String Url = "";
		public String Key = "";
		public byte[] Post = null;
		public File File = null;
		// multipart
		public String MultiPart_Start = "";
		public String MultiPart_End = "";
		public String MultiPart_ContentType = "";

		/**
		 * Whether gzip is requested; the constructor sets it from Method.
		 */
		public boolean Ziped = false;
		/**
		 * Set through cancel() and checked by doRequest only when the request reaches the head of
		 * the queue, so a request that is already running is not affected.
		 */
		private boolean canceled = false;
		public SyncResonseCallback CallBack = null;

		public Request() {
		}

		public Request(int method, String url, String key, int cacheTime, byte[] post, File postFile, int id,
				ResponseCallback callback) {
			this.Id = id;
			this.Method = method;
			this.Url = url;
			this.Key = key;
			this.Post = post;
			this.File = postFile;
			this.CallBack = new SyncResonseCallback();
			this.CallBack.callback = callback;
			this.CallBack.key = key;
			this.CallBack.time = cacheTime;

			// GET and POST ask for gzip; multipart uploads and downloads do not.
			switch (this.Method) {
			case METHOD_GET:
				this.Ziped = true;
				break;
			case METHOD_POST:
				this.Ziped = true;
				break;
			case METHOD_POST_FILE_MULTIPART:
				this.Ziped = false;
				break;
			case METHOD_GET_DOWNLOAD:
				this.Ziped = false;
				break;
			}

			// A default single-file multipart body is prepared only when a file is present;
			// postLorraRoFile then overwrites it.
			if (this.Method == Request.METHOD_POST_FILE_MULTIPART && postFile != null) {
				this.makeBoundary();
			}
		}

		public boolean isCanceled() {
			return this.canceled;
		}

		public void cancel() {
			this.canceled = true;
		}

		/**
		 * Builds the boundary from the current time in milliseconds; e.g. 12345 gives boundary
		 * ---------12345, a start line of -----------12345 and a trailer of
		 * \r\n-----------12345--\r\n. The header ends in a blank line so the file bytes that
		 * follow form the part body.
		 */
		public void makeBoundary() {
			// make start
			String bd = "---------" + System.currentTimeMillis();

			// type
			this.MultiPart_ContentType = "multipart/form-data; boundary=" + bd;
			// start
			this.MultiPart_Start = "--" + bd;
			this.MultiPart_Start += "\r\n";
			this.MultiPart_Start += "Content-Disposition: form-data; name=\"" + "file" + "\"; filename=\""
					+ this.File.getName() + "\"";
			this.MultiPart_Start += "\r\n";
			this.MultiPart_Start += "Content-Type: application/octet-stream";
			this.MultiPart_Start += "\r\n";
			this.MultiPart_Start += "\r\n";

			// end str
			this.MultiPart_End = "\r\n--" + bd + "--\r\n";
		}

		/**
		 * Uses the same time-based boundary as makeBoundary but emits three text parts, with uid,
		 * aid and title inserted as given, followed by the file part named upload_file; the shared
		 * trailer closes the body after the file bytes.
		 */
		public void makeLorraRoBoundary(String uid, String aid, String title) {
			// make start
			String bd = "---------" + System.currentTimeMillis();

			// type
			this.MultiPart_ContentType = "multipart/form-data; boundary=" + bd;
			// start
			this.MultiPart_Start = "--" + bd;
			this.MultiPart_Start += "\r\n";
			this.MultiPart_Start += "Content-Disposition: form-data; name=\"uid\"";
			this.MultiPart_Start += "\r\n";
			this.MultiPart_Start += "\r\n";
			this.MultiPart_Start += uid + "\r\n";

			this.MultiPart_Start += "--" + bd;
			this.MultiPart_Start += "\r\n";
			this.MultiPart_Start += "Content-Disposition: form-data; name=\"aid\"";
			this.MultiPart_Start += "\r\n";
			this.MultiPart_Start += "\r\n";
			this.MultiPart_Start += aid + "\r\n";

			this.MultiPart_Start += "--" + bd;
			this.MultiPart_Start += "\r\n";
			this.MultiPart_Start += "Content-Disposition: form-data; name=\"title\"";
			this.MultiPart_Start += "\r\n";
			this.MultiPart_Start += "\r\n";
			this.MultiPart_Start += title + "\r\n";

			this.MultiPart_Start += "--" + bd;
			this.MultiPart_Start += "\r\n";
			this.MultiPart_Start += "Content-Disposition: form-data; name=\"upload_file\"; filename=\""
					+ this.File.getName() + "\"";
			this.MultiPart_Start += "\r\n";
			this.MultiPart_Start += "Content-Type: application/octet-stream";
			this.MultiPart_Start += "\r\n";
			this.MultiPart_Start += "\r\n";

			// end str
			this.MultiPart_End = "\r\n--" + bd + "--\r\n";
		}

		@Override
		public boolean equals(Object o) {
			// Two requests are equal when their Id matches, regardless of URL or method.
			return o != null && (o instanceof Request) && this.Id == ((Request) o).Id;
		}
	}

	/**
	 * Marks every queued request with this id as canceled; ids of 0 or below are ignored, so
	 * requests made with the default id 0 cannot be canceled. Requests already taken from the
	 * queue keep running.
	 */
	public void cancelRequest(int id) {
		if (id > 0) {
			synchronized (Request_List) {
				Iterator<Request> iterator = Request_List.iterator();
				while (iterator.hasNext()) {
					Request request = (Request) iterator.next();
					if (request.Id == id) {
						request.cancel();
					}
				}
			}
		}
	}
}
