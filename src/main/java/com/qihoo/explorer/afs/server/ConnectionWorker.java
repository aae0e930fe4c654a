/*
 * Serves one accepted HTTP connection on its own thread. It passes each incoming request to the
 * shared HttpService until the server stops, the thread is interrupted or the connection closes.
 * An I/O or protocol failure ends the loop, and the connection is shut down on the way out;
 * HttpServer also calls close to drop live connections when it stops.
 */
package com.qihoo.explorer.afs.server;

import java.io.IOException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.HttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpService;

public final class ConnectionWorker extends Thread {
    private final HttpServerConnection connection;
    private final HttpService service;

    public ConnectionWorker(HttpService httpService, HttpServerConnection conn) {
        this.service = httpService;
        this.connection = conn;
    }

    /**
     * Forces the connection shut. An IOException from shutdown is caught, so both run and
     * HttpServer.stopServer can call this without handling errors.
     */
    public final void close() {
        try {
            this.connection.shutdown();
        } catch (IOException ex) {
            Object[] logArgs = new Object[3];
            logArgs[0] = "WorkerThread";
            logArgs[1] = "IOException";
            logArgs[2] = ex.getMessage();
        }
    }

    @Override
    public final void run() {
        // One context is reused for every request on this connection, so keep-alive requests share
        // it.
        BasicHttpContext context = new BasicHttpContext();
        try {
            // The static running flag is read before each request, so clearing it in HttpServer
            // ends the loop after the request in progress.
            while (HttpServer.running && !Thread.interrupted() && this.connection.isOpen()) {
                this.service.handleRequest(this.connection, context);
            }
        } catch (ConnectionClosedException e) {
            Object[] logArgs = new Object[2];
            logArgs[0] = "WorkerThread";
            logArgs[1] = "Client closed connection";
        } catch (IOException e) {
            Object[] logArgs = new Object[2];
            logArgs[0] = "WorkerThread";
            logArgs[1] = "I/O error: " + e.getMessage();
        } catch (HttpException e) {
            Object[] logArgs = new Object[2];
            logArgs[0] = "WorkerThread";
            logArgs[1] = "Unrecoverable HTTP protocol violation: " + e.getMessage();
        } finally {
            // Runs on normal exit and after each caught exception, so the socket is released
            // whatever ended the loop.
            close();
        }
    }
}
