/*
 * Builds a skeleton tree from BVH hierarchy text by recursive descent over a shared parser. Each
 * constructor consumes exactly one block: its header line, "{", OFFSET, an optional CHANNELS line,
 * any number of JOINT children, at most one End child, then "}". The parser's current line decides
 * which branch runs, so the nodes and the parser must advance in step. fillNodesList then flattens
 * the finished tree with each parent before its children.
 */
package com.samsung.android.sdk.sketchbook.data.bvh;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BvhNode {
    public enum NodeType {
        ROOT, JOINT, END
    }

    private final NodeType nodeType;
    private final BvhNode parent;
    private String name;
    private final float[] offset = new float[3];
    private String[] channels;
    private final List<BvhNode> childrens = new ArrayList<>();

    public BvhNode(BvhParser parser, NodeType nodeType, BvhNode parent) {
        this.nodeType = nodeType;
        this.parent = parent;

        switch (nodeType) {
            case ROOT:
                // The root must start at the HIERARCHY line, so the parser has to be positioned at
                // the start of the file.
                parser.expect("HIERARCHY");
                // Index 1 is the word after the keyword, e.g. "ROOT Hips" gives the name "Hips".
                this.name = parser.expect("ROOT")[1];
                break;

            case JOINT:
                this.name = parser.expect("JOINT")[1];
                break;

            case END:
                this.name = parser.expect("End")[1];
                break;

            default:
                break;
        }

        parser.expect("{");
        // Tokens 1 to 3 become x, y and z, e.g. "OFFSET 0 5.2 0" gives {0, 5.2, 0}.
        setOffset(parser.expect("OFFSET"));
        // Without a CHANNELS line, channels stays null.
        if (parser.getLine().startsWith("CHANNELS")) {
            setChannels(parser.expect("CHANNELS"));
        }
        // Each recursive call consumes its child's whole block, so afterwards the current line is
        // the next sibling, an End block or "}".
        while (parser.getLine().startsWith("JOINT")) {
            childrens.add(new BvhNode(parser, NodeType.JOINT, this));
        }
        if (parser.getLine().startsWith("End")) {
            childrens.add(new BvhNode(parser, NodeType.END, this));
        }
        parser.expect("}");
    }

    public BvhNode(BvhParser parser) {
        this(parser, NodeType.ROOT, null);
    }

    private void setOffset(String[] tokens) {
        offset[0] = Float.parseFloat(tokens[1]);
        offset[1] = Float.parseFloat(tokens[2]);
        offset[2] = Float.parseFloat(tokens[3]);
    }

    private void setChannels(String[] tokens) {
        // The count comes from tokens[1] and the names from index 2 on, in lower case. For
        // example, "CHANNELS 3 Zrotation Xrotation Yrotation" gives zrotation, xrotation and
        // yrotation.
        int channelCount = Integer.parseInt(tokens[1]);
        channels = new String[channelCount];

        for (int i = 0; i < channelCount; i++) {
            channels[i] = tokens[i + 2].toLowerCase(Locale.US);
        }
    }

    public NodeType getNodeType() {
        return nodeType;
    }

    public String getName() {
        return name;
    }

    public float[] getOffset() {
        return offset;
    }

    public String[] getChannels() {
        return channels;
    }

    public BvhNode getParent() {
        return parent;
    }

    public List<BvhNode> getChildrens() {
        return childrens;
    }

    /**
     * Clearing at the root lets repeated calls start fresh. The contains check skips nodes already
     * in the list, and the recursion adds nodes in pre-order.
     */
    public void fillNodesList(List<BvhNode> nodes) {
        if (nodeType == NodeType.ROOT) {
            nodes.clear();
        }
        if (!nodes.contains(this)) {
            nodes.add(this);
        }
        for (BvhNode node : childrens) {
            node.fillNodesList(nodes);
        }
    }
}
