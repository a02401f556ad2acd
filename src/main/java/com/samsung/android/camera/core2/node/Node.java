/*
 * Keeps a node's life cycle as a state machine under one reentrant lock and its condition, and
 * carries data between nodes through typed pairs of ports. initialize moves the state to
 * INITIALIZING under the lock, runs initializeInternal outside it (on the caller or on a one-shot
 * timer thread), then applies the activation and wakes waiters. deinitialize first waits out a
 * running initialization. Native calls go through a lazily created NativeNode and, while another
 * thread initializes, block on the condition until it ends; property commands tried too early are
 * queued and replayed by onInitialized. The static set methods pass data recursively from input
 * port to core to output port to the next node, and ports are found by reflecting over the node's
 * fields.
 */
package com.samsung.android.camera.core2.node;

import android.media.Image;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageFile;
import com.samsung.android.camera.core2.util.ImgFormat;
import com.samsung.android.camera.core2.util.ReflectionUtils;
import com.samsung.android.camera.core2.util.TimeoutExecutor;
import com.sec.android.app.TraceWrapper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base of the processing nodes. A node has typed input and output ports: data set on an input port
 * goes to the port's core (the node's process hook for that kind of data) when the node is
 * initialized and activated, and the result goes on through the connected output port to the next
 * node's input port. The node's native part is created on its first native call and released on
 * deinitialize. A node id of -1 marks a dummy node, which never initializes and passes data through.
 */
public abstract class Node implements PictureFormatProcessableInterface {
    protected static final boolean DEBUG = false;

    /**
     * A node built with this id skips the life cycle: initialize and deinitialize only log through
     * the dummy hooks, so its state stays DEINITIALIZED, every needProcess check here returns
     * false and set passes its data on unchanged.
     */
    private static final int DUMMY_NODE_ID = -1;
    /**
     * How long deinitialize and the native calls wait on mInitializedCond for a running
     * initialization; deinitialize throws when the time runs out, while the native calls log it
     * and then check the state anyway.
     */
    private static final long INITIALIZING_WAIT_TIMEOUT_SECONDS = 5;

    /**
     * The empty anonymous subclass body keeps ImageBuffer in the generic superclass, where
     * PortType.getType reads it; a plain instance would lose the type argument to erasure.
     */
    public static final PortType<ImageBuffer> PORT_TYPE_PICTURE = new PortType<ImageBuffer>("PICTURE") {
    };
    public static final PortType<ImageFile> PORT_TYPE_PICTURE_FILE = new PortType<ImageFile>("PICTURE_FILE") {
    };
    public static final PortType<Image> PORT_TYPE_PREVIEW = new PortType<Image>("PREVIEW") {
    };
    /**
     * Carries the same ImageBuffer type as PORT_TYPE_PICTURE, but PortType does not override
     * equals, so getInputPort and getOutputPort tell the two apart by instance, not by type.
     */
    public static final PortType<ImageBuffer> PORT_TYPE_BACKGROUND_PREVIEW = new PortType<ImageBuffer>("BACKGROUND_PREVIEW") {
    };

    /**
     * Declared before its input port on purpose: field initializers run in order, so
     * INPUTPORT_PICTURE receives the already built output port; declared after, it would receive
     * null and processed pictures would stop at the input port.
     */
    public final OutputPort<ImageBuffer> OUTPUTPORT_PICTURE = new OutputPort<>(PORT_TYPE_PICTURE);
    /**
     * The anonymous core is an inner class of the node, so it calls the hooks of the actual
     * subclass; setCoreInterface can replace it later without touching the port's output port.
     */
    public final InputPort<ImageBuffer> INPUTPORT_PICTURE = new InputPort<>(PORT_TYPE_PICTURE, new CoreInterface<ImageBuffer>() {
        @Override
        public Object process(ImageBuffer picture, ExtraBundle extraBundle) {
            return processPictureByFormat(picture, extraBundle);
        }

        @Override
        public boolean needProcess() {
            return needProcessPicture();
        }
    }, OUTPUTPORT_PICTURE);

