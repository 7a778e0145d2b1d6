/*
 * Reports whether the active network is available, using the connectivity service from the
 * application context; with no active network it returns false.
 */
package com.dalvozo.worm.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalvozo.worm.base.SkApplication;

public class NetworkHelper {

    public static boolean isNetworkAvailable(){
        boolean isAvailabe = false;
        ConnectivityManager manager = (ConnectivityManager)SkApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null) {
            isAvailabe = networkInfo.isAvailable();
        }
        return isAvailabe;
    }
}
