/*
 * A clip must be set before start, which does nothing without a strategy. setClip builds or reuses
 * the strategy and fixes the frame count. start, resume and every tick schedule one further tick
 * on the render queue, so exactly one chain of ticks runs at a time. Each tick carries the run
 * number current when it was scheduled; start, pause, resume, stop and cleanUp bump that number,
 * so any tick still queued from before returns without effect. The queue is either given from
 * outside or created lazily and then owned and cleaned up here.
 */
package com.samsung.android.sdk.sketchbook.rendering.animation;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.samsung.android.sdk.sketchbook.data.EyesLookAt;
import com.samsung.android.sdk.sketchbook.data.bvh.Bvh;
import com.samsung.android.sdk.sketchbook.data.morph.FaceMorph;
import com.samsung.android.sdk.sketchbook.event.AnimationEventListener;
import com.samsung.android.sdk.sketchbook.event.SBAnimationEvent;
import com.samsung.android.sdk.sketchbook.event.SBRenderQueue;
import com.samsung.android.sdk.sketchbook.rendering.animation.strategy.AnimationStrategy;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBAvatarAnimationObjectProvider;

/**
 * Plays a face/body clip pair frame by frame on the ticks of a render queue. Each tick streams the
 * current frame to the clip's animation strategy; after the last frame the clip starts over when
 * looping, otherwise playback completes and the listener is told PLAYBACK_COMPLETED.
 */
public abstract class DefaultAnimController implements SBAnimController {
    /**
     * Passed to the render queue with every scheduled tick.
     */
    private static final long FRAME_PERIOD_MS = 33L;

    protected SBAvatarAnimationObjectProvider animationObjectProvider;
    private AnimationEventListener animationEventListener;
    private SBRenderQueue renderQueue;
    /**
     * True only when queue() created the queue itself; only such a queue is cleaned up here, and
     * one given through setRenderQueue is left to its owner.
     */
    private boolean ownsRenderQueue;
    private AnimationStrategy strategy;
    /**
     * The longer of the face and body clips, in frames; body frames don't count in face-only mode.
     */
    private int frameCount;
    /**
     * Next frame a tick will stream; a long because it is handed to the queue and the strategies
     * as one.
     */
    private long frameIndex;
    private boolean looping;
    private boolean faceOnly;
    private State state = State.IDLE;
    /** Ticks belong to one run; a tick of an earlier run is dropped. */
    private int run;

    /**
     * prepare always passes a non-null morph and bvh, using FaceMorph.EMPTY() and Bvh.EMPTY()
     * where the pair holds null.
     */
    abstract AnimationStrategy generateAnimationStrategy(FaceMorph faceMorph, EyesLookAt eyesLookAt, Bvh bvh);

    public void setRenderQueue(SBRenderQueue renderQueue) {
        // Swapping queues cleans up a self-created one so its pending ticks don't keep running.
        if (ownsRenderQueue && this.renderQueue != null) {
            this.renderQueue.cleanUp();
        }
        ownsRenderQueue = false;
        this.renderQueue = renderQueue;
    }

    private SBRenderQueue queue() {
        if (renderQueue == null) {
            renderQueue = new SBRenderQueue();
            ownsRenderQueue = true;
        }
        return renderQueue;
    }

    public State getState() {
        return state;
    }

    /**
     * frameCount example: a 90-frame face clip with 120 body frames gives 120; with faceOnly set
     * it gives 90.
     */
    private void prepare(Pair<FaceMorph, Bvh> animation, EyesLookAt eyesLookAt) {
        final FaceMorph faceMorph = animation.first != null ? animation.first : FaceMorph.EMPTY();
        final Bvh bvh = animation.second != null ? animation.second : Bvh.EMPTY();
        // Rebuilt only when the clip or eye target differs, so setting the same clip again keeps
        // the current strategy.
        if (strategy == null || !strategy.equals(faceMorph, eyesLookAt, bvh)) {
            strategy = generateAnimationStrategy(faceMorph, eyesLookAt, bvh);
        }
        // A Bvh without motion counts as zero body frames.
        final int bodyFrames = bvh.getMotion() == null ? 0 : bvh.getMotion().getFrameSize();
        frameCount = Math.max(faceMorph.getFrames(), faceOnly ? 0 : bodyFrames);
    }

    private void streamFrame(long index) {
        if (strategy == null) {
            return;
        }
        strategy.streamFaceStrategy(index);
        if (!faceOnly) {
            strategy.streamBodyStrategy(index);
        }
    }

