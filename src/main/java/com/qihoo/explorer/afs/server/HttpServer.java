/*
 * Runs a small HTTP file server on its own thread, listening on port 9360 and serving files under
 * one root directory. run sets up the HttpCore processing chain and handler registry, then loops
 * on accept. It binds each socket to a connection and hands it to a daemon ConnectionWorker
 * thread. The static running flag is shared with workers and handlers: run sets it once the socket
 * is bound, and stopServer clears it, closes every tracked worker connection and closes the
 * listening socket, so a blocked accept returns with an exception.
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
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

public final class HttpServer extends Thread {
    /**
     * Marker appended to a path to ask for a download; the "*..zip" pattern in run matches it and
     * FolderZipHandler strips it.
     */
    public static final String ZIP_SUFFIX = "..zip";
    /**
     * Static, so all workers and handlers in the process share this one flag.
     */
    public static boolean running;
    public final String serverName;
    private HttpService httpService;
    private ServerSocket serverSocket;
    private String rootDir;
    private int port;
    private List<ConnectionWorker> workers;
    /**
     * Guards workers, because run adds to the list on the server thread while stopServer walks and
     * clears it from the caller's thread.
     */
    private final Object workersLock = new Object();

    static {
        running = false;
    }

    public HttpServer(String rootDir) {
        this.serverName = "WebServer";
        this.httpService = null;
        this.serverSocket = null;
        this.workers = null;
        this.port = 9360;
        this.rootDir = rootDir;
    }

    /**
     * Clears running first, so worker loops and handlers stop taking new work, then shuts each
     * worker connection and finally closes the server socket. Closing the socket is what unblocks
     * accept in run, which then throws and leaves the loop. Errors from closing are ignored.
     */
    public final void stopServer() {
        running = false;
        try {
            synchronized (this.workersLock) {
                if (this.workers != null) {
                    for (ConnectionWorker worker : this.workers) {
                        worker.close();
                    }
                    Thread.interrupted();
                    this.workers.clear();
                }
            }
            if (this.serverSocket != null) {
                this.serverSocket.close();
            }
        } catch (IOException e) {
        }
    }

    @Override
    public final void run() {
        HttpParams params;
        FileHttpHandler fileHttpHandler;
        try {
            synchronized (this.workersLock) {
                this.workers = new ArrayList<>();
            }
            // The socket is created unbound so that SO_REUSEADDR can be set before bind, which
            // lets a restart reuse the port while old connections linger in TIME_WAIT.
            this.serverSocket = new ServerSocket();
            this.serverSocket.setReuseAddress(true);
            this.serverSocket.bind(new InetSocketAddress(this.port));
            BasicHttpProcessor httpproc = new BasicHttpProcessor();
            httpproc.addInterceptor(new ResponseDate());
            httpproc.addInterceptor(new ResponseServer());
            httpproc.addInterceptor(new ResponseContent());
            httpproc.addInterceptor(new ResponseConnControl());
            this.httpService = new HttpService(httpproc, new DefaultConnectionReuseStrategy(), new DefaultHttpResponseFactory());
            params = new BasicHttpParams();
            // Sockets time out after 60 seconds without data, use 8 KB buffers and disable Nagle's
            // algorithm. The origin server value is what ResponseServer sends as the Server
            // header.
            params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 60000).setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8 * 1024).setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, true).setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true).setParameter(CoreProtocolPNames.ORIGIN_SERVER, "WebServer/1.1");
            this.httpService.setParams(params);
            HttpRequestHandlerRegistry registry = new HttpRequestHandlerRegistry();
            // The "*..zip" pattern takes URIs ending in the zip suffix and "*" takes the rest, so
            // folder downloads go to FolderZipHandler and every other request goes to
            // FileHttpHandler.
            registry.register("*..zip", new FolderZipHandler(this.rootDir));
            fileHttpHandler = new FileHttpHandler(this.rootDir);
            registry.register("*", fileHttpHandler);
            this.httpService.setHandlerResolver(registry);
            // Set only after bind succeeds, so a port already in use leaves running false.
            running = true;
            while (running && !Thread.interrupted()) {
                // Blocks until a client connects or stopServer closes the socket.
                Socket socket = this.serverSocket.accept();
                DefaultHttpServerConnection serverConnection = new DefaultHttpServerConnection();
                serverConnection.bind(socket, params);
                ConnectionWorker worker = new ConnectionWorker(this.httpService, serverConnection);
                // Daemon workers do not keep the process alive once the other threads finish.
                worker.setDaemon(true);
                worker.start();
                synchronized (this.workersLock) {
                    this.workers.add(worker);
                }
            }
            try {
                if (this.serverSocket != null) {
                    this.serverSocket.close();
                }
            } catch (IOException ignored) {
            }
        } catch (IOException e) {
            // Covers a bind failure as well as the exception accept throws after stopServer closes
            // the socket; in either case the server is marked stopped.
            running = false;
            e.printStackTrace();
            try {
                if (this.serverSocket != null) {
                    this.serverSocket.close();
                }
            } catch (IOException ignored) {
            }
        } catch (Throwable t) {
            try {
                if (this.serverSocket != null) {
                    this.serverSocket.close();
                }
            } catch (IOException ignored) {
            }
            // Any other failure still closes the socket before it propagates.
            throw t;
        }
    }
}
