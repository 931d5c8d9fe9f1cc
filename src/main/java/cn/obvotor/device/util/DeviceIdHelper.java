/*
 * Builds a device identifier from the Wi-Fi MAC (as a number), a fixed constant and the telephony
 * subscriber and device ids. The joined string is hashed with SHA-256, and the 32 bytes are
 * converted back through AppIdHelper. The MAC is read once, with a Wi-Fi toggle attempt, and then
 * polled once a second for up to ten tries, so getDeviceId can block its caller for about ten
 * seconds. Hashing goes through digestRange, which reuses one cached MessageDigest per algorithm
 * under a class-wide lock.
 */
package cn.obvotor.device.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import cn.obvotor.sdk.common.util.AppIdHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceIdHelper {

    public static final String getDeviceId(Context ctx) {
        WifiManager wifiMgr = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        // inites mac_address
        String mac_address = readWifiMac(wifiMgr);
        if(mac_address == null) {
            int count = 0;
            // count++ < 10 runs the body for count values 0 through 9, giving at most ten
            // one-second sleeps before giving up.
            while(count++ < 10) {
                SystemClock.sleep(1000);
                String connection_mac = getConnectionMac(wifiMgr);
                if(connection_mac != null) {
                    mac_address = connection_mac;
                    break;
                }
            }
        }
        // Fallback used when no MAC is found, so the hash input always starts with a number.
        long mac = 85630143408287L;
        if(mac_address != null) {
            // Colons are stripped so the twelve hex digits parse as one number; for example
            // "00:00:00:00:01:0a" becomes "00000000010a", which parses to 266.
            mac_address = mac_address.replaceAll(":", "");
            mac = Long.parseLong(mac_address, 16);
        }
        long blue_mac = 261594956635395L;

        TelephonyManager telephonyMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // Null ids become empty strings so the concatenation never contains the text "null".
        String imsi = telephonyMgr.getSubscriberId() == null?"":telephonyMgr.getSubscriberId();
        String imei = telephonyMgr.getDeviceId() == null?"":telephonyMgr.getDeviceId();
        StringBuilder origin = new StringBuilder();
        origin.append(mac).append(blue_mac).append(imsi).append(imei);
        byte[] originBytes = AppIdHelper.stringToBytes(origin.toString());
        return AppIdHelper.bytesToString(sha256(originBytes));
    }

    public static String getConnectionMac(WifiManager wifiMgr) {
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        return wifiInfo.getMacAddress();
    }

    public static String readWifiMac(WifiManager wifiMgr) {
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        String mac_address = wifiInfo.getMacAddress();
        // Only when the radio is off: it is switched on and straight back off, and the connection
        // info is read a second time.
        if(mac_address == null && !wifiMgr.isWifiEnabled()) {
            wifiMgr.setWifiEnabled(true);
            wifiMgr.setWifiEnabled(false);
            wifiInfo = wifiMgr.getConnectionInfo();
            mac_address = wifiInfo.getMacAddress();
        }
        return mac_address;
    }

    public static final byte[] sha256(byte[] data) {
        return digest("SHA-256", data);
    }

    private static final byte[] digest(String name, byte[] data)
    {
        return digestRange(name, data, 0, data.length);
    }

    private static MessageDigest md5Digest = createDigest("MD5");

    private static MessageDigest sha1Digest = createDigest("SHA-1");

    private static MessageDigest sha256Digest = createDigest("SHA-256");



    /**
     * synchronized because the cached digests are shared static objects; without the lock, two
     * threads could interleave reset, update and digest on the same instance and mix their inputs.
     */
    private static synchronized final byte[] digestRange(String name, byte[] data, int offset, int len)
    {
        if (data == null || name == null)
            throw new NullPointerException();

        if (data.length < len || len <= 0 || offset < 0 || offset >= len)
            throw new ArrayIndexOutOfBoundsException();

        MessageDigest digest = null;

        // The name match ignores case, so "sha-256" selects the same cached digest.
        String upperName = name.toUpperCase();

        if ("MD5".equals(upperName))
        {
            digest = md5Digest;
        }
        else if ("SHA-1".equals(upperName))
        {
            digest = sha1Digest;
        }
        else if ("SHA-256".equals(upperName))
        {
            digest = sha256Digest;
        }
        else
        {
            throw new IllegalArgumentException();
        }

        digest.reset();

        digest.update(data, offset, len);

        return digest.digest();
    }

    /**
     * Returns null instead of throwing when the platform lacks the algorithm, so the static field
     * initialisers never fail.
     */
    private static final MessageDigest createDigest(String name)
    {
        MessageDigest digest = null;
        try
        {
            digest = MessageDigest.getInstance(name);
        }
        catch (NoSuchAlgorithmException ne)
        {
            // Unsupported algorithm: the digest stays null
        }
        return digest;
    }
}
