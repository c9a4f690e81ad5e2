/*
 * Reports the device's IP addresses and connectivity through ConnectivityManager, WifiManager and
 * java.net interface enumeration. getLocalIp picks a source by connection type: on mobile data it
 * scans local interfaces, and on Wi-Fi it asks a remote endpoint for the public address. Integer
 * addresses from WifiManager are unpacked low byte first. fetchPublicIp does blocking network I/O;
 * on the main thread Android throws, and its catch turns that into an empty result.
 */
package com.app.mixpay.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.Toast;

import com.app.mixpay.MyApp;
import com.app.mixpay.constants.ApiUrls;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.json.JSONObject;

public class NetworkUtils {
    /**
     * Mobile data is checked before Wi-Fi. With neither connected the result is "", and on mobile
     * it is null when no suitable address exists.
     */
    public static String getLocalIp(Context context) {
        String ipAddress = "";
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (mobNetInfo != null && mobNetInfo.isConnected()) {
            ipAddress = getNonLoopbackIp();
        } else if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
            ipAddress = fetchPublicIp();
            getWifiIp(context);
        }

        return ipAddress;
    }

    public static String formatIpAddress(int ipAddress) {
        return (ipAddress & 0xFF) + "." +
                ((ipAddress >> 8) & 0xFF) + "." +
                ((ipAddress >> 16) & 0xFF) + "." +
                (ipAddress >> 24 & 0xFF);
    }


    /**
     * Returns "" when Wi-Fi is disabled; otherwise formats the connection's int address with the
     * same byte order as formatIpAddress.
     */
    public static String getWifiIp(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            return "";
        }
        int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
        return intToIpString(ipAddress);
    }

    /**
     * Appends every non-loopback address of every interface, IPv6 included, with no separator
     * between them. It shows a toast when nothing was found, so it must run on a thread with a
     * Looper.
     */
    public static String getDeviceIp(Context context) {
        StringBuilder IFCONFIG = new StringBuilder("");
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        IFCONFIG.append(inetAddress.getHostAddress().toString());
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("Wifi pAddress", ex.toString());
        }
        if ("".equals(IFCONFIG.toString())) {
            Toast.makeText(context, "网络连接异常哦亲！", Toast.LENGTH_SHORT).show();
        }
        return IFCONFIG.toString();
    }

    /**
     * Returns the first address that is neither loopback nor link-local, which may be IPv6
     * depending on interface order. It returns null when no such address exists or enumeration
     * fails.
     */
    private static String getNonLoopbackIp() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress() && !addr.isLinkLocalAddress()) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            Log.e("localip", e.toString());
        }
        return null;
    }

    private static String intToIpString(int ip) {
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                ((ip >> 24) & 0xFF);
    }

    /**
     * Expects a JSON body whose "code" is "0" and whose data.ip holds the address. Any other code,
     * a non-200 status, a parse error or any exception only logs and leaves the result as "".
     */
    public static String fetchPublicIp() {
        String publicIp = "";
        try {
            URL url = new URL(ApiUrls.PUBLIC_IP);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            // Disables caching so each call asks the endpoint afresh.
            httpURLConnection.setUseCaches(false);

            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream responseStream = httpURLConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream));
                StringBuilder responseStringBuilder = new StringBuilder();

                String line;
                while ((line = reader.readLine()) != null) {
                    responseStringBuilder.append(line).append("\n");
                }

                JSONObject ipJsonObject = new JSONObject(responseStringBuilder.toString());
                if (ipJsonObject.getString("code").equals("0")) {
                    publicIp = ipJsonObject.getJSONObject("data").getString("ip");
                } else {
                    Log.e("提示", "IP接口异常，无法获取IP地址！");
                }
            } else {
                Log.e("提示", "网络连接异常，无法获取IP地址！");
            }
        } catch (Exception e) {
            Log.e("提示", "获取IP地址时出现异常，异常信息是：" + e.toString());
        }

        return publicIp;
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkAvailable() {
        // Uses the application context from MyApp, so no Context argument is needed; no active
        // network gives false.
        ConnectivityManager manager = (ConnectivityManager) MyApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

}