    public final OutputPort<ImageFile> OUTPUTPORT_PICTURE_FILE = new OutputPort<>(PORT_TYPE_PICTURE_FILE);
    public final InputPort<ImageFile> INPUTPORT_PICTURE_FILE = new InputPort<>(PORT_TYPE_PICTURE_FILE, new CoreInterface<ImageFile>() {
        @Override
        public Object process(ImageFile picture, ExtraBundle extraBundle) {
            // Picture files skip the format switch and go whole to processPicture.
            return processPicture(picture, extraBundle);
        }

        @Override
        public boolean needProcess() {
            return needProcessPicture();
        }
    }, OUTPUTPORT_PICTURE_FILE);

    public final OutputPort<Image> OUTPUTPORT_PREVIEW = new OutputPort<>(PORT_TYPE_PREVIEW);
    public final InputPort<Image> INPUTPORT_PREVIEW = new InputPort<>(PORT_TYPE_PREVIEW, new CoreInterface<Image>() {
        @Override
        public Object process(Image preview, ExtraBundle extraBundle) {
            return processPreview(preview, extraBundle);
        }

        @Override
        public boolean needProcess() {
            // The test is written inline rather than through an overridable hook, so a subclass
            // changes when previews are processed only by replacing this port's core.
            return isInitialized() && isActivated();
        }
    }, OUTPUTPORT_PREVIEW);

    public final OutputPort<ImageBuffer> OUTPUTPORT_BACKGROUND_PREVIEW = new OutputPort<>(PORT_TYPE_BACKGROUND_PREVIEW);
    public final InputPort<ImageBuffer> INPUTPORT_BACKGROUND_PREVIEW = new InputPort<>(PORT_TYPE_BACKGROUND_PREVIEW, new CoreInterface<ImageBuffer>() {
        @Override
        public Object process(ImageBuffer preview, ExtraBundle extraBundle) {
            return processBackgroundPreview(preview, extraBundle);
        }

        @Override
        public boolean needProcess() {
            return needProcessBackgroundPreview();
        }
    }, OUTPUTPORT_BACKGROUND_PREVIEW);

    protected final int mNodeId;
    private final CLog.Tag mNodeTag;
    /**
     * When false, native callbacks are neither registered on the NativeNode nor make
     * initializeInternal create it early.
     */
    private final boolean mUseNativeCallback;

    /**
     * Guards mState and the native part. mInitializedCond is signalled when an initialization ends.
     */
    protected final ReentrantLock mStateLock = new ReentrantLock();
    /**
     * Waited on by deinitialize and waitUntilCallable; signalled both after a successful
     * initialization and, from initializeInternal's catch, after a failed one.
     */
    protected final Condition mInitializedCond = mStateLock.newCondition();
    /**
     * Volatile so the is* queries can read it without the lock; every write in this class happens
     * with mStateLock held.
     */
    protected volatile State mState = State.DEINITIALIZED;
    /**
     * The thread running the initialization; native calls from it are allowed while INITIALIZING.
     */
    protected volatile long mInitializingThreadId = -1;

    protected TimeoutExecutor mInitTimeoutExecutor;
    /**
     * Null unless a subclass sets it, in which case cancelPictureProcessTimeout does nothing.
     */
    protected TimeoutExecutor mPictureProcessTimeoutExecutor;

    /**
     * Native callbacks by key, registered with the native part when it is created.
     */
    protected final Map<Integer, NativeNode.NativeCallback> mNativeCallbacks = new HashMap<>();
    /**
     * Commands that set a property. Tried before initialization, their latest arguments are kept and
     * handed to onInitialized, which sends them once the native part is up.
     */
    protected final Set<NativeNode.Command<?>> mPropertyTypeCommands = new HashSet<>();
    /**
     * Guarded by mStateLock. The LinkedHashMap replays commands in the order they were first
     * tried; trying the same command again replaces its arguments but keeps its first place.
     */
    private final Map<NativeNode.Command<?>, Object[]> mPendingPropertyCommands = new LinkedHashMap<>();

    /**
     * Created by getNativeNode and dropped by releaseNativeNode, both under mStateLock, so a null
     * value means the next native call builds a new one.
     */
    private NativeNode mNativeNode;

