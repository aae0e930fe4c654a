/*
 * Runs a blocking HTTP server on its own thread, listening on port 9360 and giving each accepted
 * connection to a new daemon WorkerThread. run binds the socket, builds an HttpService with date,
 * server, content and connection-control response interceptors, and routes URIs ending in "..zip"
 * to ZipRequestHandler and all others to OpenFileChooserListener, both rooted at the given
 * directory. The static running flag is shared with every WorkerThread: run sets it once setup is
 * done, and shutdown clears it, closes the workers' connections and closes the listening socket,
 * which makes a blocked accept throw.
 */
package com.qihoo.explorer.afs.server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

public final class WebServer extends Thread {
	public static final String ZIP_SUFFIX = "..zip";
	/**
	 * Static, so one flag governs every server and worker in the process.
	 */
	public static boolean running = false;
	public final String name;
	private HttpService httpService;
	private ServerSocket serverSocket;
	private List<WorkerThread> workers;
	private int port;
	private String rootDir;

	public WebServer(String rootDir) {
		this.name = "WebServer";
		this.httpService = null;
		this.serverSocket = null;
		this.workers = null;
		this.port = 9360;
		this.rootDir = rootDir;
	}

	public final void shutdown() {
		running = false;
		try {
			for (WorkerThread worker : this.workers)
				worker.close();
			Thread.interrupted();
			this.workers.clear();
			if (this.serverSocket != null)
				this.serverSocket.close();
		} catch (IOException ex) {
		}
	}

	@Override
	public final void run() {
		try {
			this.workers = new ArrayList();

			this.serverSocket = new ServerSocket();
			// Reuse lets a restarted server bind the port again while an earlier socket on it
			// still lingers.
			this.serverSocket.setReuseAddress(true);
			this.serverSocket.bind(new InetSocketAddress(this.port));

			BasicHttpProcessor httpProc = new BasicHttpProcessor();
			httpProc.addInterceptor(new ResponseDate());
			httpProc.addInterceptor(new ResponseServer());
			httpProc.addInterceptor(new ResponseContent());
			httpProc.addInterceptor(new ResponseConnControl());

			this.httpService = new HttpService(httpProc,
					new DefaultConnectionReuseStrategy(),
					new DefaultHttpResponseFactory());

			HttpParams params = new BasicHttpParams();
			params.setIntParameter("http.socket.timeout", 60000)
					.setIntParameter("http.socket.buffer-size", 8192)
					.setBooleanParameter("http.connection.stalecheck", true)
					.setBooleanParameter("http.tcp.nodelay", true)
					.setParameter("http.origin-server", "WebServer/1.1");

			this.httpService.setParams(params);

			HttpRequestHandlerRegistry reqistry = new HttpRequestHandlerRegistry();

			// This pattern matches request URIs ending in "..zip", the ZIP_SUFFIX; any other URI
			// falls through to the catch-all handler below.
			reqistry.register("*..zip", new ZipRequestHandler(this.rootDir));

			reqistry.register("*", new OpenFileChooserListener(this.rootDir));

			this.httpService.setHandlerResolver(reqistry);

			running = true;
			// accept blocks, so the running and interrupt checks only take effect after the next
			// connection arrives or the socket is closed.
			while ((running) && (!Thread.interrupted())) {
				Socket socket = this.serverSocket.accept();
				DefaultHttpServerConnection conn = new DefaultHttpServerConnection();
				conn.bind(socket, params);

				WorkerThread worker = new WorkerThread(this.httpService, conn);
				worker.setDaemon(true);
				worker.start();
				this.workers.add(worker);
			}
		} catch (IOException ex) {
			running = false;
			ex.printStackTrace();
		}
		finally {
			try {
				if (this.serverSocket != null)
					this.serverSocket.close();
			} catch (IOException ignore) {
			}
		}
	}
}
