/*
 * Runs HTTP requests for callers that address them by integer id, keeping each request's state in
 * the shared static map. A caller opens a request with openHTTP, adds headers and post data,
 * starts it with requestHTTP or requestSyncHTTP, polls updateHTTP, reads the body with getHTTP and
 * releases the id with closeHTTP. downloadHTTP opens and starts a binary GET in one call, and
 * closeHTTP then checks that download's MD5 and writes it to a file. Requests are sent on the UI
 * thread, and their callbacks write the body and the volatile done flag that the polling side
 * reads. httpProtocol is a separate blocking form POST that uses no map entry.
 */
package com.syranor.EngineV4s.utils;

import android.util.Log;

import com.syranor.EngineV4s.GaApp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GaHTTP
{
	public static final int HTTP_TYPE__NORMAL = 0;
	public static final int HTTP_TYPE__WCF = 1;
	
	private static String TAG = "GaHTTP";
	
	/**
	 * Either HTTP_TYPE__NORMAL, sent as a form GET or POST, or HTTP_TYPE__WCF, sent as a JSON
	 * POST; any other value matches no case in requestHTTP, so nothing is sent and no callback
	 * ever sets m_done.
	 */
	public int m_type;
	public AsyncHttpClient m_client;
	/**
	 * Set on the UI thread just before sending, so a repeated start for the same id sends nothing.
	 */
	public boolean m_started;
	/**
	 * Written by response callbacks on the UI thread and read by polling callers on other threads,
	 * hence volatile.
	 */
	public volatile boolean m_done;
	/**
	 * Set when sending throws or a downloadHTTP request fails; getHTTP then returns null and
	 * closeHTTP returns 0.
	 */
	public boolean m_failed;
	public String m_response;
	/**
	 * Only downloadHTTP fills this; when set it takes precedence over m_response in getHTTP and
	 * closeHTTP.
	 */
	public byte[] m_responseBin;
	
	/**
	 * Both stay empty unless downloadHTTP sets them; an empty m_savePath skips the file write and
	 * an empty m_md5 skips the digest check in closeHTTP.
	 */
	public String m_savePath;
	public String m_md5;

	public String m_url;
	public JSONObject m_paramsJson;
	/**
	 * Milliseconds; requestSyncHTTP waits 10000 ms when this is 0.
	 */
	public int m_timeout;
	/**
	 * Created only for HTTP_TYPE__NORMAL by addPostDataHTTP; once it exists, requestHTTP sends a
	 * POST instead of a GET.
	 */
	RequestParams m_params;
	
	public GaHTTP()
	{
		m_type = HTTP_TYPE__NORMAL;
		
		m_client = null;
		m_started = false;
		m_done = false;
		m_failed = false;
		m_response = "";
		m_responseBin = null;
		
		m_savePath = "";
		m_md5 = "";
		
		m_params = null;
	}
	
	/**
	 * Maps each request id to its request. Entries are added in openHTTP and removed by closeHTTP.
	 * The caller's thread and the UI thread's callbacks both use it, so it is a concurrent map.
	 */
	public static ConcurrentHashMap<Integer, GaHTTP> _mHTTPRequestList = new ConcurrentHashMap<Integer, GaHTTP>();
	
	/**
	 * Creates and registers the request but sends nothing; the returned id is what every other
	 * method takes.
	 */
	public static int openHTTP(final String url, int timeout, int type)
	{
		final GaHTTP http = new GaHTTP();

		http.m_type = type;
		http.m_client = new AsyncHttpClient();
		http.m_started = false;
		http.m_done = false;
		http.m_response = "";
		
		// The id is the client's hashCode. If a live request already holds it, the next free id
		// is taken.
		int _requestId = http.m_client.hashCode();
		
		http.m_url = url;
		http.m_timeout = timeout;
		// Below 1000 ms the client keeps its 10000 ms default.
		http.m_client.setTimeout(timeout);
		
		http.m_params = null;
		
		// putIfAbsent checks and inserts in one step, so two threads probing the same id cannot
		// both claim it; if 1234 is taken, the loop tries 1235.
		while (_mHTTPRequestList.putIfAbsent(_requestId, http) != null)
			_requestId++;
		
		return _requestId;
	}
	
	/**
	 * The header value bytes are decoded with the platform default charset; an unknown id is
	 * ignored.
	 */
	public static void addHeaderHTTP(int _requestId, String _key, byte[] _value)
	{
		final GaHTTP http = _mHTTPRequestList.get(_requestId);
		
		if(http == null)
			return;
		
		http.m_client.addHeader(_key, new String(_value));
	}
	
	/**
	 * For NORMAL requests the pair goes into form params; for WCF it goes into a JSON object with
	 * the value URL-encoded, so "a b" is stored as "a+b". If encoding or the JSON put throws, the
	 * error is printed and the pair is not added.
	 */
	public static void addPostDataHTTP(int _requestId, String _key, byte[] _value)
	{
		final GaHTTP http = _mHTTPRequestList.get(_requestId);
		
		if(http == null)
			return;
		
		switch(http.m_type)
		{
			case HTTP_TYPE__NORMAL:
			{
				if(http.m_params == null)
					http.m_params = new RequestParams();
				
				http.m_params.put(_key, new String(_value));
			}
			break;
			
			case HTTP_TYPE__WCF:
			{
				if(http.m_paramsJson == null)
					http.m_paramsJson = new JSONObject();
				
				try 
				{
					http.m_paramsJson.put(_key, URLEncoder.encode(new String(_value), "UTF-8"));
				} 
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
			break;
		}
	}
	
	/**
	 * Starts the request and blocks the calling thread, checking m_done every 100 ms; a timeout of
	 * 2500 gives at most 25 checks. It returns with no result either way and leaves the entry in
	 * the map for getHTTP and closeHTTP; an interrupt is printed and the wait goes on.
	 */
	public static void requestSyncHTTP(int _requestId)
	{
		final GaHTTP http = _mHTTPRequestList.get(_requestId);
		
		if(http == null)
			return;
		
		requestHTTP(_requestId);
		
		int timeout = http.m_timeout;

		if(timeout == 0)
			timeout = 10000; // 기본값.
		
		while (!http.m_done && timeout > 0)
		{
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			
			timeout -= 100;
		}
		
		if(!http.m_done)
			Log.e(TAG, "requestSyncHTTP - time out !!");
	}
	
	/**
	 * Returns at once; the lookup and send happen later on the UI thread, so the request must
	 * still be in the map when the runnable runs.
	 */
	public static void requestHTTP(int _requestId)
	{
		GaApp._myActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				final GaHTTP http = _mHTTPRequestList.get(_requestId);
				
				if(http == null)
					return;
				
				if(http.m_started)
					return;
				http.m_started = true;

				AsyncHttpResponseHandler rspHandler = new AsyncHttpResponseHandler()
				{
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) 
					{
						// Each callback looks the id up again, so a request closed before the
						// reply arrives is ignored. onFailure keeps the error body but leaves
						// m_failed unset, so getHTTP hands that body back as it would a success.
						GaHTTP http = _mHTTPRequestList.get(_requestId);
						
						if(http == null)
							return;
						
						if(responseBody != null)
							http.m_response = new String(responseBody);
						else
							http.m_response = "";
						
						http.m_done = true;
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) 
					{
						GaHTTP http = _mHTTPRequestList.get(_requestId);
						
						if(http == null)
							return;
						
						if(responseBody != null)
							http.m_response = new String(responseBody);
						else
							http.m_response = "";
						
						http.m_done = true;
					}
				};
				
				try
				{
					switch(http.m_type)
					{
						case HTTP_TYPE__NORMAL:
						{
							// A NORMAL request is a GET unless post data was added, in which case
							// it is a form POST.
							if(http.m_params == null)
								http.m_client.get(http.m_url, rspHandler);
							else
								http.m_client.post(http.m_url, http.m_params, rspHandler);		
						}
						break;
						
						case HTTP_TYPE__WCF:
						{						
							try
							{
								// A WCF request with no post data has a null m_paramsJson, so this
								// throws and the outer catch marks it done and failed.
								ByteArrayEntity entity = new ByteArrayEntity(http.m_paramsJson.toString().getBytes("UTF-8"));
								http.m_client.post(null, http.m_url, entity, "application/json", rspHandler);
							}
							catch (UnsupportedEncodingException e) 
							{
								e.printStackTrace();
							}
						}
						break;
					}
				}
				catch(Exception e)
				{
					// Any exception while sending still marks the request done, so pollers stop
					// waiting.
					e.printStackTrace();
					
					http.m_done = true;
					http.m_failed = true;
				}
			}
		});
	}
	
	/**
	 * Returns 0 for an unknown id, 1 while the request is pending and 2 once it is done, whether
	 * or not it failed.
	 */
	public static int updateHTTP(int _requestId)
	{
		final GaHTTP http = _mHTTPRequestList.get(_requestId);
		
		if(http == null)
			return 0;
		
		if(!http.m_done)
			return 1;
		
		return 2;
	}
	
	/**
	 * Returns null for an unknown, pending or failed request; otherwise it returns the binary body
	 * if there is one, else the text body re-encoded with the default charset.
	 */
	public static byte[] getHTTP(int _requestId)
	{
		final GaHTTP http = _mHTTPRequestList.get(_requestId);
		
		if(http == null)
			return null;
		
		if(!http.m_done)
			return null;
		
		if(http.m_failed)
			return null;
		
		if(http.m_responseBin != null)
			return http.m_responseBin;
		
		if(http.m_response == null)
			return null;
		
		return http.m_response.getBytes();
	}
	
	/**
	 * Returns 0 for an unknown id or a failed request, whose entry is removed too.
	 * Returns -1 on an MD5 mismatch; the entry is already removed and nothing is saved. Returns -2
	 * when there is no body or the file cannot be opened or written, and 1 otherwise. The MD5
	 * comparison is case-sensitive against lowercase hex.
	 */
	public static int closeHTTP(int _requestId)
	{		
		final GaHTTP http = _mHTTPRequestList.get(_requestId);
		
		if(http == null)
			return 0;
		
		if(http.m_failed)
		{
			_mHTTPRequestList.remove(_requestId);
			http.m_client = null;
			return 0;
		}
		
		// Map에서 제거
		_mHTTPRequestList.remove(_requestId);
		
		// The digest is taken over the binary body when present, else over the text body; with no
		// body r stays null and cannot equal a non-empty m_md5.
		if(!GaUtil.isNull(http.m_md5))
		{
			String r = null;
				
			if(http.m_responseBin != null)
				r = getMD5(http.m_responseBin);
			else // responseBin안쓰는 한...
				if(!GaUtil.isNull(http.m_response))
					r = getMD5(http.m_response);
			
			if(!http.m_md5.equals(r))
			{
				Log.i("closeHTTP", http.m_md5);
				Log.i("closeHTTP", r);
				
				return -1;
			}
		}
		
		int ret = 1;
		
		if(!GaUtil.isNull(http.m_savePath))
		{
			byte[] response = null;
			
			if(http.m_responseBin != null)
				response = http.m_responseBin;
			else
				if(!GaUtil.isNull(http.m_response))
					response = http.m_response.getBytes();
				else
				{
					response = null;
					ret = -2;
				}
			
			// 마지막 "/" 앞부분을 폴더명으로 사용
			String savePath = "";
			
			// The directory is everything before the last "/", so "a/b/c.dat" gives "a/b"; a name
			// with no "/" is used whole.
			if (http.m_savePath.contains("/"))
			{
				savePath = http.m_savePath.substring(0, http.m_savePath.lastIndexOf("/"));
			}
			else
			{
				savePath = http.m_savePath;
			}
			
			String fullpath = "";
			
			Log.i("closeHTTP", savePath);
			
			// Paths that start with GaUtil.strCacheKeyword drop that prefix and go under the
			// external cache directory when GaUtil reports free external space, else under the
			// internal cache; all other paths go under the files directory.
			if (savePath.startsWith(GaUtil.strCacheKeyword)) // cache
			{
				savePath = savePath.substring(GaUtil.strCacheKeyword.length());
				
				if(GaUtil.getFreeSpaceExternal() > 0)
					fullpath = GaApp._myActivity.getExternalCacheDir() + File.separator + savePath;
				else
					fullpath = GaApp._myActivity.getCacheDir() + File.separator + savePath;
			}
			else // files
			{
				fullpath = GaApp._myActivity.getFilesDir() + File.separator + savePath;
			}
			
			// File.separator is "/" on Android, so this appends the file name with its leading
			// slash: "a/b/c.dat" ends up as the files directory plus "/a/b/c.dat".
			if(http.m_savePath.contains(File.separator))
				fullpath += http.m_savePath.substring(http.m_savePath.lastIndexOf(File.separator));
			
			Log.i(TAG, "http download fullpath - " + fullpath);
			
			// With no body, ret is already -2 and no file is touched.
			if (response != null)
			{
				FileOutputStream fs = null;
				try
				{
					// A save path starting with "!" is opened as given after the "!", ignoring the
					// computed fullpath.
					if (http.m_savePath.startsWith("!"))
					{
						fs = new FileOutputStream(http.m_savePath.substring(1));
					}
					else
					{
						File downloadPath = new File(fullpath);

						// Failures to create the directories or the file are only printed; if the
						// file still cannot be opened, the stream constructor throws and ret
						// becomes -2.
						if (!downloadPath.exists()) 
						{
							try 
							{
								if(!downloadPath.getParentFile().exists())
								{
									downloadPath.getParentFile().mkdirs();
								}
								
								downloadPath.createNewFile();
							} 
							catch (IOException e1) 
							{
								e1.printStackTrace();
							}
						}

						fs = new FileOutputStream(downloadPath);
					}

					try
					{
						fs.write(response);
					}
					catch (IOException e)
					{
						Log.e(TAG, "http download write failed !! - " + http.m_savePath + " from : " + http.m_url);
						e.printStackTrace();
						
						ret = -2;
					}
				}
				catch (FileNotFoundException e)
				{
					Log.e(TAG, "http download open failed !! - " + http.m_savePath + " from : " + http.m_url);
					e.printStackTrace();
					
					ret = -2;
				}

				if (fs != null)
				{
					try
					{
						fs.close();
						fs.flush();
					} catch (IOException e)
					{
						Log.e(TAG, "http download close failed !! - " + http.m_savePath + " from : " + http.m_url);
						e.printStackTrace();
					}
				}
			}
		}
		
		// 실제 http close 처리.
		http.m_client = null;
		
		return ret;
	}
	
	/**
	 * Opens a NORMAL request, records where to save it and what MD5 to expect, starts a binary GET
	 * on the UI thread and returns the id at once. The caller polls updateHTTP and then calls
	 * closeHTTP, which does the digest check and the file write.
	 */
	public static int downloadHTTP(final String url, final String savePath, final String md5, final int timeout)
	{
		final int _requestId = openHTTP(url, timeout, HTTP_TYPE__NORMAL);
		final GaHTTP http = _mHTTPRequestList.get(_requestId);
		
		if(http == null)
			return 0;
		
		http.m_savePath = savePath;
		http.m_md5 = md5;
		
		GaApp._myActivity.runOnUiThread(new Runnable() 
		{
			public void run()
			{
				GaHTTP http = _mHTTPRequestList.get(_requestId);
				
				if(http == null)
					return;
				
				if(http.m_started)
					return;
				http.m_started = true;
			    
				// The ".*" pattern lets the binary handler accept any response content type.
				BinaryHttpResponseHandler rspHandler = new BinaryHttpResponseHandler(new String[] { ".*" })
				{
				    @Override
				    public void onSuccess(int statusCode, Header[] headers, byte[] binaryData)
				    {
				    	GaHTTP http = _mHTTPRequestList.get(_requestId);
						
						if(http == null)
							return;
						
						http.m_responseBin = binaryData;
						http.m_failed = false;
						http.m_done = true;
				    }

				    @Override
				    public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error)
				    {
						GaHTTP http = _mHTTPRequestList.get(_requestId);
						Log.e("downloadHTTP", "downloadHTTP - run : failed !! " + _requestId + " / " + http + " / " + (http != null && http.m_started));
						
						if(http == null)
							return;
						
						// Unlike requestHTTP's handler, a failure here sets m_failed, so getHTTP
						// returns null and closeHTTP returns 0.
						http.m_response = binaryData != null ? new String(binaryData) : "";
						http.m_failed = true;
						http.m_done = true;
				    }
				};
				
				// Parameters, if any, are passed to a GET here, not a POST.
				if(http.m_params == null)
					http.m_client.get(http.m_url, rspHandler);
				else
					http.m_client.get(http.m_url, http.m_params, rspHandler);		
			}
		});
		
		return _requestId;
	}
	
	/**
	 * Hashes the string's default-charset bytes and returns 32 lowercase hex digits, or null if
	 * MD5 is unavailable.
	 */
	public static String getMD5(String data)
	{
		byte temp[] = null;
		
		String str = null;
		
		try
		{
			temp = data.getBytes();
			
	        MessageDigest md = MessageDigest.getInstance("MD5");
	        md.update(temp);
	        byte bytepass[] = md.digest();
	               
	        StringBuffer s = new StringBuffer(); 
	        for (int i=0; i<bytepass.length; i++)
	        { 
	        	// Adding 0x100 forces three hex digits, so dropping the first keeps a leading
	        	// zero: byte 0x0a gives 266, "10a", then "0a"; byte -1 gives 511, "1ff", then
	        	// "ff".
	        	s.append(Integer.toString((bytepass[i]&0xff) + 0x100, 16).substring(1)); 
	        }
	
	        str = s.toString();
		}
		catch (NoSuchAlgorithmException nsae)
		{
			// should never happen
			nsae.printStackTrace();
		}
		
		return str;
	}
	
	/**
	 * Same digest and hex form as the String overload, taken over raw bytes.
	 */
	public static String getMD5(byte[] temp)
	{
		String str = null;
		
		try
		{
	        MessageDigest md = MessageDigest.getInstance("MD5");
	        md.update(temp);
	        byte bytepass[] = md.digest();
	               
	        StringBuffer s = new StringBuffer(); 
	        for (int i=0; i<bytepass.length; i++)
	        { 
	        	s.append(Integer.toString((bytepass[i]&0xff) + 0x100, 16).substring(1)); 
	        }
	
	        str = s.toString();
		}
		catch (NoSuchAlgorithmException nsae)
		{
			// should never happen
			nsae.printStackTrace();
		}
		
		return str;
	}
	
	/**
	 * Sends a blocking form POST and returns the reply as default-charset bytes. It returns the
	 * bytes of "FALSE" if the URL is malformed, the connection cannot be opened, or the exchange
	 * throws before the reply is read. The timeout applies to both connect and read, and for
	 * HttpURLConnection 0 means no limit.
	 */
	public static byte[] httpProtocol(String urlName, byte[] data, int timeout)
	{
		String orgData = new String(data);

		URL url = null;
		HttpURLConnection urlConnection = null;
		OutputStreamWriter streamWriter = null;
		PrintWriter printWriter = null;
		InputStreamReader streamReader = null;
		BufferedReader bufferedReader = null;

		String resData = "FALSE";
		
		try
		{
			url = new URL(urlName);
		}
		catch (MalformedURLException e1)
		{
			e1.printStackTrace();
			return resData.getBytes();
		}

		try
		{
			urlConnection = (HttpURLConnection) url.openConnection();

		}
		catch (IOException e1)
		{
			e1.printStackTrace();
			return resData.getBytes();
		}

		try
		{
			urlConnection.setConnectTimeout(timeout);
			urlConnection.setReadTimeout(timeout);

			urlConnection.setDefaultUseCaches(false);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);

			urlConnection.setRequestMethod("POST");

			urlConnection.setRequestProperty("content-type",
					"application/x-www-form-urlencoded");

			streamWriter = new OutputStreamWriter(
					urlConnection.getOutputStream(), "UTF-8");

			printWriter = new PrintWriter(streamWriter);
			// Every '+' in the payload is sent as '!' and mapped back in the reply, so "a+b" goes
			// out as "data=a!b&encoding_type=1&security_type=1".
			orgData = orgData.replace('+', '!');
			orgData = "data=" + orgData;
			orgData = orgData + "&encoding_type=1&security_type=1";
			printWriter.write(orgData);

			printWriter.flush();

			streamReader = new InputStreamReader(
					urlConnection.getInputStream(), "UTF-8");

			bufferedReader = new BufferedReader(streamReader);

			StringBuilder stringBuilder = new StringBuilder();

			String stringReadLine = null;

			// Lines are joined with no separator, so line breaks in the reply are lost.
			while ((stringReadLine = bufferedReader.readLine()) != null)
			{
				stringBuilder.append(stringReadLine);
			}

			resData = stringBuilder.toString();
			resData = resData.replace('!', '+');
		}
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			urlConnection.disconnect();
		}

		return resData.getBytes();
	}
}
