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
        // This is thread CPU time, not wall-clock time, so sleeping or blocking is not counted.
        // Before wakeLockAcquired() is called, the start is zero.
        long duration = SystemClock.currentThreadTimeMillis() - mLastWakeLockAcquiredTs;
        if (duration > 500) {
            Log.d("GTalkService/wake", "held wakelock(tag="+mTag+") for " + duration + " ms.");
        }
        return duration;
    }
    
    public void wakeLockAcquired(){
        mLastWakeLockAcquiredTs = SystemClock.currentThreadTimeMillis();
    }
    
}
