/*
 * Batches draw requests in a priority queue and answers them on the Android main thread. A
 * periodic task started in the constructor drains every queued request each period and calls its
 * Response with the request's index. flush drains and answers at once on the calling thread.
 * setFPS and setPeriod restart the timer with the new interval, and once cleanUp has disposed the
 * task it is never restarted.
 */
package com.samsung.android.sdk.sketchbook.event;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 그리기 요청을 쌓아 두고 주기적으로 한꺼번에 콜백합니다.
 * 요청마다 priority를 두어 스케줄링됩니다.
 */
public class SBRenderQueue {

    private static final String TAG = "SBRenderQueue";

    /**
     * Ordered by Request.compareTo, so the smallest index*period value sits at the head.
     */
    private final PriorityBlockingQueue<Request> queue = new PriorityBlockingQueue<>();

    private final List<Request> requestCache = new ArrayList<>();
    private final List<Request> flushRequestCache = new ArrayList<>();

    final Scheduler.Worker executor;
    Disposable disposable;

    /**
     * The default of 33 ms gives about 30 ticks per second.
     */
    private long period = 33; //milliseconds

    public SBRenderQueue() {
        executor = AndroidSchedulers.mainThread().createWorker();

        disposable = schedulePeriodic();
    }

    private Disposable schedulePeriodic() {
        return executor.schedulePeriodically(() -> {
            // Idle ticks return early, without clearing the cache or draining.
            if (queue.isEmpty()) return;

            requestCache.clear();
            queue.drainTo(requestCache);
            for (Request request : requestCache) {
                request.response.onComplete(request.index);
            }
        }, 0, period, TimeUnit.MILLISECONDS);
    }

    private void reschedule() {
        // After cleanUp the task stays disposed: the new period is stored, but no timer restarts.
        if (disposable.isDisposed()) return;
        disposable.dispose();
        disposable = schedulePeriodic();
    }

    public void cleanUp() {
        disposable.dispose();

        requestCache.clear();
        flushRequestCache.clear();
    }

    public void flush() {
        flushRequestCache.clear();
        queue.drainTo(flushRequestCache);
        for (Request request : flushRequestCache) {
            request.response.onComplete(request.index);
        }
    }

    public void setFPS(int framesPerSec) {
        // Integer division: 30 fps gives 33 ms and 60 gives 16 ms, while zero or negative values
        // clamp to 1 fps, giving 1000 ms.
        period = 1000 / Math.max(1, framesPerSec);
        reschedule();
    }

    public void add(Long index, Long period, Response response) {
        queue.add(new Request(index, period, response));
    }

    public void clear() {
        queue.clear();
    }

    public void setPeriod(long period) {
        this.period = period;
        reschedule();
    }

    public interface Response {
        void onComplete(Long ts);

        @Override
        String toString();
    }

    public static class Request implements Comparable<Request> {

        Long priority;
        Long index;
        Long period;
        Response response;
        final Long registeredAt;

        public Request(Long index, Long period, Response response) {
            // For example, index 3 with period 33 gives priority 99; a null index or period throws
            // when unboxed.
            this.priority = index * period;
            this.index = index;
            this.period = period;
            this.response = response;
            this.registeredAt = System.currentTimeMillis();
        }

        @Override
        public int compareTo(Request o) {
            int result = this.priority.compareTo(o.priority);
            // Equal priorities fall back to registration time, so a request registered in an
            // earlier millisecond sorts first.
            if (result == 0) {
                return this.registeredAt.compareTo(o.registeredAt);

            } else {
                return result;
            }
        }

        @Override
        public String toString() {
            return "Request{" +
                    "priority=" + priority +
                    ", index=" + index +
                    ", period=" + period +
                    ", registeredAt=" + registeredAt +
                    '}';
        }
    }
}
