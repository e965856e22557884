/*
 * Checks the network once, when constructed, and picks a localized message asking the user to
 * check the connection. The constructor sets isWifi and msg. onReceive only logs, so neither field
 * changes when later broadcasts arrive.
 */
package zenveVia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.Locale;

public class SnowWiFiMonitor extends BroadcastReceiver
{
    private ConnectivityManager m_ConnManager = null;
    /**
     * True when the active network is Wi-Fi or mobile data and is connected or connecting; a
     * mobile data connection sets it too.
     */
    public boolean isWifi = false;
    public String msg;


    public SnowWiFiMonitor(Context context)
    {
        Log.d("SnowWiFiMonitor", "..................");
        // A null service, no active network or an unavailable one leaves isWifi false.
        m_ConnManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Log.d("SnowWiFiMonitor", "connMgr" + m_ConnManager);

        if (m_ConnManager != null) {
            NetworkInfo networkInfo = m_ConnManager.getActiveNetworkInfo();
            Log.d("SnowWiFiMonitor", "networkInfo" + networkInfo);

            if (networkInfo != null && networkInfo.isAvailable()) {
                Log.d("SnowWiFiMonitor", "networkInfo 1");
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                        || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    Log.d("SnowWiFiMonitor", "networkInfo 2");
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED || networkInfo.getState() == NetworkInfo.State.CONNECTING) {
                        Log.d("SnowWiFiMonitor", "networkInfo 3");
                        isWifi = true;
                    }
                }
            }
        }

        // Chooses by the default locale's language code: ko, ja and zh get their own text, and any
        // other code gets the English message.
        String language = Locale.getDefault().getLanguage();
        Log.d("Languege ::: ", language);

        if(language.equals("ko")) {
            msg = "비행기모드 혹은 네트워크에 연결되지 않은 상태일 수도 있습니다. 네트워크 상태를 확인해주세요";
        } else if(language.equals("ja")) {
            msg = "ネットワーク状態を確認してから再度お試しください。";
        } else if(language.equals("zh")) {
            msg = "可能是飛行模式或未連接網路的狀態。請確認網路狀態";
        } else {
            msg = "Please check your network connection and try again.";
        }

    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d("onReceive", "..................");
    }
}
