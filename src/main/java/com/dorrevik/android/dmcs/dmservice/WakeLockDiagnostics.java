package com.dorrevik.android.dmcs.dmservice;

import android.os.SystemClock;
import android.util.Log;

public class WakeLockDiagnostics {
    private String mTag;
    private long mLastWakeLockAcquiredTs;

    public WakeLockDiagnostics(String tag) {
        this.mTag = tag;
    }
    
    public long timeElapsedSinceWakelockAcquired() {
        // Elapsed real time, so sleeping or blocking while the lock is held counts too.
        // Before wakeLockAcquired() is called, the start is zero.
        long duration = SystemClock.elapsedRealtime() - mLastWakeLockAcquiredTs;
        if (duration > 500) {
            Log.d("GTalkService/wake", "held wakelock(tag="+mTag+") for " + duration + " ms.");
        }
        return duration;
    }
    
    public void wakeLockAcquired(){
        mLastWakeLockAcquiredTs = SystemClock.elapsedRealtime();
    }
    
}