    @Override
    public void setFrameIndex(Pair<FaceMorph, Bvh> animation, int faceIdx) {
        // Streams one frame at once and leaves state and ticks alone; a paused clip resumes from
        // this index.
        prepare(animation, null);
        frameIndex = faceIdx;
        streamFrame(faceIdx);
    }

    @Override
    public void setClip(Pair<FaceMorph, Bvh> animation) {
        setClip(animation, null);
    }

    @Override
    public void setClip(Pair<FaceMorph, Bvh> animation, EyesLookAt eyesLookAt) {
        prepare(animation, eyesLookAt);
        frameIndex = 0;
        state = State.PREPARED;
    }

    @Override
    public void start() {
        // Restarting while already playing is allowed: the run bump below makes the old chain's
        // tick drop, so ticks never double up.
        if (strategy == null) {
            return;
        }
        frameIndex = 0;
        state = State.STARTED;
        run++;
        notifyEvent(SBAnimationEvent.EventType.STARTED);
        scheduleTick();
    }

    private void scheduleTick() {
        // Captured now so a tick scheduled before a pause, stop or restart can recognise itself as
        // stale.
        final int tickRun = run;
        queue().add(frameIndex, FRAME_PERIOD_MS, ts -> onTick(tickRun));
    }

    private void onTick(int tickRun) {
        if (tickRun != run || state != State.STARTED) {
            return;
        }
        // Example with frameCount 3: ticks stream 0, 1, 2, then the fourth sees 3 >= 3 and either
        // wraps to 0 or completes. An empty clip with looping on completes instead of looping
        // forever.
        if (frameIndex >= frameCount) {
            if (looping && frameCount > 0) {
                frameIndex = 0;
            } else {
                state = State.PLAYBACK_COMPLETED;
                // told after the render queue's walk, which the listener's clean-up may clear
                new Handler(Looper.getMainLooper()).post(() -> notifyEvent(SBAnimationEvent.EventType.PLAYBACK_COMPLETED));
                return;
            }
        }
        streamFrame(frameIndex);
        frameIndex++;
        scheduleTick();
    }

    @Override
    public void stop() {
        // Works from any non-idle state, including PREPARED and PLAYBACK_COMPLETED; strategy and
        // clip are kept, so start can play again.
        if (state == State.IDLE) {
            return;
        }
        run++;
        state = State.STOPPED;
        notifyEvent(SBAnimationEvent.EventType.STOPPED);
    }

    @Override
    public void pause() {
        if (state == State.STARTED) {
            // Bumping the run drops the queued tick; frameIndex is kept, so resume continues from
            // the same frame.
            run++;
            state = State.PAUSED;
            notifyEvent(SBAnimationEvent.EventType.PAUSED);
        }
    }

    @Override
    public void resume() {
        if (state == State.PAUSED) {
            state = State.STARTED;
            run++;
            notifyEvent(SBAnimationEvent.EventType.RESUMED);
            // A fresh tick under the new run restarts the chain from the saved frameIndex.
            scheduleTick();
        }
    }

    @Override
    public void setLooping(boolean loop) {
        looping = loop;
    }

    @Override
    public void setFaceOnly(boolean enabled) {
        faceOnly = enabled;
    }

    @Override
    public void setAnimationObjectProvider(SBAvatarAnimationObjectProvider animationObjectProvider) {
        this.animationObjectProvider = animationObjectProvider;
        // The old strategy targets the previous provider, so a new setClip is needed; until then
        // start and streamFrame do nothing.
        strategy = null;
    }

    @Override
    public void setAnimationEventListener(AnimationEventListener animationEventListener) {
        this.animationEventListener = animationEventListener;
    }

    /**
     * Calls the listener synchronously on the calling thread, so a listener that calls back into
     * this controller changes state mid-call.
     */
    private void notifyEvent(SBAnimationEvent.EventType type) {
        if (animationEventListener != null) {
            animationEventListener.onAnimationEvent(new SBAnimationEvent(type));
        }
    }

    @Override
    public void cleanUp() {
        // The run bump drops any queued tick, and clearing the listener means no later event is
        // sent, though a PLAYBACK_COMPLETED already posted to the main looper still runs.
        run++;
        state = State.IDLE;
        strategy = null;
        animationEventListener = null;
        if (ownsRenderQueue && renderQueue != null) {
            renderQueue.cleanUp();
        }
        renderQueue = null;
        ownsRenderQueue = false;
    }
}
