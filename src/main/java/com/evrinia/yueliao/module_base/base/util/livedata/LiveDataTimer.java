/*
 * Counts seconds on the main thread and publishes each value through a LiveData. The bounds are
 * read each time a tick runs, so set them before calling start.
 */
package com.evrinia.yueliao.module_base.base.util.livedata;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.os.Handler;
import android.os.Looper;

/**
 * 以 LiveData 发出的秒计时器：start 后立即发出 startTime + 1，之后每秒加一直到 endTime，
 * 再过一秒发出 startTime 并停止。For example start 0 and end 60 give 1, 2, ... 60, then 0.
 */
public class LiveDataTimer {

    private final MutableLiveData<Integer> time = new MutableLiveData<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int startTime;
    private int endTime;
    private int current;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // With start 0 and end 2, the first tick gives 1 and one second later 2. Then current
            // becomes 3, which passes the end, so 0 is emitted and no further tick is posted. If
            // end is not above start, the first tick emits start at once and stops.
            current++;
            if (current > endTime) {
                time.setValue(startTime);
                return;
            }
            time.setValue(current);
            handler.postDelayed(this, 1000);
        }
    };

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public LiveData<Integer> getTime() {
        return time;
    }

    /**
     * 从 startTime 重新开始计时
     */
    public void start() {
        // Removing any pending tick first stops a restart from running two chains of ticks.
        handler.removeCallbacks(tick);
        current = startTime;
        handler.post(tick);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
