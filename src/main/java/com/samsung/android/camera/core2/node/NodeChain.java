/*
 * Runs data through an ordered list of nodes, where each node's output port is wired to the next
 * node's input port, and can pass the result on into a further chain. addNode and insertNode check
 * and wire the ports. They record each node with the port type of the link that enters it, and
 * register it in a name-keyed pool that getNode reads; removeNode rewires the chain around a node.
 * process hands input to the first node's input port through Node.set, while processFull carries
 * on through chains linked with connectNodeChain. This object's lock guards the state that
 * changes, and release empties the chain.
 */
package com.samsung.android.camera.core2.node;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ReflectionUtils;
import com.sec.android.app.TraceWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * NodeChain
 * <p>
 * a node chain has an input port
 * configuring a flow of data is simple(after creating a chain, just set input data)
 * <p>
 */

public class NodeChain<InputData_T, OutputData_T> {
    private static final CLog.Tag TAG = new CLog.Tag("NodeChain");
    private final Key<InputData_T, OutputData_T> mKey;
    /**
     * Nodes in data-flow order, each paired with the port type of the link that feeds it; for the
     * first entry that type equals the key's port type.
     */
    private final List<NodeConnectionInfo> mNodeConnectionInfoList = new ArrayList<>();
    /**
     * Name-to-node lookup filled by addNode and insertNode; it is a concurrent map because getNode
     * reads it without the chain lock. A repeated name replaces the earlier entry here while the
     * list keeps both nodes.
     */
    private final Map<String, Node> mNodePool = new ConcurrentHashMap<>();
    /**
     * Entry point used by both process paths; it is null while the chain is empty or after
     * release, and both paths throw when they find it null.
     */
    private Node.InputPort<InputData_T> mFirstNodeInputPort;
    /**
     * Chain that processFull forwards this chain's output to; it is set only by connectNodeChain
     * and is not cleared by release.
     */
    private NodeChain mNextNodeChain;
    /**
     * When false, process returns null, while processFull passes the input through unchanged to
     * the next chain.
     */
    private boolean mEnabled = true;

    public NodeChain(Key<InputData_T, OutputData_T> key) {
        mKey = key;
    }

    /**
     * Runs this chain and then, recursively, each linked chain. Only reading this chain's state
     * and the Node.set call happen under the lock; the next chain is captured inside the lock and
     * called after it is dropped, so two chain locks are never held together. A disabled chain
     * forwards its input as its output, and a null output ends the walk and is returned as the
     * result.
     */
    private Object processFullInternal(InputData_T inputData, ExtraBundle extras) {
        Object outputData, result;
        NodeChain nextNodeChain;
        synchronized (this) {
            if (mEnabled) {
                if (mFirstNodeInputPort == null) {
                    throw new InvalidOperationException(String.format(Locale.UK, "any node doesn't exist in nodeChain(key id %d) or released", mKey.getId()));
                }
                outputData = Node.set(mFirstNodeInputPort, inputData, extras);
            } else {
                outputData = inputData;
            }

            nextNodeChain = mNextNodeChain;
        }

        try {
            if (nextNodeChain == null || outputData == null) {
                result = outputData;
            } else {
                // Casting to the next chain's declared input class checks at run time what
                // connectNodeChain checked by class equality; a mismatch is reported with the next
                // chain's id.
                Class<?> nextInputClass = nextNodeChain.getKey().getInputDataClass();
                result = nextNodeChain.processFullInternal(nextInputClass.cast(outputData), extras);
            }
        } catch (ClassCastException e) {
            throw new InvalidOperationException(String.format(Locale.UK, "nodeChain(key id %d) processFullInternal fail", nextNodeChain.mKey.getId()), e);
        }

        return result;
    }

    public Key<InputData_T, OutputData_T> getKey() {
        return mKey;
    }

    public <Node_T extends Node, ConnectionPort_T> void addNode(Node_T newNode, Class<? super Node_T> superNodeClass, Node.PortType<ConnectionPort_T> connectionPortType) {
        addNode(newNode, superNodeClass, null, connectionPortType);
    }

