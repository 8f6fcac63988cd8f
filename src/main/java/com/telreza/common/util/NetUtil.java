/*
 * Two connectivity checks: isNetConnected asks ConnectivityManager whether an active network
 * exists, while ping runs a one-packet system ping to a fixed host and reports whether a reply
 * came back.
 */
package com.telreza.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;

/**
 * 网络状态工具类
 */
public class NetUtil {
	/**
	 * 当前网络是否可用
	 */
	public static boolean isNetConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = manager.getActiveNetworkInfo();
		// A null active network means no connection at all; both that and a network that is not
		// available return false after logging.
		if (net != null && net.isAvailable()) {
			return true;
		}
		L.i("没有可用网络");
		return false;
	}
	
	/**
	 * 判断真实网络情况
	 */
	public static final boolean ping() {
 
        String result = null;  
        boolean bPing = false;
        try {  
            String ip = "www.house-portal.example";// ping 的地址  
            Process p = Runtime.getRuntime().exec("ping -c 1 " + ip);
            // ping的状态  
            int status = p.waitFor();  
            // ping exits with 0 only when a reply arrived; any other status, or an exception while
            // starting or waiting, leaves the result false.
            if (status == 0) {  
                result = "success";  
                bPing = true;
            } else {  
                result = "failed";  
            }  
        } catch (IOException e) {  
            result = "IOException";  
        } catch (InterruptedException e) {  
            result = "InterruptedException";  
        } finally {  
            Log.d("----result---", "result = " + result);  
        }
        
        return bPing;
    }
}