    /**
     * ACTIVATED is INITIALIZED with processing turned on.
     */
    protected enum State {
        DEINITIALIZED,
        INITIALIZING,
        INITIALIZED,
        ACTIVATED,
        DEINITIALIZING;

        public boolean compareState(State state) {
            return this == state;
        }

        /**
         * Throws IllegalStateException unless this state may change to the next one:
         * DEINITIALIZED to INITIALIZING, INITIALIZING to INITIALIZED or (on failure) DEINITIALIZED,
         * INITIALIZED and ACTIVATED to each other or to DEINITIALIZING, DEINITIALIZING to
         * DEINITIALIZED.
         */
        public void checkTransitState(State next) {
            // Example: INITIALIZED to INITIALIZING is rejected, which is why initialize returns on
            // isInitialized before it calls this check.
            boolean allowed;
            switch (this) {
                case DEINITIALIZED:
                    allowed = next == INITIALIZING;
                    break;
                case INITIALIZING:
                    allowed = next == INITIALIZED || next == DEINITIALIZED;
                    break;
                case INITIALIZED:
                    allowed = next == ACTIVATED || next == DEINITIALIZING;
                    break;
                case ACTIVATED:
                    allowed = next == INITIALIZED || next == DEINITIALIZING;
                    break;
                case DEINITIALIZING:
                    allowed = next == DEINITIALIZED;
                    break;
                default:
                    allowed = false;
            }
            if (!allowed) {
                // initialize and deinitialize catch this and rethrow it with the node tag added.
                throw new IllegalStateException(String.format(Locale.UK, "can't change state from %s to %s", this, next));
            }
        }
    }

    protected Node(int nodeId, CLog.Tag nodeTag) {
        this(nodeId, nodeTag, true);
    }

    protected Node(int nodeId, CLog.Tag nodeTag, boolean useNativeCallback) {
        mNodeId = nodeId;
        mNodeTag = nodeTag;
        mUseNativeCallback = useNativeCallback;
    }

    public CLog.Tag getNodeTag() {
        return mNodeTag;
    }

    protected void printDummyMethodCallingMessage(String methodName) {
        CLog.w(mNodeTag, "%s - called on a dummy node, nothing is done", methodName);
    }

    // ---- life cycle ----

    public void initialize(boolean activate) {
        initialize(activate, false);
    }

    public void initialize(boolean activate, boolean async) {
        initialize(activate, async, 0);
    }

