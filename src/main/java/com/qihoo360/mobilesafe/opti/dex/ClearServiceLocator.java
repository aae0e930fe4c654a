/*
 * Looks up the binder service registered as "rt_server_clear_service", wraps it with
 * ClearServiceStub and caches it in the instance. When the lookup returns nothing, it starts one
 * background ClearRtServiceTask through startConnectThread. It then polls every 100 ms for up to 5
 * seconds and repeats that cycle at most three times, unless cancel() is called first. The static
 * add and remove helpers pass one string to a given service and drop any failure.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.os.ServiceManager;
import android.os.SystemClock;

public class ClearServiceLocator {
    private static final String TAG = ClearServiceLocator.class.getSimpleName();
    /**
     * Process-wide flag guarded by the class lock in startConnectThread; once it is set, no
     * locator in this process starts another connect task.
     */
    public static boolean initialized;
    private ClearService service;
    private final RtShellExecutor serviceGate;
    /**
     * Checked between polls, so cancel() from another caller ends the wait early and
     * getClearService returns whatever it has, possibly null.
     */
    private boolean cancelled;
    
    public ClearServiceLocator() {
        serviceGate = new RtShellExecutor();
    }
    
    public void cancel() {
        cancelled = true;
    }

    /**
     * Returns the cached service, or null when the executor reports the service is not running or
     * every attempt times out. Example: retry starts at 1; after the first timeout 1 < 3
     * continues, after the second 2 < 3 continues, and after the third 3 < 3 stops, so the worst
     * case is three waits of about 5 s each.
     */
    public ClearService getClearService(Context context) {
        ClearService result = null;
        if (service != null) {
            result = service;
        } else if (serviceGate != null && serviceGate.isRtServiceRunning()) {
            int retry = 1;
            while (true) {
                service = ClearServiceStub.asInterface(ServiceManager.getService("rt_server_clear_service"));
                if (service == null) {
                    // Only the first call in the process starts a task; later attempts just poll
                    // again.
                    startConnectThread(context, serviceGate);
                    if (!cancelled) {
                        int time = 0;
                        while (true) {
                            SystemClock.sleep(100);
                            time += 100;
                            if (cancelled
                                    || (service = ClearServiceStub
                                            .asInterface(ServiceManager.getService("rt_server_clear_service"))) != null || time >= 5000) {
                                break;
                            }
                        }
                        if (service == null && (retry++ < 3)) {
                            continue;
                        }
                    }
                }
                break;

            }
        }
        return service;
    }

    /**
     * Synchronized and static so that two threads cannot both see initialized as false and start
     * two tasks.
     */
    private static synchronized void startConnectThread(Context context, RtShellExecutor shellExecutor) {
        if (!initialized) {
            initialized = true;
            new Thread(new ClearRtServiceTask(shellExecutor, context)).start();
        }
    }
    
    /**
     * A null service makes this a no-op, and any exception from the remote call is discarded.
     */
    public static void addToService(ClearService cs, String value) {
        if (cs != null) {
            try {
                cs.add(value);
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Same contract as addToService: a null service does nothing and failures are discarded.
     */
    public static void removeFromService(ClearService cs, String value) {
        if (cs != null) {
            try {
                cs.remove(value);
            } catch (Exception e) {
            }
        }
    }
}
