package com.qihoo.explorer.afs.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that runs the file-sharing HTTP server.
 */
public class WebService extends Service {

    public static final int DEFAULT_PORT = 9360;
    public static final String ROOT_PATH = "/";
    
    private HttpServer server;

    /**
     * Not used.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called when the service is created.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        server = new HttpServer(ROOT_PATH);
    }
    
    @Override
    public void onDestroy() {
    	server.stopServer();
        super.onDestroy();
    }
    
    /**
     * Called when the service is started.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (server.getState() == Thread.State.NEW) {
            server.setDaemon(true);
            server.start();
        }
        
        return super.onStartCommand(intent, flags, startId);
    }
}