    /**
     * Initializes the node on the calling thread, or with async on a timer thread after delay ms.
     */
    public void initialize(final boolean activate, final boolean async, final long delay) {
        // Checked before taking the lock, so a dummy node never reads or changes the state.
        if (mNodeId == DUMMY_NODE_ID) {
            dummyInitialize();
            return;
        }

        mStateLock.lock();
        try {
            CLog.i(mNodeTag, "initialize - activate %b, asyncInit %b(delay %dms)", activate, async, delay);
            // A second call during initialization returns at once, without waiting and without
            // applying its own activate value; the first call's value is the one used.
            if (isInitializing()) {
                CLog.w(mNodeTag, "initialize - already node is initializing, ignore");
                return;
            }
            if (isInitialized()) {
                // Already initialized: only the activation follows the request, e.g.
                // initialize(false) on an ACTIVATED node moves it back to INITIALIZED.
                if (isActivated() != activate) {
                    setActivate(activate);
                }
                CLog.w(mNodeTag, "initialize - already node is initialized, ignore");
                return;
            }

            // Only DEINITIALIZING can reach this and fail here, since the other states returned
            // above; the failure is rethrown with the tag below.
            mState.checkTransitState(State.INITIALIZING);
            mState = State.INITIALIZING;
            if (async) {
                // No thread counts as the initializer until the timer task runs, so native calls
                // from any thread meanwhile wait on mInitializedCond instead of going through.
                mInitializingThreadId = -1;
                // Each asynchronous initialization makes its own Timer; cancelling it inside run
                // lets its thread end after this single task.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        // Set before initializeInternal so native calls made by onInitialized on
                        // this thread pass waitUntilCallable while the state is still
                        // INITIALIZING.
                        mInitializingThreadId = Thread.currentThread().getId();
                        // If this throws, setActivate below is skipped and the caller of
                        // initialize, which has already returned, never sees the exception;
                        // initializeInternal has reset the node and signalled waiters.
                        initializeInternal(activate);
                        mStateLock.lock();
                        try {
                            setActivate(activate);
                            mInitializedCond.signalAll();
                        } finally {
                            mStateLock.unlock();
                        }
                    }
                }, delay);
                // Returns with the state INITIALIZING; callers that need the node ready rely on
                // the waits in deinitialize and the native calls.
                return;
            }
            mInitializingThreadId = Thread.currentThread().getId();
        } catch (IllegalStateException e) {
            throw new IllegalStateException(String.format(Locale.UK, "%s: initialize fail - state transition error, %s", mNodeTag, e));
        } finally {
            // The lock is released before the possibly slow initializeInternal, so other threads
            // can read the state, and reach the await on mInitializedCond, meanwhile.
            mStateLock.unlock();
        }

        // An exception from here reaches the caller and skips the activation and signal below,
        // which initializeInternal's catch has already done.
        initializeInternal(activate);

        mStateLock.lock();
        try {
            // Moves INITIALIZED to ACTIVATED when activate is true; with false the state stays
            // INITIALIZED.
            setActivate(activate);
            mInitializedCond.signalAll();
        } finally {
            mStateLock.unlock();
        }
    }

    /**
     * Runs onInitialized with the property commands tried before, then marks the node INITIALIZED.
     * Called in the INITIALIZING state without the state lock; on failure the node goes back to
     * DEINITIALIZED and the exception is rethrown.
     */
    protected void initializeInternal(boolean activate) {
        TraceWrapper.traceBegin(mNodeTag + "-initialize");
        try {
            Map<NativeNode.Command<?>, Object[]> pendingCommands;
            mStateLock.lock();
            try {
                // Copied and cleared under the lock so onInitialized works on a snapshot without
                // holding mStateLock; a property command queued after this stays pending.
                pendingCommands = new LinkedHashMap<>(mPendingPropertyCommands);
                mPendingPropertyCommands.clear();
                if (mUseNativeCallback && !mNativeCallbacks.isEmpty()) {
                    // Built here so callbacks are registered even when onInitialized makes no
                    // native call.
                    getNativeNode();
                }
            } finally {
                mStateLock.unlock();
            }

            // Runs without mStateLock held; its native calls take the lock themselves and pass
            // because this thread is mInitializingThreadId.
            onInitialized(pendingCommands);

            mStateLock.lock();
            try {
                mState.checkTransitState(State.INITIALIZED);
                mState = State.INITIALIZED;
            } finally {
                mStateLock.unlock();
            }
        } catch (RuntimeException e) {
            CLog.e(mNodeTag, "initialize fail - " + e);
            mStateLock.lock();
            try {
                releaseNativeNode();
                mState = State.DEINITIALIZED;
                mInitializedCond.signalAll();
            } finally {
                mStateLock.unlock();
            }
            throw e;
        } finally {
            TraceWrapper.traceEnd();
        }
    }

    public void deinitialize() {
        if (mNodeId == DUMMY_NODE_ID) {
            dummyDeinitialize();
            return;
        }

        mStateLock.lock();
        try {
            CLog.i(mNodeTag, "deinitialize");
            if (isDeInitialized()) {
                CLog.w(mNodeTag, "deinitialize - already node is deInitialized, ignore");
                return;
            }
            // Awaiting releases mStateLock, which lets the initializing thread take it to finish;
            // afterwards the node is either initialized and torn down below, or already
            // DEINITIALIZED after a failure.
            if (mState.compareState(State.INITIALIZING)) {
                try {
                    // On timeout the state is left INITIALIZING and the caller gets
                    // InvalidOperationException.
                    if (!mInitializedCond.await(INITIALIZING_WAIT_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                        throw new InvalidOperationException(String.format(Locale.UK, "%s: deinitialize fail - waiting time for node initializing is expired", mNodeTag));
                    }
                } catch (InterruptedException e) {
                    throw new InvalidOperationException(String.format(Locale.UK, "%s: deinitialize fail - get interrupt during waiting for node initializing, %s", mNodeTag, e));
                }
                if (isDeInitialized()) {
                    return;
                }
            }
            // A concurrent second deinitialize finds DEINITIALIZING here, which may not move to
            // DEINITIALIZING, and gets the wrapped IllegalStateException.
            mState.checkTransitState(State.DEINITIALIZING);
            mState = State.DEINITIALIZING;
        } catch (IllegalStateException e) {
            throw new IllegalStateException(String.format(Locale.UK, "%s: deinitialize fail - state transition error, %s", mNodeTag, e));
        } finally {
            mStateLock.unlock();
        }

        // Runs outside the lock with the state DEINITIALIZING, which is neither initialized nor
        // initializing, so a nativeCall made from this hook throws and a tryNativeCall returns
        // null.
        onDeinitialized();

        mStateLock.lock();
        try {
            // The native node is released after the hook so onDeinitialized still finds it in
            // place.
            releaseNativeNode();
            mState = State.DEINITIALIZED;
        } finally {
            mStateLock.unlock();
        }
    }

    /**
     * Initializes (activated) or deinitializes the node, as a feature is turned on or off.
     */
    public void initializeNode(boolean enable, boolean async) {
        if (enable) {
            // Enabling always asks for an activated node.
            initialize(true, async);
        } else {
            deinitialize();
        }
    }

    /**
     * Deinitializes the node if it is not yet.
     */
    public void release() {
        if (!isDeInitialized()) {
            deinitialize();
        }
    }

    protected void dummyInitialize() {
        printDummyMethodCallingMessage("initialize");
    }

    protected void dummyDeinitialize() {
        printDummyMethodCallingMessage("deinitialize");
    }

    /**
     * Sends the property commands that were tried before initialization.
     */
    protected void onInitialized(Map<NativeNode.Command<?>, Object[]> commandsWithArguments) {
        // Runs on the initializing thread, so these calls pass waitUntilCallable; an exception
        // from any of them fails the whole initialization through initializeInternal's catch.
        for (Map.Entry<NativeNode.Command<?>, Object[]> command : commandsWithArguments.entrySet()) {
            nativeCall(command.getKey(), command.getValue());
        }
    }

    protected void onDeinitialized() {
    }

    public boolean isInitialized() {
        // ACTIVATED counts as initialized, so the isInitialized() && isActivated() checks come
        // down to isActivated().
        return mState == State.INITIALIZED || mState == State.ACTIVATED;
    }

    public boolean isInitializing() {
        return mState == State.INITIALIZING;
    }

    public boolean isDeInitialized() {
        return mState == State.DEINITIALIZED;
    }

    public boolean isActivated() {
        return mState == State.ACTIVATED;
    }

    /**
     * Turns processing on or off; only an initialized node can be activated.
     */
    public void setActivate(boolean activate) {
        mStateLock.lock();
        try {
            // A request to activate while INITIALIZING or DEINITIALIZING is ignored with a
            // warning; a request to deactivate in those states is ignored silently.
            if (isInitialized()) {
                mState = activate ? State.ACTIVATED : State.INITIALIZED;
            } else if (activate) {
                CLog.w(mNodeTag, "setActivate - node is not initialized(%s), ignore", mState);
            }
        } finally {
            mStateLock.unlock();
        }
    }

    // ---- native calls ----

    protected <RET> RET nativeCall(NativeNode.Command<RET> command, Object... values) {
        // Throws InvalidOperationException when, after any wait, the node is neither initialized
        // nor being initialized by this thread.
        return nativeCallInternal("nativeCall", mStateLock, mInitializedCond, command, values);
    }

    /**
     * Like nativeCall, but returns null instead of throwing when the node is not initialized. A
     * property command is then kept and sent after initialization.
     */
    protected <RET> RET tryNativeCall(NativeNode.Command<RET> command, Object... values) {
        return tryNativeCallInternal("tryNativeCall", mStateLock, mInitializedCond, command, values);
    }

    /**
     * initializedCond must come from lock, since waitUntilCallable awaits it while this lock is
     * held. The lock stays held through the native call, so deinitialize can't release the
     * NativeNode in the middle of it.
     */
    protected <RET> RET nativeCallInternal(String callName, ReentrantLock lock, Condition initializedCond,
                                           NativeNode.Command<RET> command, Object[] values) {
        lock.lock();
        try {
            if (!waitUntilCallable(callName, initializedCond)) {
                throw new InvalidOperationException(String.format(Locale.UK, "%s: %s(%s) fail - node is not initialized(%s)", mNodeTag, callName, command, mState));
            }
            // The first native call after initialization starts creates the NativeNode and
            // registers its callbacks.
            return getNativeNode().nativeCall(command, values);
        } finally {
            lock.unlock();
        }
    }

    protected <RET> RET tryNativeCallInternal(String callName, ReentrantLock lock, Condition initializedCond,
                                              NativeNode.Command<RET> command, Object[] values) {
        lock.lock();
        try {
            if (!waitUntilCallable(callName, initializedCond)) {
                // Only commands listed in mPropertyTypeCommands are kept; any other command is
                // dropped with the warning. mStateLock is reentrant, so taking it again when lock
                // is mStateLock does not block.
                if (mPropertyTypeCommands.contains(command)) {
                    mStateLock.lock();
                    try {
                        mPendingPropertyCommands.put(command, values);
                    } finally {
                        mStateLock.unlock();
                    }
                }
                CLog.w(mNodeTag, "%s(%s) - node is not initialized(%s), skip", callName, command, mState);
                return null;
            }
            return getNativeNode().nativeCall(command, values);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Called with the lock of initializedCond held. While another thread initializes the node, waits
     * for the end of it.
     */
    private boolean waitUntilCallable(String callName, Condition initializedCond) {
        // The initializing thread itself must not wait here, or it would block on its own
        // initialization until the timeout.
        if (mState == State.INITIALIZING && Thread.currentThread().getId() != mInitializingThreadId) {
            try {
                // A timeout only logs; the state check below then fails unless the initialization
                // has ended meanwhile.
                if (!initializedCond.await(INITIALIZING_WAIT_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                    CLog.w(mNodeTag, "%s - waiting time for node initializing is expired", callName);
                }
            } catch (InterruptedException e) {
                // The interrupt flag is restored so the caller can see it; the call then goes on
                // to the state check.
                Thread.currentThread().interrupt();
            }
        }
        // Example: during an asynchronous initialization, before the timer task runs,
        // mInitializingThreadId is -1, so no thread passes while INITIALIZING; once it runs, only
        // the timer thread does.
        return isInitialized()
                || (mState == State.INITIALIZING && Thread.currentThread().getId() == mInitializingThreadId);
    }

    private NativeNode getNativeNode() {
        mStateLock.lock();
        try {
            if (mNativeNode == null) {
                // Callbacks are copied only at creation; one added to mNativeCallbacks later
                // reaches the native part only after a release and a new NativeNode.
                mNativeNode = new NativeNode(mNodeId);
                if (mUseNativeCallback) {
                    for (Map.Entry<Integer, NativeNode.NativeCallback> callback : mNativeCallbacks.entrySet()) {
                        mNativeNode.setNativeCallback(callback.getKey(), callback.getValue());
                    }
                }
            }
            return mNativeNode;
        } finally {
            mStateLock.unlock();
        }
    }

    protected void releaseNativeNode() {
        mStateLock.lock();
        try {
            if (mNativeNode != null) {
                mNativeNode.releaseNode();
                mNativeNode = null;
            }
        } finally {
            mStateLock.unlock();
        }
    }

    protected void cancelPictureProcessTimeout() {
        if (mPictureProcessTimeoutExecutor != null) {
            mPictureProcessTimeoutExecutor.cancelTimeout();
        }
    }

    // ---- process hooks ----

    protected boolean needProcessPicture() {
        return isInitialized() && isActivated();
    }

    /**
     * Hands the picture to the hook of its format; other formats pass through.
     */
    protected ImageBuffer processPictureByFormat(ImageBuffer picture, ExtraBundle extraBundle) {
        // A picture without image info passes through unchanged.
        if (picture.getImageInfo() == null) {
            return picture;
        }
        ImgFormat format = picture.getImageInfo().getFormat();
        // Example: an NV21 picture goes to processPictureYuv just like YUV_420_888, and RAW10 to
        // processPictureRaw.
        switch (format) {
            case YUV_420_888:
            case NV21:
                return processPictureYuv(picture, extraBundle);
            case JPEG:
                return processPictureJpeg(picture, extraBundle);
            case RAW_SENSOR:
            case RAW10:
            case RAW12:
            case RAW_PRIVATE:
                return processPictureRaw(picture, extraBundle);
            case HEIC:
                return processPictureHeic(picture, extraBundle);
            case FLEX_RGBA_8888:
                return processPictureRgba(picture, extraBundle);
            default:
                CLog.w(mNodeTag, "processPicture - format %s is not processed", format);
                // Returning the picture unchanged lets the next node still receive it.
                return picture;
        }
    }

    public ImageFile processPicture(ImageFile picture, ExtraBundle extraBundle) {
        // The default hooks return their input, which passes it on; a core that returns null
        // instead ends the chain in set.
        return picture;
    }

    protected Image processPreview(Image preview, ExtraBundle extraBundle) {
        return preview;
    }

    public boolean needProcessBackgroundPreview() {
        return isInitialized() && isActivated();
    }

    public ImageBuffer processBackgroundPreview(ImageBuffer preview, ExtraBundle extraBundle) {
        return preview;
    }

    public boolean needProcessCustom() {
        return isInitialized() && isActivated();
    }

    protected ImageBuffer processCustom(ImageBuffer preview, ExtraBundle extraBundle) {
        return preview;
    }

    public ImageBuffer processDepthMap(ImageBuffer depthMap, ExtraBundle extraBundle) {
        return depthMap;
    }

    protected boolean needPictureDump() {
        return false;
    }

    // ---- ports ----

    /**
     * The input port of the given type among this node's port fields; null when there is none.
     */
    @SuppressWarnings("unchecked")
    public <T> InputPort<T> getInputPort(PortType<T> portType) {
        // Scans the port fields by reflection on each call and returns the first match; because
        // subclass fields come first, a subclass port of the same type hides the one declared
        // here.
        for (Object port : getPorts()) {
            if (port instanceof InputPort && ((InputPort<?>) port).mPortType.equals(portType)) {
                return (InputPort<T>) port;
            }
        }
        return null;
    }

    /**
     * The output port of the given type among this node's port fields; null when there is none.
     */
    @SuppressWarnings("unchecked")
    public <T> OutputPort<T> getOutputPort(PortType<T> portType) {
        for (Object port : getPorts()) {
            if (port instanceof OutputPort && ((OutputPort<?>) port).mPortType.equals(portType)) {
                return (OutputPort<T>) port;
            }
        }
        return null;
    }

    public <T> CoreInterface<T> getCoreInterface(PortType<T> portType) {
        InputPort<T> inputPort = getInputPort(portType);
        return inputPort == null ? null : inputPort.mCoreInterface;
    }

    /**
     * The values of the port fields of this node, the subclass fields first.
     */
    private List<Object> getPorts() {
        List<Object> ports = new ArrayList<>();
        // Walks from the runtime class up to Node and stops at Object, which is not assignable to
        // Node.
        for (Class<?> clazz = getClass(); clazz != null && Node.class.isAssignableFrom(clazz); clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                if (InputPort.class.isAssignableFrom(field.getType()) || OutputPort.class.isAssignableFrom(field.getType())) {
                    try {
                        // Needed to read private port fields declared by subclasses.
                        field.setAccessible(true);
                        Object port = field.get(this);
                        if (port != null) {
                            ports.add(port);
                        }
                    } catch (IllegalAccessException e) {
                        CLog.e(mNodeTag, "getPorts - can't read " + field.getName());
                    }
                }
            }
        }
        return ports;
    }

    public static void connectPort(OutputPort<?> outputPort, InputPort<?> inputPort) {
        // An output port feeds a single input port; connecting again replaces the previous
        // connection.
        outputPort.mConnectedInputPort = inputPort;
    }

    public static <T> void setOutputPortDataCallback(OutputPort<T> outputPort, OutputPort.PortDataCallback<T> callback) {
        outputPort.mPortDataCallback = callback;
    }

    public static <T> Object set(InputPort<T> inputPort, T data) {
        // The new ExtraBundle is shared by every node the data passes through.
        return set(inputPort, data, new ExtraBundle());
    }

    /**
     * Processes the data with the input port's core when it needs to, and hands a non-null result
     * on through the port's output port.
     *
     * @return what the last node of the connection gives back
     */
    public static <T> Object set(InputPort<T> inputPort, T data, ExtraBundle extraBundle) {
        Object output = data;
        CoreInterface<T> coreInterface = inputPort.mCoreInterface;
        // When the core needs no processing, the data goes on unchanged, so a deactivated node is
        // transparent in the chain.
        if (coreInterface != null && coreInterface.needProcess()) {
            output = coreInterface.process(data, extraBundle);
        }

        OutputPort<?> outputPort = inputPort.mOutputPort;
        // A null result ends the chain and null is returned; without an output port the core's
        // result goes back to the caller.
        if (outputPort == null || output == null) {
            return output;
        }
        // Recurses once per connected node on the calling thread, handing the same bundle along.
        return set(outputPort, output, extraBundle);
    }

    /**
     * Hands the data to the output port's callback and to the input port connected to it.
     *
     * @return what the last node of the connection gives back, or the data with no connection
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object set(OutputPort<?> outputPort, Object data, ExtraBundle extraBundle) {
        OutputPort.PortDataCallback callback = outputPort.mPortDataCallback;
        if (callback != null) {
            // The callback sees the data on the calling thread before the connected node processes
            // it.
            callback.onDataReceived(data, extraBundle);
        }

        InputPort connectedInputPort = outputPort.mConnectedInputPort;
        if (connectedInputPort == null) {
            return data;
        }
        return set(connectedInputPort, data, extraBundle);
    }

    /**
     * Kind of data a port carries; T is taken from the anonymous subclass that names it.
     */
    public abstract static class PortType<T> {
        private final String mName;

        public PortType(String name) {
            mName = name;
        }

        @SuppressWarnings("unchecked")
        public Class<T> getType() {
            // Index 0 is the T of PortType<T>, read from the anonymous subclass's generic
            // superclass.
            return (Class<T>) ReflectionUtils.getGenericSuperParameterClass(getClass(), 0);
        }

        @Override
        public String toString() {
            return mName;
        }
    }

    public interface CoreInterface<T> {
        Object process(T data, ExtraBundle extraBundle);

        boolean needProcess();
    }

    public static class InputPort<T> {
        private final PortType<T> mPortType;
        /**
         * Volatile so a core or output port replaced by setCoreInterface or connectOutputPort is
         * seen by threads already running set.
         */
        private volatile CoreInterface<T> mCoreInterface;
        private volatile OutputPort<?> mOutputPort;

        public InputPort(PortType<T> portType, CoreInterface<T> coreInterface) {
            this(portType, coreInterface, null);
        }

        public InputPort(PortType<T> portType, CoreInterface<T> coreInterface, OutputPort<?> outputPort) {
            mPortType = portType;
            mCoreInterface = coreInterface;
            mOutputPort = outputPort;
        }

        public void setCoreInterface(CoreInterface<T> coreInterface) {
            mCoreInterface = coreInterface;
        }

        /**
         * The output port the processed data goes on through; null ends the data at this port.
         */
        public void connectOutputPort(OutputPort<?> outputPort) {
            mOutputPort = outputPort;
        }

        @Override
        public String toString() {
            return "InputPort(" + mPortType + ")";
        }
    }

    public static class OutputPort<T> {
        private final PortType<T> mPortType;
        /**
         * Volatile for the same reason: connectPort and setOutputPortDataCallback may run on
         * another thread than set.
         */
        private volatile InputPort<?> mConnectedInputPort;
        private volatile PortDataCallback<T> mPortDataCallback;

        public OutputPort(PortType<T> portType) {
            mPortType = portType;
        }

        @FunctionalInterface
        public interface PortDataCallback<T> {
            void onDataReceived(T data, ExtraBundle extraBundle);
        }

        @Override
        public String toString() {
            return "OutputPort(" + mPortType + ")";
        }
    }
}
