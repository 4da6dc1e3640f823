/*
 * Carries one HTTP request between native game code and the async HTTP library, with the native
 * side reached through GL2JNILib static calls keyed by uid. sendRequest pulls the request headers
 * (and for POST or PUT the body) from native code, sends the request through the client, and
 * streams progress, response headers, body and a completion signal back to native code through the
 * same uid. Completion always signals code 2, whether the request succeeded or failed. GET
 * download progress signals code 3, and POST and PUT upload progress signals code 1.
 */
package com.talvirio.rolypolyputt;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpParams;

public class MyHttpClient
{
	/**
	 * Holds headers added through addHeader, and every request of this object goes through it.
	 */
	public AsyncHttpClient client;
	/**
	 * Passed to every GL2JNILib call, so all data read and written here lands in one native-side
	 * request slot.
	 */
	public int uid;
	public MyHttpClient(int in_uid)
	{
		client = new AsyncHttpClient();
		uid = in_uid;
	}
	/**
	 * Takes the HttpClient to patch, then registers a new https scheme on port 443 in its scheme
	 * registry. This replaces whatever https handling was registered there before.
	 */
	private void workAroundReverseDnsBugInHoneycombAndEarlier(HttpClient client)
	{

		// Passes every call through to the platform default SSL factory, except that layered
		// socket creation first stamps the host name onto the socket's address.
		SocketFactory sf = new LayeredSocketFactory()
		{
			SSLSocketFactory delegate = SSLSocketFactory.getSocketFactory();

			@Override
			public Socket createSocket() throws IOException
			{
				return delegate.createSocket();
			}

			@Override
			public boolean isSecure(Socket sock) throws IllegalArgumentException
			{
				return delegate.isSecure(sock);
			}

			@Override
			public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
			{
				// This must run before the delegate call, because the delegate then works with the
				// address that already carries the name. If the reflective write fails, the
				// exception is swallowed and the socket is created exactly as the delegate would
				// create it.
				injectHostname(socket, host);
				return delegate.createSocket(socket, host, port, autoClose);
			}

			// Stores the known host name on the socket's address so no reverse lookup is needed
			private void injectHostname(Socket socket, String host)
			{
				try
				{
					Field field = InetAddress.class.getDeclaredField("hostName");
					field.setAccessible(true);
					field.set(socket.getInetAddress(), host);
				}
				catch (Exception ignored)
				{
				}
			}

			@Override
			public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params)
					throws IOException, UnknownHostException, ConnectTimeoutException
			{
				return delegate.connectSocket(sock, host, port, localAddress, localPort, params);
			}
		};
		client.getConnectionManager().getSchemeRegistry().register(new Scheme("https", sf, 443));
	}
	/**
	 * Method matching is exact and case-sensitive, so "get" or "DELETE" sends nothing and no
	 * native callback ever fires. params is used only for GET, where it becomes the query string.
	 * POST and PUT send the native request body instead.
	 */
	public void sendRequest(String uri, String method, RequestParams params )
	{
		String contentTypeString = "Unknown";
		int headerCount = GL2JNILib.WebGetHeaderCount(uid);
		for(int i=0;i<headerCount; i ++)
		{
			// The boolean picks the part of header i: true gives the key and false gives the
			// value.
			String headerKey = GL2JNILib.WebGetHeader(uid, i, true);
			String headerValue = GL2JNILib.WebGetHeader(uid, i, false);
			client.addHeader(headerKey, headerValue);
			if ("Content-Type".equals(headerKey)) {
				contentTypeString = headerValue;
			}
		}

		if(method.equals("GET")) {
			client.get(uri, params,
					new AsyncHttpResponseHandler()
					{
						@Override
						public void onStart()
						{
						}

						@Override
						public void onSuccess(int responseCode, Header[] headers, byte[] data)
						{
							for (int i=0;i<headers.length;i++) {
								GL2JNILib.WebAddResponseHeader(uid, headers[i].getName(), headers[i].getValue());
							}
							// Headers are pushed before the body and the code-2 callback, so
							// native code sees the whole response by the time it is told the
							// request finished.
							GL2JNILib.WebSetResponseData(uid, data);
							GL2JNILib.WebDoCallback(uid, 2);
							Log.d("MyHttpClient", "Get::onSuccess");
						}

						@Override
						public void onFailure(int responseCode, Header[] headers, byte[] data, Throwable error)
						{
							// headers is null when no response came, as on a connection error
							for (int i=0;headers != null && i<headers.length;i++) {
								GL2JNILib.WebAddResponseHeader(uid, headers[i].getName(), headers[i].getValue());
							}
							// A failure is reported with the same code 2 as a success, so native
							// code must judge the outcome from the headers and data it received.
							GL2JNILib.WebSetResponseData(uid, data);
							GL2JNILib.WebDoCallback(uid, 2);
							Log.d("MyHttpClient", "Get::OnFailure");
						}

						@Override
						public void onRetry(int retryNo)
						{
							// called when request is retried
						}
						public void onProgress(int bytesWritten, int totalSize) {
							Log.d("MyHttpClient", "Get::OnProgress");
							// bytesWritten is passed as the running byte count and totalSize is
							// dropped.
							GL2JNILib.WebSetBytesReceived(uid,bytesWritten);
							GL2JNILib.WebDoCallback(uid, 3);
						}
					} );
		}
		if(method.equals("POST")) {
			byte [] data = GL2JNILib.WebGetRequestData(uid);
			// The request body is the raw native bytes, sent with no added encoding. It is
			// labelled only by the Content-Type chosen above.
			ByteArrayEntity be = new ByteArrayEntity(data);

			// The null context means the request is not tied to any Android context.
			client.post(null, uri, be, contentTypeString,

					new AsyncHttpResponseHandler()
					{
						@Override
						public void onStart()
						{
						}

						@Override
						public void onSuccess(int responseCode, Header[] headers, byte[] data)
						{
							for (int i=0;i<headers.length;i++) {
								GL2JNILib.WebAddResponseHeader(uid, headers[i].getName(), headers[i].getValue());
							}
							GL2JNILib.WebSetResponseData(uid, data);
							GL2JNILib.WebDoCallback(uid, 2);
							Log.d("MyHttpClient", "Post::OnSuccess");
						}

						@Override
						public void onFailure(int responseCode, Header[] headers, byte[] data, Throwable error)
						{
							// headers is null when no response came, as on a connection error
							for (int i=0;headers != null && i<headers.length;i++) {
								GL2JNILib.WebAddResponseHeader(uid, headers[i].getName(), headers[i].getValue());
							}
							GL2JNILib.WebSetResponseData(uid, data);
							GL2JNILib.WebDoCallback(uid, 2);
							Log.d("MyHttpClient", "Post::OnFailure");
						}

						@Override
						public void onRetry(int retryNo)
						{
							// called when request is retried
						}
						public void onProgress(int bytesWritten, int totalSize) {
							Log.d("MyHttpClient", "Post::OnProgress");
							// Upload progress is recorded as bytes sent, with callback code 1,
							// unlike GET, which records bytes received with code 3.
							GL2JNILib.WebSetBytesSent(uid,bytesWritten);
							GL2JNILib.WebDoCallback(uid, 1);
						}
					} );

		}
		if(method.equals("PUT")) {
			byte [] data = GL2JNILib.WebGetRequestData(uid);
			ByteArrayEntity be = new ByteArrayEntity(data);

			// Works the same way as POST: same body source, same content type and same callback
			// codes, and only the HTTP verb and log tags differ.
			client.put(null, uri, be, contentTypeString,

					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(int responseCode, Header[] headers, byte[] data) {
							for (int i = 0; i < headers.length; i++) {
								GL2JNILib.WebAddResponseHeader(uid, headers[i].getName(), headers[i].getValue());
							}
							GL2JNILib.WebSetResponseData(uid, data);
							GL2JNILib.WebDoCallback(uid, 2);
							Log.d("MyHttpClient", "Put::OnSuccess");
						}

						@Override
						public void onFailure(int responseCode, Header[] headers, byte[] data, Throwable error) {
							for (int i = 0; headers != null && i < headers.length; i++) {
								GL2JNILib.WebAddResponseHeader(uid, headers[i].getName(), headers[i].getValue());
							}
							GL2JNILib.WebSetResponseData(uid, data);
							GL2JNILib.WebDoCallback(uid, 2);
							Log.d("MyHttpClient", "Put::OnFailure");
						}

						@Override
						public void onRetry(int retryNo) {
							// called when request is retried
						}

						public void onProgress(int bytesWritten, int totalSize) {
							Log.d("MyHttpClient", "Put::OnProgress");
							GL2JNILib.WebSetBytesSent(uid, bytesWritten);
							GL2JNILib.WebDoCallback(uid, 1);
						}
					});
		}
	}
}