    /**
     * connect to next node chain
     *
     * @param nextNodeChain next node chain
     * @param <NNC_InputData_T> next input data type
     * @param <NNC_OutputData_T> next output data type
     */
    public synchronized <NNC_InputData_T, NNC_OutputData_T> void connectNodeChain(NodeChain<NNC_InputData_T, NNC_OutputData_T> nextNodeChain) {
        // The two classes must be equal, not merely assignable; a later call replaces any chain
        // linked before.
        Class<NNC_InputData_T> nextInputClass = nextNodeChain.mKey.getInputDataClass();
        Class<OutputData_T> thisOutputClass = mKey.getOutputDataClass();

        if (!Objects.equals(nextInputClass, thisOutputClass)) {
            throw new InvalidOperationException(String.format(Locale.UK, "connectNodeChain fail - next nodeChain(key id %d) inputClass(%s) doesn't correspond with this nodeChain(key id %d) outputClass(%s)",
                    nextNodeChain.mKey.getId(), nextInputClass, mKey.getId(), thisOutputClass));
        }
        mNextNodeChain = nextNodeChain;
    }

    public synchronized void deinitialize() {
        for (NodeConnectionInfo nodeConnectionInfo : mNodeConnectionInfoList) {
            try {
                // An IllegalStateException from one node is swallowed so the remaining nodes are
                // still deinitialized.
                nodeConnectionInfo.getNode().deinitialize();
            } catch (IllegalStateException e) {
                // ignore
            }
        }
    }

    /**
     * enable or disable node chain
     *
     * @param enable enable flag
     */
    public synchronized void enableNodeChain(boolean enable) {
        mEnabled = enable;
    }

    /**
     * returning a node which matches node class of any position
     *
     * @param nodeClass node class
     * @param <T>       type of node
     * @return returning a node
     */
    public <T extends Node> T getNode(Class<T> nodeClass) {
        // Looks up the pool under nodeClass's simple name, so it finds nodes added with no key
        // name whose superNodeClass is nodeClass; it returns null when no such entry exists.
        return getNode(nodeClass, null);
    }

    public synchronized List<Node> getNodeList() {
        // Builds a fresh list in chain order, so callers can iterate it without the lock while
        // nodes are added or removed.
        List<Node> nodeList = new ArrayList<>();

        for (NodeConnectionInfo nodeConnectionInfo : mNodeConnectionInfoList) {
            nodeList.add(nodeConnectionInfo.getNode());
        }

        return nodeList;
    }

    public NodeChain getNextNodeChain() {
        return mNextNodeChain;
    }

    public void initialize(boolean activate) {
        initialize(activate, false);
    }

    /**
     * insert a node right after a given node of a node chain
     *
     * @param preNode           node after which the new node is inserted
     * @param newNode           newly added node
     * @param connectionPortType newly added node's connection port type
     * @param <Node_T>          Node type
     * @param <ConnectionPort_T> connection port type
     */
    public <Node_T extends Node, ConnectionPort_T> void insertNode(Node_T preNode, Node_T newNode, Class<? super Node_T> superNodeClass, Node.PortType<ConnectionPort_T> connectionPortType) {
        insertNode(preNode, newNode, superNodeClass, null, connectionPortType);
    }

    public synchronized boolean isActivated() {
        // An empty chain counts as not activated, whereas isInitialized reports true for an empty
        // chain.
        if (mNodeConnectionInfoList.isEmpty()) {
            return false;
        }

        return mNodeConnectionInfoList.stream().allMatch(nodeConnectionInfo -> nodeConnectionInfo.getNode().isActivated());
    }

    public synchronized boolean isInitialized() {
        for (NodeConnectionInfo nodeConnectionInfo : mNodeConnectionInfoList) {
            if (!nodeConnectionInfo.getNode().isInitialized()) {
                return false;
            }
        }

        return true;
    }

    public synchronized boolean isEnabled() {
        return mEnabled;
    }

