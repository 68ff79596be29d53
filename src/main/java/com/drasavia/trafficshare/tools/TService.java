/*
 * Runs a counter that goes up once a second while the service is started and logs each value. Each
 * start posts a runnable that re-posts itself, and onDestroy removes it to stop the loop. Binding
 * returns a LocalBinder so clients in the same process can get the service instance.
 */
package com.drasavia.trafficshare.tools;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class TService extends Service {

    private static final String TAG = "TService";

    /**
     * Created in a field initializer, so it is tied to the looper of the thread that creates the
     * service.
     */
    private Handler mHandler = new Handler();
    private int mCounter = 0;

    private Runnable mTasks = new Runnable() {
        @Override
        public void run() {
            mCounter++;
            Log.i("TRAFFIC-SHARE-HIPPO","Counter:" + Integer.toString(mCounter));
            // Re-posting itself keeps the one-second tick going until onDestroy removes the
            // pending callback.
            mHandler.postDelayed(mTasks, 1000);

        }
    };

    private LocalBinder mBinder = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onStart(Intent intent, int startId) {
        // The first tick is posted one second after each start request.
        mHandler.postDelayed(mTasks, 1000);
        super.onStart(intent, startId);
    }


    /**
     * getService gives bound clients in the same process direct access to this instance.
     */
    public class LocalBinder extends Binder {
        public TService getService() {
            return TService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "============> TService.onBind");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "============> TService.onUnbind");
        // Returning false means Android will not call onRebind when clients bind again.
        return false;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.i(TAG, "============> TService.onRebind");
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "============> TService.onDestroy");
        // Removes the pending tick so the self-posting loop stops.
        mHandler.removeCallbacks(mTasks);
        super.onDestroy();
    }
}
