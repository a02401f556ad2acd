/*
 * Builds a node for a base class by reflection. NodeFeatureUtil picks the implementing class, and
 * its declared constructor is looked up by the runtime classes of the given arguments and invoked
 * with them. If no target class is found or construction fails, a warning is logged and a dummy
 * class from NodeFeatureUtil is built with its no-argument constructor instead; with neither
 * available, create throws.
 */
package com.samsung.android.camera.core2.node;

import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.sec.android.app.TraceWrapper;

import java.lang.reflect.InvocationTargetException;

/**
 * NodeFactory
 *
 * creates a node instance and sets any data
 *
 */

public class NodeFactory {
    private static final CLog.Tag TAG = new CLog.Tag("NodeFactory");

    /**
     * returning node instance of baseNodeClass type
     *
     * @param baseNodeClass a base class of node
     * @param nodeArgs      parameters for node constructor
     * @param <Node_T>      base node class of node
     * @return returning instance
     */
    public static <Node_T> Node_T create(Class<Node_T> baseNodeClass, Object... nodeArgs) {
        ConditionChecker.checkNotNull(baseNodeClass, "baseNodeClass");
        // Each argument is dereferenced through getClass below, so no element may be null.
        ConditionChecker.checkArrayElementsNotNull(nodeArgs, "nodeArgs");

        Node_T result = null;
        Class<?>[] nodeArgClasses = new Class[nodeArgs.length];

        for (int ii = 0; ii < nodeArgs.length; ++ii) {
            // getDeclaredConstructor needs exact parameter types, so an argument whose runtime
            // class is a subclass of the declared parameter type will not match, and creation
            // falls back to the dummy node.
            nodeArgClasses[ii] = nodeArgs[ii].getClass();

            /*
                anonymous class can change logically parameter class of constructor
                example> constructor(AClass anonymousClass(instance of anonymous class) vs constructor(BClass b)
                use it carefully!!!
             */
            if (nodeArgClasses[ii].isAnonymousClass()) {
                // An anonymous class is replaced by its first interface, or by its superclass if
                // it has none; for example an anonymous Runnable becomes Runnable.class.
                Class<?>[] intf = nodeArgClasses[ii].getInterfaces();

                if (intf.length > 0) {
                    nodeArgClasses[ii] = intf[0];
                } else {
                    nodeArgClasses[ii] = nodeArgClasses[ii].getSuperclass();
                }
            }
        }

        Class<? extends Node_T> targetNodeClass = (Class<? extends Node_T>) NodeFeatureUtil.getTargetNodeClass(baseNodeClass);

        if (targetNodeClass != null) {
            try {
                TraceWrapper.traceBegin(targetNodeClass.getSimpleName() + "-" + "createNodeInstance");
                result = targetNodeClass.getDeclaredConstructor(nodeArgClasses).newInstance(nodeArgs);
                TraceWrapper.traceEnd();

                return result;
            } catch (Exception e) {
                // Any failure, including a missing constructor or one that throws, is only logged
                // here so that the dummy fallback can run.
                CLog.w(TAG, "create targetNode fail, which is instance of " + baseNodeClass.getCanonicalName());
                TraceWrapper.traceEnd();
            }
        }

        Class<? extends Node_T> dummyNodeClass = (Class<? extends Node_T>) NodeFeatureUtil.getDummyNodeClass(baseNodeClass);

        if (dummyNodeClass != null) {
            CLog.w(TAG, "creating dummyNode which is instance of " + dummyNodeClass.getCanonicalName());
            try {
                TraceWrapper.traceBegin(dummyNodeClass.getSimpleName() + "-" + "createNodeInstance(dummy)");
                // The dummy ignores nodeArgs and always uses its no-argument constructor.
                result = dummyNodeClass.getDeclaredConstructor().newInstance();
                TraceWrapper.traceEnd();
            } catch (InvocationTargetException e) {
                // An exception thrown by the dummy constructor itself becomes an
                // InvalidOperationException; other reflection failures become an
                // IllegalArgumentException.
                TraceWrapper.traceEnd();
                throw new InvalidOperationException("create fail - " + e.getTargetException());
            } catch (Exception e) {
                TraceWrapper.traceEnd();
                throw new IllegalArgumentException("create fail - " + e);
            }

            return result;
        }

        throw new IllegalArgumentException("create fail - can't find any target node classes from " + baseNodeClass.getCanonicalName());
    }
}