    public OutputData_T process(InputData_T inputData) {
        TraceWrapper.traceBegin(TAG + "-process");
        // Each call starts with a new, empty ExtraBundle.
        OutputData_T outputData = process(inputData, new ExtraBundle());
        TraceWrapper.traceEnd();
        return outputData;
    }

    /**
     * similar with process
     * return parameter doesn't need to corresponds with class of output data port
     *
     * @param inputData input data
     * @param <Return_T> type of returning data
     * @return returning data
     */
    public <Return_T> Return_T processFull(Class<Return_T> returnClass, InputData_T inputData) {
        return processFull(returnClass, inputData, new ExtraBundle());
    }

    public synchronized void release() {
        // Clearing the entry port first makes later process calls throw until a node is added
        // again; the link to the next chain is kept.
        mFirstNodeInputPort = null;

        for (NodeConnectionInfo nodeConnectionInfo : mNodeConnectionInfoList) {
            nodeConnectionInfo.getNode().release();
        }
        mNodeConnectionInfoList.clear();

        mNodePool.clear();
    }

    public synchronized void removeNode(Node removeNode) {
        NodeConnectionInfo removeNodeConnectionInfo = null;
        NodeConnectionInfo nextNodeConnectionInfo = null;

        // One pass finds the node to remove and the entry right after it, and stops once that
        // successor is recorded; a node not in the list leaves the chain unchanged.
        for (NodeConnectionInfo nodeConnectionInfo : mNodeConnectionInfoList) {
            if (removeNodeConnectionInfo != null) {
                nextNodeConnectionInfo = nodeConnectionInfo;
                break;
            }

            if (nodeConnectionInfo.getNode().equals(removeNode)) {
                removeNodeConnectionInfo = nodeConnectionInfo;
            }
        }

        if (removeNodeConnectionInfo == null) {
            return;
        }

        if (nextNodeConnectionInfo != null) {
            // Detaches the removed node from its successor, using the port type stored for the
            // successor's incoming link.
            Node.OutputPort<?> removeNodeOutputPort = removeNode.getOutputPort(nextNodeConnectionInfo.getConnectionPortType());
            Node.connectPort(removeNodeOutputPort, null);
        }

        int removeNodeIndex = mNodeConnectionInfoList.indexOf(removeNodeConnectionInfo);

        // An index of 0 means the first node is removed. The successor's input port of the key's
        // port type then becomes the new entry, or the entry becomes null when the chain is left
        // empty.
        if (removeNodeIndex < 1) {
            Node.InputPort<InputData_T> newFirstNodeInputPort = null;
            if (nextNodeConnectionInfo != null) {
                newFirstNodeInputPort = nextNodeConnectionInfo.getNode().getInputPort(mKey.getPortType());
                if (newFirstNodeInputPort == null) {
                    throw new InvalidOperationException(String.format(Locale.UK,
                        "nextNode(%s) of removeNode doesn't have inputPort which corresponds with nodeChain inputPortType(%s)", nextNodeConnectionInfo.getNode(), mKey.getPortType()));
                }
            }

            mFirstNodeInputPort = newFirstNodeInputPort;
        } else {
            // Otherwise the predecessor is rewired: its port to the removed node is disconnected,
            // then its output of the successor's link type is joined to the successor. Example:
            // removing B from A-(Q)-B-(R)-C disconnects B's R output and A's Q output, then joins
            // A's R output to C's R input.
            NodeConnectionInfo preNodeConnectionInfo = mNodeConnectionInfoList.get(removeNodeIndex - 1);

            Node.OutputPort<?> preNodeOutputPort = preNodeConnectionInfo.getNode().getOutputPort(removeNodeConnectionInfo.getConnectionPortType());

            Node.connectPort(preNodeOutputPort, null);

            if (nextNodeConnectionInfo != null) {
                preNodeOutputPort = preNodeConnectionInfo.getNode().getOutputPort(nextNodeConnectionInfo.getConnectionPortType());
                if (preNodeOutputPort == null) {
                    throw new InvalidOperationException(String.format(Locale.UK,
                        "preNode(%s) of removeNode doesn't have outputPort which corresponds with nextNode of removeNode's connectPortType(%s)", preNodeConnectionInfo.getNode(), nextNodeConnectionInfo.getConnectionPortType()));
                }

                Node.connectPort(preNodeOutputPort, nextNodeConnectionInfo.getNode().getInputPort(nextNodeConnectionInfo.getConnectionPortType()));
            }
        }

        // The pool entry is found by node value, because the name it was stored under is not
        // recorded.
        mNodeConnectionInfoList.remove(removeNodeConnectionInfo);
        mNodePool.values().remove(removeNodeConnectionInfo.getNode());
    }

