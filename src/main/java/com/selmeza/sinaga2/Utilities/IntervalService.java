package com.selmeza.sinaga2.Utilities;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.widget.Toast;

/**
 * Background service that shows a toast every delay milliseconds for as long as it runs.
 */
public class IntervalService extends Service {

    private Handler handler = new Handler();
    private Runnable runnable;
    /**
     * 5*1000 = 5000 ms, so one toast every five seconds.
     */
    private int delay = 5*1000;
    private Activity activity;
    private Context mContext;


    public void showRunningToast(){
        Toast.makeText(this,"Service is still running",Toast.LENGTH_SHORT).show();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // reschedules itself every delay ms; a new start replaces the loop of the one before
        handler.removeCallbacks(runnable);
        runnable = new Runnable(){
            @Override
            public void run() {
                // Each run posts itself again, so the toast keeps repeating until the service stops.
                runnable = this;
                handler.postDelayed(runnable,delay);
                showRunningToast();
            }
        };
        handler.postDelayed(runnable,delay);
        // START_STICKY asks the system to recreate the service after it is killed, which starts
        // the loop again.
        return START_STICKY;

    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
