/*
 * Drives SBKeyFrameAnimController with the shared BVH clip on a small SXRNode rig. setUp writes
 * the BVH to a file and loads it as a TextBvh. It builds rig_GRP, hips_JNT and spine_JNT, with
 * node names equal to the BVH joint names, and hands the skeleton to the controller through a
 * provider that has no face mesh. Every animation event type is recorded in order. One test poses
 * a single frame directly; the other plays the clip by advancing the main looper's clock.
 */
package com.samsung.android.sdk.sketchbook.rendering.animation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Pair;

import com.samsung.android.sdk.sketchbook.ResourcePathType;
import com.samsung.android.sdk.sketchbook.data.RendererDataTest;
import com.samsung.android.sdk.sketchbook.data.bvh.Bvh;
import com.samsung.android.sdk.sketchbook.data.bvh.TextBvh;
import com.samsung.android.sdk.sketchbook.data.morph.FaceMorph;
import com.samsung.android.sdk.sketchbook.event.SBAnimationEvent;
import com.samsung.android.sdk.sketchbook.rendering.SBFaceMesh;
import com.samsung.android.sdk.sketchbook.rendering.SBSkeleton;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBAvatarAnimationObjectProvider;
import com.samsung.android.sxr.SXRNode;
import com.samsung.android.sxr.SXRQuaternion;
import com.samsung.android.sxr.SXRVector3f;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RendererAnimationTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SXRNode hips;
    private Bvh bvh;
    private SBKeyFrameAnimController controller;
    private final List<SBAnimationEvent.EventType> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        File file = folder.newFile("clip.bvh");
        Files.write(file.toPath(), RendererDataTest.BVH.getBytes(StandardCharsets.UTF_8));
        bvh = new TextBvh(RuntimeEnvironment.getApplication(), "Clip", file.getAbsolutePath(), ResourcePathType.FILE);

        SXRNode rig = new SXRNode();
        rig.setName("rig_GRP");
        hips = new SXRNode();
        hips.setName("hips_JNT");
        // This rest position (0, 1, 0) is what the root translation is added to.
        hips.setPosition(0f, 1f, 0f);
        SXRNode spine = new SXRNode();
        spine.setName("spine_JNT");
        rig.addNode(hips);
        hips.addNode(spine);
        SBSkeleton skeleton = new SBSkeleton(rig);

        controller = new SBKeyFrameAnimController();
        controller.setAnimationObjectProvider(new SBAvatarAnimationObjectProvider() {
            @Override
            public SBSkeleton getSkeleton() {
                return skeleton;
            }

            @Override
            public SBFaceMesh getFaceMesh() {
                // No face mesh is given; each test passes FaceMorph.EMPTY as the face clip.
                return null;
            }
        });
        controller.setAnimationEventListener(event -> events.add(event.getEventType()));
    }

    @Test
    public void frameIndexPosesTheSkeletonFromTheBvhFrame() {
        // Frame 1 has root position (150, 200, 0) against offset (0, 100, 0). That gives x = 150 ×
        // 0.01 + 0 = 1.5, y = (200 − 100) × 0.01 + 1 = 2.0 and z = 0. A 90-degree turn about X has
        // x = w = sin 45° = cos 45° = √0.5.
        controller.setFrameIndex(new Pair<>(FaceMorph.EMPTY(), bvh), 1);

        // Root: (frame - offset) * 0.01 added to the rest position (0, 1, 0).
        SXRVector3f position = hips.getPosition();
        assertEquals(1.5f, position.x, 1e-5f);
        assertEquals(2.0f, position.y, 1e-5f);
        assertEquals(0f, position.z, 1e-5f);
        // Slot 4 is the X rotation: 90 degrees about X.
        SXRQuaternion rotation = hips.getRotation();
        assertEquals((float) Math.sqrt(0.5), rotation.x, 1e-5f);
        assertEquals((float) Math.sqrt(0.5), rotation.w, 1e-5f);
    }

    @Test
    public void clipPlaysToCompletionUnlessLooping() {
        controller.setClip(new Pair<>(FaceMorph.EMPTY(), bvh));
        controller.start();
        // Two frames at 0.033333 s each end long before the two seconds idled here, so playback
        // completes and the hips are left in frame 1's pose, x = 1.5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(Arrays.asList(SBAnimationEvent.EventType.STARTED, SBAnimationEvent.EventType.PLAYBACK_COMPLETED),
                events);
        assertEquals(SBAnimController.State.PLAYBACK_COMPLETED, controller.getState());
        assertEquals(1.5f, hips.getPosition().x, 1e-5f);

        // The earlier events are cleared, so only the looping run is checked.
        events.clear();
        controller.setLooping(true);
        controller.start();
        // With looping on, two seconds pass with no completion event; the explicit stop then adds
        // STOPPED after STARTED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        controller.stop();

        assertEquals(Arrays.asList(SBAnimationEvent.EventType.STARTED, SBAnimationEvent.EventType.STOPPED), events);
    }
}
