/*
 * Static helpers that drive the device's Wi-Fi radio and portable hotspot through a WifiManager
 * fetched from the application context on each call. A client connection removes any saved profile
 * with the same SSID, adds a fresh quoted-SSID profile (WPA-PSK with TKIP and CCMP, or open) and
 * enables it. The hotspot is switched, queried and read through the hidden setWifiApEnabled,
 * isWifiApEnabled and getWifiApConfiguration methods via reflection, and a hidden mWifiApProfile
 * is patched when present. Connection checks combine radio state, current SSID and a one-shot
 * ping. The two static fields are filled only by scanNetworks.
 */
package com.qihoo.explorer.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.qihoo.explorer.QihooApplication;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public final class WifiUtils {
    public static final String TAG = "WifiUtils";

    /**
     * Null until scanNetworks runs. enableConfigAt and getConfiguredNetworks2 read it, so
     * scanNetworks must be called first.
     */
    private static List<WifiConfiguration> configuredNetworks;
    /**
     * Starts as an empty list, and each scanNetworks call replaces it rather than refilling it.
     */
    private static List<ScanResult> scanResults = new ArrayList<ScanResult>();

    public static void disableWifi() {
        WifiManager wifiManager = getWifiManager();
        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
    }

    /**
     * Disables the given saved network so it is not picked automatically, then drops the current
     * association.
     */
    private static void disconnectNetwork(int networkId) {
        WifiManager wifiManager = getWifiManager();
        wifiManager.disableNetwork(networkId);
        wifiManager.disconnect();
    }

    /**
     * addNetwork yields the new network id. enableNetwork with true disables every other saved
     * network, so the device tries only this one.
     */
    private static void enableConfiguration(WifiConfiguration config) {
        WifiManager wifiManager = getWifiManager();
        wifiManager.enableNetwork(wifiManager.addNetwork(config), true);
    }

    /**
     * The plain name is quoted inside findConfiguration. Nothing happens when no saved profile
     * matches.
     */
    public static void enableSavedNetwork(String networkName) {
        WifiConfiguration wifiConfiguration = findConfiguration(networkName);
        if (wifiConfiguration != null) {
            getWifiManager().enableNetwork(wifiConfiguration.networkId, true);
        }
    }

    /**
     * All three checks are computed before they are combined. The ping, with a deadline of about
     * one second, therefore runs even when Wi-Fi is off or the SSID differs.
     */
    public static boolean isConnectedTo(String networkName, String ipAddress) {
        if (TextUtils.isEmpty(networkName) || TextUtils.isEmpty(ipAddress)) {
            return false;
        }
        WifiManager wifiManager = getWifiManager();
        if (wifiManager == null) {
            return false;
        }

        boolean wifiEnabled = wifiManager.isWifiEnabled();
        // getConnectedSsid strips the surrounding quotes, so networkName must be given unquoted,
        // e.g. MyNet.
        boolean currentSsidMatch = networkName.equals(getConnectedSsid());
        boolean reachable = pingHost(ipAddress);

        return wifiEnabled && currentSsidMatch && reachable;
    }

    public static boolean createHotspot(String networkName, String password, boolean toggleWifi) {
        return setHotspot(networkName, password, true, toggleWifi);
    }

    /**
     * With enabled and toggleWifi both set, the client radio is switched off before the hotspot
     * starts. With enabled false and toggleWifi set, the radio is switched back on only after the
     * reflective call returns without throwing.
     */
    private static boolean setHotspot(String networkName, String password, boolean enabled, boolean toggleWifi) {
        WifiManager wifiManager = getWifiManager();
        if (enabled && toggleWifi) {
            wifiManager.setWifiEnabled(false);
        }

        WifiConfiguration wifiConfig = new WifiConfiguration();
        // Both branches store SSID and key unquoted, unlike the client profiles below. An empty or
        // null password leaves the auth, key-management and cipher sets empty, so the hotspot
        // profile stays open.
        if (TextUtils.isEmpty(password)) {
            wifiConfig.SSID = networkName;
            wifiConfig.preSharedKey = password;
        }
        else {
            wifiConfig.SSID = networkName;
            wifiConfig.preSharedKey = password;
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP );
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP );
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfig.status = WifiConfiguration.Status.ENABLED;
        }
        // The result is ignored, and the standard configuration is passed on whether or not the
        // hidden profile was patched.
        setApProfile(wifiConfig);

        try {
            // setWifiApEnabled is looked up at runtime. If it is missing or throws, the stack
            // trace is printed and false is returned.
            Method method = wifiManager.getClass().getMethod(
                        "setWifiApEnabled", WifiConfiguration.class, boolean.class);
            Boolean success = (Boolean) method.invoke(wifiManager, wifiConfig, enabled);
            if (!enabled && toggleWifi) {
                wifiManager.setWifiEnabled(true);
            }
            return success;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Switches the hotspot off: it passes enabled false and an empty password through to
     * setHotspot.
     */
    public static boolean toggleHotspot(String profileName, boolean toggleWifi) {
        return toggleHotspotWithKey(profileName, false, toggleWifi);
    }

    private static boolean toggleHotspotWithKey(String profileName, boolean enabled, boolean toggleWifi) {
        return setHotspot(profileName, "", enabled, toggleWifi);
    }

    /**
     * Returns the raw WifiManager WIFI_STATE_* value, not a WifiApState.
     */
    public static int getWifiState2() {
        return getWifiManager().getWifiState();
    }

    /**
     * Saved configurations store the SSID in double quotes, so the name is quoted before matching,
     * e.g. MyNet becomes "MyNet". The first match is returned.
     */
    private static WifiConfiguration findConfiguration(String networkName) {
        WifiConfiguration found = null;
        networkName = '"' + networkName + '"';
        WifiManager wifiManager = getWifiManager();
        // getConfiguredNetworks can return null while Wi-Fi is off; nothing is found then.
        List<WifiConfiguration> configured = wifiManager.getConfiguredNetworks();
        if (configured == null) {
            return found;
        }
        for (WifiConfiguration wifiConfiguration : configured) {
            if (networkName.equals(wifiConfiguration.SSID)) {
                return wifiConfiguration;
            }
        }
        return found;
    }

    /**
     * The int holds the address with the first octet in the lowest byte, so 0x0101A8C0 gives
     * 192.168.1.1. The & 255 masks also undo the sign extension of >> when the top octet is 128 or
     * more.
     */
    private static String intToIp(int ipInt) {
        return new StringBuilder(String.valueOf(ipInt & 255)).append(".").append(ipInt >> 8 & 255).append(".").append(ipInt >> 16 & 255).append(".").append(ipInt >> 24 & 255).toString();
    }

    // Copies SSID and key into the hidden mWifiApProfile field, if the platform has one.
    private static boolean setApProfile(WifiConfiguration wifiConfiguration) {
        // Returns false on any failure, including a missing field. Returns true when the field
        // exists but holds null, even though nothing is copied then.
        try {
            Field field = WifiConfiguration.class.getDeclaredField("mWifiApProfile");
            field.setAccessible(true);
            Object profile = field.get(wifiConfiguration);
            field.setAccessible(false);
            if (profile != null) {
                Class<?> wifiConfigClass = profile.getClass();
                Field profileField = wifiConfigClass.getDeclaredField("SSID");
                profileField.setAccessible( true);
                profileField.set(profile, wifiConfiguration.SSID);
                profileField.setAccessible(false);
                profileField = wifiConfigClass.getDeclaredField("secureType");
                profileField.setAccessible(true);
                // The secure type is "open" only for an exactly empty key. A null key does not
                // equal "" and is recorded as "wpa-psk".
                if ("".equals(wifiConfiguration.preSharedKey)) {
                    profileField.set(profile, "open");
                }
                else {
                    profileField.set(profile, "wpa-psk");
                }
                profileField.setAccessible(false);
                profileField = wifiConfigClass.getDeclaredField("key");
                profileField.setAccessible( true);
                profileField.set(profile, wifiConfiguration.preSharedKey);
                profileField.setAccessible(false);
                // dhcpEnable is written with setInt, so the field must accept an int. If it does
                // not, the exception is caught and false is returned, after SSID, secureType and
                // key were already written.
                profileField = wifiConfigClass.getDeclaredField("dhcpEnable");
                profileField.setAccessible(true);
                profileField.setInt(profile, 1);
                profileField.setAccessible(false);
            }
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * When the hotspot is active, the current client network (id 0 if there is no connection info)
     * is disabled and disconnected first. If the radio is off, it is switched on and given a fixed
     * 2 s before connecting. The result is enableNetwork's boolean for the new profile.
     */
    public static boolean connect(String networkName, String password) {
        if (isHotspotActive()) {
            int networkId = 0;
            WifiInfo wifiInfo = getConnectionInfo2();
            if (wifiInfo != null) {
                networkId = wifiInfo.getNetworkId();
            }
            disconnectNetwork(networkId);
        }

        WifiManager wifiManager = getWifiManager();
        if (wifiManager.isWifiEnabled()) {
            return connectNewNetwork(networkName, password);
        }

        wifiManager.setWifiEnabled(true);
        try {
            Thread.currentThread();
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }
        return connectNewNetwork(networkName, password);
    }

    private static boolean startHotspot(String profileName, boolean toggleWifi) {
        return toggleHotspotWithKey(profileName, true, toggleWifi);
    }

    /**
     * An int of 0 means no address and yields null. Any other value uses the byte order shown for
     * intToIp.
     */
    private static String intToIpOrNull(int ipInt) {
        String ip = null;
        if (ipInt != 0) {
            ip = new StringBuilder(String.valueOf(ipInt & 255)).append(".").append(ipInt >> 8 & 255).append(".").append(ipInt >> 16 & 255).append(".").append(ipInt >> 24 & 255).toString();
        }
        return ip;
    }

    /**
     * Active means the reflective isWifiApEnabled returned true and some interface has a
     * non-loopback IPv4 address. A null result fails on unboxing and lands in the catch, as does
     * any reflection failure, giving false.
     */
    public static boolean isHotspotActive() {
        WifiManager wifiManager = getWifiManager();
        try {
            Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
            Boolean result = (Boolean) method.invoke(wifiManager);
            if (result && !TextUtils.isEmpty(getLocalIpAddress())) {
                return true;
            }
            return false;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean isValidIpv4(String ip) {
        if (ip == null) {
            return false;
        }

        int start = 0;
        int index = ip.indexOf('.');
        int count = 0;
        while (start < ip.length()) {
            if (index == -1) {
                index = ip.length();
            }
            try {
                int i = Integer.parseInt(ip.substring(start, index));
                if (i > 255 || i < 0) {
                    return false;
                }
                count++;
                start = index + 1;
                index = ip.indexOf('.', start);
            }
            catch (NumberFormatException e) {
                return false;
            }
        }
        if (count == 4) {
            return true;
        }
        return false;
    }

    private static boolean connectNewNetwork(String networkName, String password) {
        WifiManager wifiManager = getWifiManager();
        // Polls every 100 ms for as long as the state stays ENABLING, with no time limit.
        while (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
            try {
                Thread.currentThread();
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
        wifiManager = getWifiManager();
        WifiConfiguration config = new WifiConfiguration();
        // The bit sets are cleared so that only the bits set below apply.
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        // Client profiles need the SSID in double quotes, e.g. MyNet becomes "MyNet".
        config.SSID = "\"" + networkName + "\"";
        // Removing the saved profile with the same SSID lets addNetwork create a fresh entry
        // carrying the new key.
        WifiConfiguration existing = findConfiguration(networkName);
        if (existing != null) {
            wifiManager.removeNetwork(existing.networkId);
        }
        // An empty or null password yields an open profile with key management NONE.
        if (TextUtils.isEmpty(password)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.status = WifiConfiguration.Status.ENABLED;
            return wifiManager.enableNetwork(wifiManager.addNetwork(config), true);
        }
        // The passphrase is quoted like the SSID. The profile allows WPA-PSK with both TKIP and
        // CCMP, for group and pairwise ciphers.
        config.preSharedKey = "\"" + password + "\"";
        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP );
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP );
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        config.status = WifiConfiguration.Status.ENABLED;
        return wifiManager.enableNetwork(wifiManager.addNetwork(config), true);
    }

    /**
     * Builds the same WPA-PSK profile as connectNewNetwork but returns it without adding or
     * enabling it. As a side effect, any saved profile with the same SSID is still removed.
     */
    private static WifiConfiguration buildConfiguration(String networkName, String password) {
        WifiManager wifiManager = getWifiManager();
        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        config.SSID = "\"" + networkName + "\"";
        WifiConfiguration existing = findConfiguration(networkName);
        if (existing != null) {
            wifiManager.removeNetwork(existing.networkId);
        }
        config.preSharedKey = "\"" + password + "\"";
        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP );
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP );
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        config.status = WifiConfiguration.Status.ENABLED;
        return config;
    }

    /**
     * Prefers the last non-loopback IPv4 found on any interface. Falls back to the Wi-Fi
     * connection's address, and returns null when that is 0.
     */
    public static String getLocalIp()
    {
        String ip = getLocalIpAddress();
        if (TextUtils.isEmpty(ip)) {
            int ipInt = getWifiManager().getConnectionInfo().getIpAddress();
            ip = (ipInt == 0) ?
                    null : new StringBuilder(String.valueOf(ipInt & 255)).append(".").append(ipInt >> 8 & 255).append(".").append(ipInt >> 16 & 255).append(".").append(ipInt >> 24 & 255).toString();
        }
        return ip;
    }

    /**
     * An index at or beyond the cached list's size is ignored.
     */
    private static void enableConfigAt(int i) {
        if (i < configuredNetworks.size()) {
            getWifiManager().enableNetwork(configuredNetworks.get(i).networkId, true);
        }
    }

    /**
     * Runs one ping with a 1 s deadline (ping's -w counts whole seconds), scanning stderr first.
     * "permitted" counts as reachable, since ICMP may be blocked while the host is still present.
     */
    private static boolean pingHost(String ipAddress) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", "-w", "1", ipAddress});
            // Only stderr is scanned, line by line, until ping closes it.
            DataInputStream inputStream = new DataInputStream(process.getErrorStream());
            while (true) {
                String line = inputStream.readLine();
                if (line == null) {
                    break;
                }
                if (!TextUtils.isEmpty(line)) {
                    // A "permitted" line returns at once without waiting for the exit code, and
                    // the finally block then kills the process.
                    if (line.contains("permitted")) {
                        return true;
                    }
                    if (line.contains("unreachable")) {
                        return false;
                    }
                }
            }

            // When stderr holds neither marker, ping's exit code decides: 0 means a reply came
            // back.
            if (process.waitFor() == 0) {
                return true;
            }
            return false;
        } catch (IOException | InterruptedException e) {
        } finally {
            // destroy runs on every path, including the early returns inside the loop.
            if (process != null) {
                process.destroy();
            }
        }
        return true;
    }

    /**
     * Returns the connected SSID without quotes. Otherwise returns the hotspot configuration's
     * SSID as stored, or null when neither is available.
     */
    public static String getSsid()
    {
        String ssid = getConnectedSsid();
        if (TextUtils.isEmpty(ssid)) {
            WifiConfiguration config = getHotspotConfiguration();
            ssid = (config == null) ? null : config.SSID;
        }
        return ssid;
    }

    private static WifiManager getWifiManager() {
        return (WifiManager) QihooApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static WifiInfo getConnectionInfo2() {
        return getWifiManager().getConnectionInfo();
    }

    private static void enableWifi() {
        WifiManager wifiManager = getWifiManager();
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * Returns null when the hidden method is missing or fails.
     */
    private static WifiConfiguration getHotspotConfiguration() {
        WifiConfiguration config = null;
        WifiManager wifiManager = getWifiManager();
        try {
            Method method = wifiManager.getClass().getMethod("getWifiApConfiguration");
            config = (WifiConfiguration) method.invoke(wifiManager);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }

    private static String getHotspotSsid() {
        WifiConfiguration config = getHotspotConfiguration();
        return config == null ? null : config.SSID;
    }

    /**
     * startScan only requests a scan, so getScanResults right after it returns the latest results
     * already held. getConfiguredNetworks can be null while the radio is off.
     */
    private static void scanNetworks() {
        WifiManager wifiManager = getWifiManager();
        wifiManager.startScan();
        // Clearing the old list also empties any list handed out earlier by getScanResults, since
        // that method returns this same object.
        scanResults.clear();
        scanResults = wifiManager.getScanResults();
        configuredNetworks = wifiManager.getConfiguredNetworks();
    }

    /**
     * Walks every address of every interface and keeps the last non-loopback address that passes
     * isValidIpv4. Returns null when there are no interfaces, no match, or a socket or runtime
     * exception.
     */
    private static String getLocalIpAddress() {
        try {
            String ipAddress = null;
            Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces();
            if (enNetI != null) {
                while (enNetI.hasMoreElements()) {
                    NetworkInterface netI = enNetI.nextElement();
                    Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses();
                    while (enumIpAddr.hasMoreElements()) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        // The last non-loopback IPv4 address wins.
                        if (!inetAddress.isLoopbackAddress() && isValidIpv4(inetAddress.getHostAddress()))
                            ipAddress = inetAddress.getHostAddress().toString();
                    }
                }
                // No match leaves ipAddress null, which isValidIpv4 rejects, so null is returned.
                if (!isValidIpv4(ipAddress))
                    ipAddress = null;
            }
            return ipAddress;
        }
        catch (SocketException e) {
            e.printStackTrace();
            Object []objArr = {"getRemoteIP SocketException", e.getMessage() };
            return null;
        }
        catch (RuntimeException e) {
            Object []objArr = {"getRemoteIP RuntimeException", e.getMessage() };
            return null;
        }
    }

    /**
     * Same conversion as the fallback in getLocalIp: 0 gives null.
     */
    private static String getIpFromConnection() {
        int ipInt = getWifiManager().getConnectionInfo().getIpAddress();
        return ipInt == 0 ? null :
                new StringBuilder(String.valueOf(ipInt & 255)).append(".").append(ipInt >> 8 & 255).append(".").append(ipInt >> 16 & 255).append(".").append(ipInt >> 24 & 255).toString();
    }

    private static List<WifiConfiguration> getConfiguredNetworks2() {
        return configuredNetworks;
    }

    private static String getMacAddress() {
        WifiInfo wifiInfo = getWifiManager().getConnectionInfo();
        return wifiInfo == null ? null : wifiInfo.getMacAddress();
    }

    private static String getBssid() {
        WifiInfo wifiInfo = getWifiManager().getConnectionInfo();
        return wifiInfo == null ? null : wifiInfo.getBSSID();
    }

    /**
     * Strips a leading quote, then a trailing one only if a leading one was found, e.g. "Home" in
     * quotes becomes Home. SSIDs without quotes pass through unchanged.
     */
    private static String getConnectedSsid() {
        String ssid = null;
        WifiInfo wifiInfo = getWifiManager().getConnectionInfo();
        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID();
        }

        if (!TextUtils.isEmpty(ssid) && ssid.startsWith("\"")) {
            ssid = ssid.substring(1);
            if (ssid.endsWith("\"")) {
                ssid = ssid.substring(0, ssid.length() - 1);
            }
        }

        return ssid;
    }

    /**
     * Returns 0 when there is no connection info.
     */
    private static int getNetworkId() {
        WifiInfo wifiInfo = getWifiManager().getConnectionInfo();
        return wifiInfo == null ? 0 : wifiInfo.getNetworkId();
    }

    private static List<ScanResult> getScanResults() {
        return scanResults;
    }

    private static StringBuilder scanResultsToString() {
        StringBuilder scanResultsStr=new StringBuilder();
        for(int i=0;i<scanResults.size();i++){
            // Entries are numbered from 1.
            scanResultsStr.append("Index_"+new Integer(i+1).toString()+":");
            scanResultsStr.append(scanResults.get(i).toString());
            scanResultsStr.append("/n");
        }
        return scanResultsStr;
    }
}
