/*
 * Serves the requests of one HTTP connection on its own thread, looping through HttpService until
 * the connection closes, the thread is interrupted or WebServer.running is cleared, and always
 * shutting the connection down afterwards.
 */
package com.qihoo.explorer.afs.server;

import java.io.IOException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.HttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpService;

public final class WorkerThread extends Thread {
	private final HttpService service;
	private final HttpServerConnection connection;

	public WorkerThread(HttpService httpservice,
			HttpServerConnection httpserverconnection) {
		this.service = httpservice;
		this.connection = httpserverconnection;
	}

	/**
	 * WebServer.shutdown calls this from another thread; shutting the connection down closes its
	 * socket at once, so a blocked handleRequest fails and run ends.
	 */
	public final void close() {
		try {
			this.connection.shutdown();
		} catch (IOException ex) {
			ex.getMessage();
		}
	}

	@Override
	public final void run() {
		BasicHttpContext context = new BasicHttpContext();
		try {
			while ((WebServer.running) && (!interrupted())
					&& (this.connection.isOpen()))
				this.service.handleRequest(this.connection, context);
		} catch (ConnectionClosedException e) {
			// the client closed the connection
		} catch (IOException ex) {
			new StringBuilder("I/O error: ").append(ex.getMessage()).toString();
		} catch (HttpException ex) {
			new StringBuilder("Unrecoverable HTTP protocol violation: ")
					.append(ex.getMessage()).toString();
		} finally {
			close();
		}
	}
}