    public synchronized void setActivate(boolean activate) {
        for (NodeConnectionInfo nodeConnectionInfo : mNodeConnectionInfoList) {
            // Forwards the flag to each node in chain order.
            nodeConnectionInfo.getNode().setActivate(activate);
        }
    }

    /**
     * Appends a node at the end. The first node must use the chain key's port type, because its
     * input port becomes the chain's entry; each later node is linked from the current last node's
     * output port of connectionPortType. The pool name is keyName when it is non-empty, else
     * superNodeClass's simple name. For example, superNodeClass FooNode with a null keyName
     * registers under "FooNode", which getNode(FooNode.class) then finds. The port checks throw
     * before anything is changed.
     */
    public synchronized <Node_T extends Node, ConnectionPort_T> void addNode(Node_T newNode, Class<? super Node_T> superNodeClass, String keyName, Node.PortType<ConnectionPort_T> connectionPortType) {
        Node.InputPort<ConnectionPort_T> newNodeInputPort = newNode.getInputPort(connectionPortType);

        if (newNodeInputPort == null) {
            throw new IllegalArgumentException(String.format(Locale.UK,
                "newNode(%s) doesn't have inputPort which corresponds with connectPortType(%s)", newNode, connectionPortType));
        }

        if (mNodeConnectionInfoList.isEmpty()) {
            if (!mKey.getPortType().equals(connectionPortType)) {
                throw new IllegalArgumentException(String.format(Locale.UK,
                    "connectPortType(%s) isn't equal with nodeChain inputPortType(%s)", connectionPortType, mKey.getPortType()));
            }

            // The unchecked cast rests on the port-type equality check just above.
            mFirstNodeInputPort = (Node.InputPort<InputData_T>) newNodeInputPort;
        } else {
            NodeConnectionInfo lastNodeConnectionInfo = mNodeConnectionInfoList.get(mNodeConnectionInfoList.size() - 1);

            Node.OutputPort<?> outputPort = lastNodeConnectionInfo.getNode().getOutputPort(connectionPortType);

            if (outputPort == null) {
                throw new InvalidOperationException(String.format(Locale.UK,
                    "lastNode(%s) doesn't have outputPort which corresponds with connectPortType(%s)", lastNodeConnectionInfo.getNode(), connectionPortType));
            }

            Node.connectPort(outputPort, newNodeInputPort);
        }

        mNodeConnectionInfoList.add(new NodeConnectionInfo(newNode, connectionPortType));
        mNodePool.put(keyName == null || keyName.isEmpty() ? superNodeClass.getSimpleName() : keyName, newNode);
    }

    /**
     * returning a node which matches node class and key name of any position
     *
     * @param nodeClass     node class
     * @param nodeClassName key name of node
     * @param <T>           type of node
     * @return returning a node which matches
     */
    public <T extends Node> T getNode(Class<T> nodeClass, String nodeClassName) {
        T nodeClassCastObject;

        try {
            // A null or empty name falls back to nodeClass's simple name. A missing entry yields
            // null, since Class.cast accepts null; only a node of another class stored under that
            // name throws.
            nodeClassCastObject = nodeClass.cast(mNodePool.get(nodeClassName == null || nodeClassName.isEmpty() ? nodeClass.getSimpleName() : nodeClassName));
        } catch (ClassCastException e) {
            throw new InvalidOperationException("getNode fail - Could not find " + nodeClass);
        }

        return nodeClassCastObject;
    }

