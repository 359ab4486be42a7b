/*
 * Thin wrappers over Android system services reached through the application instance. They check
 * network availability and type, save the screen size into MySharedPreferences, log status and
 * title bar measurements, and trigger a short vibration.
 */
package com.jallazo.aijia.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.jallazo.aijia.AppApplication;

public class DeviceUtil {
    public static boolean isNetworkConnected() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) AppApplication
                .getIns()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // With no active network the result is false; otherwise it is whatever availability the
        // active network reports.
        if (mNetworkInfo != null)
            return mNetworkInfo.isAvailable();
        return false;
    }

    public static int getPix(Activity activity) {
        WindowManager manager = activity.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
        // Width and height are saved as a side effect; getDisplayMetrics does the same but returns
        // nothing.
        MySharedPreferences.setScreen_W(dm.widthPixels);
        MySharedPreferences.setScreen_H(dm.heightPixels);
        return dm.widthPixels;
    }
    public static void getDisplayMetrics(Activity activity) {
        WindowManager manager = activity.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
        MySharedPreferences.setScreen_W(dm.widthPixels);
        MySharedPreferences.setScreen_H(dm.heightPixels);
    }
    public static void getStatusHeight(Activity activity){
        Rect frame = new Rect();
        Window win=activity.getWindow();
        win.getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible frame is taken as the status bar height; these values mean
        // something only after the window has been laid out, and they are logged rather than
        // returned.
        int statusBarHeight = frame.top;
        int contentViewTop =win.findViewById(Window.ID_ANDROID_CONTENT).getTop();

        // The title bar height is the gap between the top of the content view and the bottom of
        // the status bar.
        int titleBarHeight = contentViewTop - statusBarHeight;
        Log.i("=bar=",statusBarHeight+"/"+titleBarHeight);
    }

    public static boolean isWifi(){
        ConnectivityManager conMan = (ConnectivityManager) AppApplication.getIns().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo returns null on devices without that network type: none is connected.
        NetworkInfo info = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State wifi = info == null ? null : info.getState();
        // CONNECTING counts as well, so this can return true before the Wi-Fi link is usable.
        return wifi== NetworkInfo.State.CONNECTED || wifi== NetworkInfo.State.CONNECTING;
    }
    public static boolean is3G(){
        ConnectivityManager conMan = (ConnectivityManager) AppApplication.getIns().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Same rule as isWifi, applied to mobile data: CONNECTED or CONNECTING gives true, and a
        // missing interface gives false.
        NetworkInfo.State mobile = info == null ? null : info.getState();
        return mobile== NetworkInfo.State.CONNECTED || mobile== NetworkInfo.State.CONNECTING;
    }
    //the device vibrate

    public static synchronized void vibrate(){
        Vibrator vibrator = (Vibrator)AppApplication.getIns().getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 80 milliseconds, which needs the VIBRATE permission.
        vibrator.vibrate(80);
    }
}
