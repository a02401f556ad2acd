/*
 * Wires one ConverterNode into a NodeChain and follows a JPEG ImageBuffer to an ImageFile. The
 * node's output object is the target file, and a callback on its file output port counts
 * deliveries. A picture set on the input port before initialize comes back unchanged and delivers
 * nothing. After initialize, chain.process returns the target file holding the same bytes, with
 * exactly one delivery in total.
 */
package com.samsung.android.camera.core2.node;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageFile;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImgFormat;
import com.samsung.android.camera.core2.util.StrideInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NodeChainTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pictureReachesTheNodeOnlyOnceItIsInitializedAndThenFlowsOutThroughItsPort() throws Exception {
        ImageFile target = new ImageFile(folder.newFile("picture.jpg").getPath(), null);
        // Any error the converter reports fails the test at once.
        ConverterNode converter = new ConverterNode(() -> fail("converter reported an error"));
        converter.setPortType(Node.PORT_TYPE_PICTURE, Node.PORT_TYPE_PICTURE_FILE);
        converter.setOutputObj(Node.PORT_TYPE_PICTURE_FILE, target);
        List<ImageFile> delivered = new ArrayList<>();
        // Every file delivered on the output port is collected; a final count of 1 shows the
        // pre-initialize set delivered nothing.
        Node.setOutputPortDataCallback(converter.OUTPUTPORT_PICTURE_FILE, (file, extraBundle) -> delivered.add(file));

        NodeChain<ImageBuffer, ImageFile> chain = new NodeChain<>(
                new NodeChain.Key<ImageBuffer, ImageFile>(1, Node.PORT_TYPE_PICTURE) {
                });
        chain.addNode(converter, ConverterNode.class, Node.PORT_TYPE_PICTURE);
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        ImageInfo jpegInfo = ImageInfo.create(info -> {
            info.setSize(new Size(4, 3));
            info.setFormat(ImgFormat.JPEG);
            info.setStrideInfo(new StrideInfo(new Size(4, 3)));
        });

        ImageBuffer picture = ImageBuffer.wrap(direct(jpeg), false, jpegInfo);
        // Before initialize, set hands its input straight back.
        assertSame(picture, Node.set(converter.INPUTPORT_PICTURE, picture, new ExtraBundle()));

        // The chain is initialized only now, after the uninitialized set above has been checked.
        chain.initialize(true);
        // A new wrap of the same bytes is processed, so the output can be compared with the jpeg
        // array.
        ImageFile result = chain.process(ImageBuffer.wrap(direct(jpeg), false, jpegInfo));

        assertSame(target, result);
        assertArrayEquals(jpeg, Files.readAllBytes(target.toPath()));
        assertEquals(1, delivered.size());
    }

    /**
     * Copies the bytes into a direct buffer ready for reading: after put, position and limit are
     * both 7 for the 7-byte array, and flip resets position to 0 with limit 7. Without flip,
     * remaining would be 0 and the buffer would look empty.
     */
    private static ByteBuffer direct(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length).put(bytes);
        buffer.flip();
        return buffer;
    }
}