    public synchronized void initialize(boolean activate, boolean async) {
        for (NodeConnectionInfo nodeConnectionInfo : mNodeConnectionInfoList) {
            // Forwards activate and async to each node in chain order.
            nodeConnectionInfo.getNode().initialize(activate, async);
        }
    }

    /**
     * Inserts newNode directly after preNode, which must already be in the chain, so a node cannot
     * be placed before the first one. connectionPortType is the link type from preNode to newNode,
     * while the link on to the old successor keeps the successor's stored port type.
     */
    public synchronized <Node_T extends Node, ConnectionPort_T> void insertNode(Node_T preNode, Node_T newNode, Class<? super Node_T> superNodeClass, String keyName, Node.PortType<ConnectionPort_T> connectionPortType) {
        NodeConnectionInfo preNodeConnectionInfo = null;
        NodeConnectionInfo nextNodeConnectionInfo = null;

        for (NodeConnectionInfo nodeConnectionInfo : mNodeConnectionInfoList) {
            if (preNodeConnectionInfo != null) {
                nextNodeConnectionInfo = nodeConnectionInfo;
                break;
            }
            if (nodeConnectionInfo.getNode().equals(preNode)) {
                preNodeConnectionInfo = nodeConnectionInfo;
            }
        }

        if (preNodeConnectionInfo == null) {
            throw new IllegalArgumentException(String.format(Locale.UK, "preNode(%s) doesn't exist in nodeList", preNode));
        }

        Node.InputPort<ConnectionPort_T> newNodeInputPort = newNode.getInputPort(connectionPortType);

        if (newNodeInputPort == null) {
            throw new IllegalArgumentException(String.format(Locale.UK, "newNode(%s) doesn't have inputPort which corresponds with connectPortType(%s)", newNode, connectionPortType));
        }

        Node.OutputPort<?> preNodeOutputPort = preNode.getOutputPort(connectionPortType);

        if (preNodeOutputPort == null) {
            throw new IllegalArgumentException(String.format(Locale.UK, "preNode(%s) doesn't have outputPort which corresponds with connectPortType(%s)", preNode, connectionPortType));
        }

        if (nextNodeConnectionInfo != null) {
            // preNode's old link to the successor is cut before the new link is made; when both
            // links use the same port type, cutting after connecting would undo the new link.
            Node.connectPort(preNode.getOutputPort(nextNodeConnectionInfo.getConnectionPortType()), null);
        }

        Node.connectPort(preNodeOutputPort, newNodeInputPort);

        if (nextNodeConnectionInfo != null) {
            Node.OutputPort<?> newNodeOutputPort = newNode.getOutputPort(nextNodeConnectionInfo.getConnectionPortType());

            if (newNodeOutputPort == null) {
                throw new IllegalArgumentException(String.format(Locale.UK, "newNode(%s) doesn't have outputPort which corresponds with connectPortType(%s)", newNode, nextNodeConnectionInfo.getConnectionPortType()));
            }

            Node.connectPort(newNodeOutputPort, nextNodeConnectionInfo.getNode().getInputPort(nextNodeConnectionInfo.getConnectionPortType()));
        }

        // The new entry goes right after preNode, so list order keeps matching the wiring that
        // removeNode and addNode rely on.
        mNodeConnectionInfoList.add(mNodeConnectionInfoList.indexOf(preNodeConnectionInfo) + 1, new NodeConnectionInfo(newNode, connectionPortType));
        mNodePool.put(keyName == null || keyName.isEmpty() ? superNodeClass.getSimpleName() : keyName, newNode);
    }

