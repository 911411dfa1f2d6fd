/*
 * Reports whether the device is online by delegating to ConnectivityChangeReceiver.isConnected.
 */
package com.draronor.birdsletterpop.vq1.utils;

import android.content.Context;

import com.draronor.birdsletterpop.vq1.receiver.ConnectivityChangeReceiver;

public class NetworkHelper {

    public static boolean isOnline(Context context) {
        return ConnectivityChangeReceiver.isConnected(context);
    }
}
