package com.samsung.android.sdk.sketchbook.data.bvh;

import android.content.Context;

import com.samsung.android.sdk.sketchbook.ResourcePathType;

import java.util.ArrayList;
import java.util.List;

/**
 * This class implements interface 'Bvh' and produces a BVH object from a BVH file.
 *
 * TextBVH consists of Bvh 'nodes' and 'motion frame' data.
 */
public class TextBvh implements Bvh {

    private final List<BvhNode> nodes = new ArrayList<>();
    private BvhMotion motion;
    private String name = "";


    /**
     * Creates TextBVH object from asset or file path.
     *
     * @param context example 'Activity.this'
     * @param path file path of the BVH data
     * @param cacheMotion If 'true' set then motion frame data is not parsed and no motion is created.
     * @param pathType A type of storage space where data file is.
     */
    public TextBvh(Context context, String name, String path, boolean cacheMotion, ResourcePathType pathType) {
        this.name = name;
        BvhParser parser = new BvhParser(context);
        // Any pathType other than FILE is read from the classpath under /assets/ through
        // getResourceAsStream.
        if (pathType == ResourcePathType.FILE)
            parser.loadStorage(path);
        else
            parser.loadAsset(path);

        // The hierarchy must be read before the motion. Both come from the same sequential reader,
        // and TextBvhMotion starts at whatever line the root node left current.
        BvhNode root = new BvhNode(parser);
        // With cacheMotion true, the motion section is left unread and getMotion returns null.
        if (!cacheMotion)
            motion = new TextBvhMotion(parser);

        parser.close();
        // nodes is cleared and refilled depth-first with the root first, so list positions follow
        // file order.
        root.fillNodesList(nodes);
    }

    /**
     * Creates TextBvh object from asset
     *
     * @param context example 'Activity.this'
     * @param path relative file path in the application assets
     */
    public TextBvh(Context context, String name, String path) {
        this(context, name, path, false, ResourcePathType.ASSET);
    }

    /**
     * Creates TextBVH object from asset or file path.
     *
     * @param context example 'Activity.this'
     * @param path file path of the BVH data
     * @param pathType A type of storage space where data file is.
     */
    public TextBvh(Context context, String name, String path, ResourcePathType pathType) {
        this(context, name, path, false, pathType);
    }

    @Override
    public BvhMotion getMotion() {
        return motion;
    }

    @Override
    public List<BvhNode> getNodes() {
        return nodes;
    }

    @Override
    public String getName() {
        return name;
    }
}