    /**
     * similar with process
     * return parameter doesn't need to corresponds with class of output data port
     *
     * @param inputData    input data
     * @param extras       extra data bundle
     * @param <Return_T>   type of returning data
     * @return returning data
     */
    public <Return_T> Return_T processFull(Class<Return_T> returnClass, InputData_T inputData, ExtraBundle extras) {
        Object outputData;

        try {
            outputData = processFullInternal(inputData, extras);

            // Asking for Void.class discards the output, but only after the whole sequence of
            // chains has run.
            if(returnClass.equals(Void.class)) {
                return null;
            }

            // The final output may come from a later chain, so it is cast to returnClass rather
            // than to this chain's output class; a null output passes the cast.
            return returnClass.cast(outputData);
        } catch (ClassCastException e) {
            throw new InvalidOperationException(String.format(Locale.UK, "nodeChain(key id %d) processFull fail", mKey.getId()), e);
        }
    }

    /**
     * NodeChain consists of one or more nodes.
     * process means that a first node receives a data. after receiving a data, first node will call process operation.
     * eventually, a last node will return a data.
     *
     * @param inputData    input data
     * @param extras       extra data bundle
     * @return returning data
     */
    public synchronized OutputData_T process(InputData_T inputData, ExtraBundle extras) {
        if (!mEnabled) {
            // if nodeChain is disabled, nothing is processed.
            return null;
        }

        OutputData_T outputData;

        if (mFirstNodeInputPort == null) {
            throw new InvalidOperationException(String.format(Locale.UK, "any node doesn't exist in nodeChain(key id %d) or released", mKey.getId()));
        }

        try {
            // The lock is held through Node.set, so concurrent process calls on one chain run one
            // at a time.
            Object result = Node.set(mFirstNodeInputPort, inputData, extras);
            Class<OutputData_T> returnClass = mKey.getOutputDataClass();

            // A Void output class makes the result null whatever the last node returned; otherwise
            // the result is cast to the key's output class.
            if (returnClass.equals(Void.class)) {
                outputData = null;
            } else {
                outputData = returnClass.cast(result);
            }
        } catch (ClassCastException e) {
            throw new InvalidOperationException(String.format(Locale.UK, "nodeChain(key id %d) process fail", mKey.getId()), e);
        }

        return outputData;
    }

    /**
     * Identifies a chain by id and name, and declares its entry port type together with its input
     * and output data classes.
     */
    public static class Key<InputData_T, OutputData_T> {
        private final int mId;
        private final String mName;
        private final Node.PortType<InputData_T> mPortType;
        private final Class<InputData_T> mInputDataClass;
        private final Class<OutputData_T> mOutputDataClass;

        public int getId() {
            return mId;
        }

        public Class<InputData_T> getInputDataClass() {
            return mInputDataClass;
        }

        public String getName() {
            return mName;
        }

        public Class<OutputData_T> getOutputDataClass() {
            return mOutputDataClass;
        }

        public Node.PortType<InputData_T> getPortType() {
            return mPortType;
        }

        public Key(int id, Node.PortType<InputData_T> inputPortType) {
            // Keys built without a name get the name "Unknown".
            this(id, "Unknown", inputPortType);
        }

        public Key(int id, String name, Node.PortType<InputData_T> inputPortType) {
            this.mId = id;
            this.mName = name;
            this.mPortType = inputPortType;
            // The data classes come from ReflectionUtils, reading type arguments 0 and 1 of this
            // key's runtime class; connectNodeChain compares them and processFull casts to the
            // input class.
            mInputDataClass = (Class<InputData_T>) ReflectionUtils.getGenericSuperParameterClass(getClass(), 0);
            mOutputDataClass = (Class<OutputData_T>) ReflectionUtils.getGenericSuperParameterClass(getClass(), 1);
        }
    }

    /**
     * Pairs a node with the port type of the link that enters it, which removeNode and insertNode
     * use to pick the right output port on neighbouring nodes.
     */
    private static class NodeConnectionInfo {
        private final Node mNode;
        private final Node.PortType mConnectionPortType;

        public NodeConnectionInfo(Node node, Node.PortType connectionPortType) {
            mNode = node;
            mConnectionPortType = connectionPortType;

        }

        public Node.PortType getConnectionPortType() {
            return mConnectionPortType;
        }

        public Node getNode() {
            return mNode;
        }
    }
}
