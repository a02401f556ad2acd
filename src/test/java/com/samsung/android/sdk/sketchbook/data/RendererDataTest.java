/*
 * Tests sketchbook data loading from files in a temporary folder. SBAnimationClipRepository reads
 * a clip's face JSON and body BVH by clip name, parses the BVH joints and motion and the face
 * morph weights, caches each clip, and falls back to shared empty clips for unknown names. Other
 * tests cover a tab-separated BVH, a glTF model whose skin config is an empty object, and the
 * error raised for a missing OFFSET. The BVH text is public because the animation tests reuse it.
 */
package com.samsung.android.sdk.sketchbook.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.res.Resources;

import com.samsung.android.sdk.sketchbook.ResourcePathType;
import com.samsung.android.sdk.sketchbook.data.bvh.Bvh;
import com.samsung.android.sdk.sketchbook.data.bvh.BvhNode;
import com.samsung.android.sdk.sketchbook.data.morph.FaceMorph;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBSceneObject;
import com.samsung.android.sdk.sketchbook.util.loader.SBLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RendererDataTest {
    /**
     * A root hips joint at offset (0, 100, 0) has one child spine at (0, 10, 0) and an End Site at
     * (0, 5, 0). Each joint has six channels, so a frame holds 2 × 6 = 12 values. Frame 1 sets
     * root position (150, 200, 0) and 90 in slot 4, its X rotation. The trailing empty string
     * makes the text end with a newline.
     */
    public static final String BVH = String.join("\n",
            "HIERARCHY",
            "ROOT hips_JNT",
            "{",
            "OFFSET 0.0 100.0 0.0",
            "CHANNELS 6 Xposition Yposition Zposition Zrotation Xrotation Yrotation",
            "JOINT spine_JNT",
            "{",
            "OFFSET 0.0 10.0 0.0",
            "CHANNELS 6 Xposition Yposition Zposition Zrotation Xrotation Yrotation",
            "End Site",
            "{",
            "OFFSET 0.0 5.0 0.0",
            "}",
            "}",
            "}",
            "MOTION",
            "Frames: 2",
            "Frame Time: 0.033333",
            "0 100 0 0 0 0 0 0 0 0 0 0",
            "150 200 0 0 90 0 0 0 0 0 0 0",
            "");

    /**
     * Key rows go by frame, with columns in morphname order: frame 0 is [0.1, 0.2] and frame 1 is
     * [0.3, 0.4]. So jawOpen at frame 1 is 0.3 and smile at frame 0 is 0.2, as asserted below.
     */
    static final String FACE = "{\"frames\":2,\"version\":\"1\",\"shapesAmount\":2,\"time\":[0,33],"
            + "\"blendShapes\":[{\"morphtarget\":2,\"morphname\":[\"jawOpen\",\"smile\"],"
            + "\"key\":[[0.1,0.2],[0.3,0.4]]}]}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * TemporaryFolder.newFile fails if the name already exists, so each test uses every file name
     * only once.
     */
    private String write(String name, String text) throws IOException {
        File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getAbsolutePath();
    }

    @Test
    public void repositoryParsesClipFilesCachesThemAndFallsBackToEmpty() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        SBAnimationClipRepository repository = new SBAnimationClipRepository(context, Arrays.asList(
                new SBAnimationSource("Idle01", write("idle.json", FACE), write("idle.bvh", BVH), ResourcePathType.FILE)));

        Bvh bvh = repository.getBodyAnimationClip("Idle01");
        assertEquals("Idle01", bvh.getName());
        // The End Site block yields a third node named "Site", typed END below.
        assertEquals(Arrays.asList("hips_JNT", "spine_JNT", "Site"),
                Arrays.asList(bvh.getNodes().stream().map(BvhNode::getName).toArray()));
        assertEquals(BvhNode.NodeType.END, bvh.getNodes().get(2).getNodeType());
        assertArrayEquals(new float[]{0f, 10f, 0f}, bvh.getNodes().get(1).getOffset(), 0f);
        // Channel names are stored lower-cased: "Zrotation" in the text reads back as "zrotation".
        assertEquals("zrotation", bvh.getNodes().get(0).getChannels()[3]);
        assertEquals(2, bvh.getMotion().getFrameSize());
        assertEquals(12, bvh.getMotion().getData(1).length);
        assertEquals(150f, bvh.getMotion().getData(1)[0], 0f);
        // A second lookup returns the same instance, so parsed clips are cached by name.
        assertSame(bvh, repository.getBodyAnimationClip("Idle01"));

        // Weights are kept per morph name, one value per frame.
        FaceMorph face = repository.getFaceAnimationClip("Idle01");
        assertEquals(2, face.getFrames());
        assertEquals(0.3f, face.getWeight("jawOpen", 1), 0f);
        assertEquals(0.2f, face.getWeight("smile", 0), 0f);
        // A morph name missing from the clip throws Resources.NotFoundException rather than giving
        // a weight of 0.
        assertThrows(Resources.NotFoundException.class, () -> face.getWeight("blink", 0));

        // An unknown clip is the empty clip, not an error.
        assertSame(Bvh.EMPTY(), repository.getBodyAnimationClip("Dance"));
        assertSame(FaceMorph.EMPTY(), repository.getFaceAnimationClip("Dance"));
        // The shared empty body clip has zero frames.
        assertEquals(0, Bvh.EMPTY().getMotion().getFrameSize());
    }

    @Test
    public void tabSeparatedHierarchyLoads() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // String.replace changes every match, so both CHANNELS lines become tab-separated, while
        // only the spine OFFSET line does. The source below has no face file, so the body clip
        // loads without one.
        String tabbed = BVH.replace("OFFSET 0.0 10.0 0.0", "OFFSET\t0.0\t10.0\t0.0")
                .replace("CHANNELS 6 Xposition", "CHANNELS\t6\tXposition");
        SBAnimationClipRepository repository = new SBAnimationClipRepository(context, Arrays.asList(
                new SBAnimationSource("Tabs", null, write("tabs.bvh", tabbed), ResourcePathType.FILE)));

        Bvh bvh = repository.getBodyAnimationClip("Tabs");
        assertArrayEquals(new float[]{0f, 10f, 0f}, bvh.getNodes().get(1).getOffset(), 0f);
        assertEquals(2, bvh.getMotion().getFrameSize());
    }

    @Test
    public void fileModelLoadsWhenItsSkinConfigHasNoParameters() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // The material's uri names skin.json, written beside the model with no parameters in it.
        write("skin.json", "{}");
        String model = write("model.gltf", "{\"materials\":[{\"name\":\"skin\",\"extensions\":{\"Custom_material\":"
                + "{\"Shader_type\":\"skin\",\"uri\":\"skin.json\"}}}],"
                + "\"meshes\":[{\"name\":\"body\",\"primitives\":[{\"material\":0}]}],"
                + "\"nodes\":[{\"name\":\"body\",\"mesh\":0}]}");

        // blockingGet waits for the loader's result; the scene takes its name from the model
        // file's name.
        SBSceneObject scene = SBLoader.loadFile(context, model).blockingGet();
        assertEquals("model.gltf", scene.getName());
    }

    @Test
    public void malformedHierarchyIsRejected() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // Only the root's OFFSET line and its newline are removed, so the parser meets CHANNELS
        // where it expects OFFSET.
        String path = write("bad.bvh", BVH.replace("OFFSET 0.0 100.0 0.0\n", ""));
        SBAnimationClipRepository repository = new SBAnimationClipRepository(context, Arrays.asList(
                new SBAnimationSource("Bad", null, path, ResourcePathType.FILE)));

        // The repository is built without error; the failure comes only when the clip is first
        // requested and parsed.
        RuntimeException e = assertThrows(RuntimeException.class, () -> repository.getBodyAnimationClip("Bad"));
        assertEquals("Expected 'OFFSET' token !", e.getMessage());
    }
}
