/*
 * Walks an exported glTF node tree and, for each node whose mesh geometry is a morpher, gathers
 * its taxonomy_ morph targets, with eye and mouth presets also kept in maps of their own, then
 * runs mergeVertex on the base geometry with them. mergeVertex creates a geometry builder sized
 * like the base and has buildBase add the position, normal and tangent buffers. It then copies
 * texture coordinates, bitangents, bone indices, weights, colors and indices from the base
 * unchanged. Morph holds float views of one target's position, normal and tangent buffers, looked
 * up by the same attribute names as the base.
 */
package com.samsung.android.sdk.sketchbook.rendering.component.exporter;

import android.util.Log;

import com.samsung.android.sxr.SXRGeometry;
import com.samsung.android.sxr.SXRGeometryBuilder;
import com.samsung.android.sxr.SXRGeometryMorpher;
import com.samsung.android.sxr.SXRGeometryTarget;
import com.samsung.android.sxr.SXRGlTFExporter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeshRebuilder {
	private final static String TAG = MeshRebuilder.class.getSimpleName();
	/**
	 * Targets with these names also go into the eye preset map as well as the main taxonomy map.
	 */
	private final static List<String> EYE_TAXONOMY_NAMES = Arrays.asList(new String[]{
			"taxonomy_eye_doublelid_narrow",
			"taxonomy_eye_doublelid_round",
			"taxonomy_eye_monolid_narrow",
			"taxonomy_eye_monolid_round"
	});
	/**
	 * Targets with these names also go into the mouth preset map.
	 */
	private final static List<String> MOUTH_TAXONOMY_NAMES = Arrays.asList(new String[]{
			"taxonomy_mouth_narrow",
            "taxonomy_mouth_wide"
	});
	private final static int mEyeTaxonomyIndex[] = new int[]{
			116, 118, 124, 126
	};

	/**
	 * If a buffer cannot be read, the failure is logged and that field stays null, so a Morph may
	 * lack normals or tangents; the code that reads a Morph checks each field for null.
	 */
	private class Morph {
		String name;
		Integer index;
		FloatBuffer position = null, normal = null, tangent = null;

		/**
		 * The named form is used for eye and mouth presets; the other constructor leaves the name
		 * null.
		 */
		Morph(String morpherName, Integer morphIndex, SXRGeometryTarget morphTarget) {
			this(morphIndex, morphTarget);
			name = morpherName;
		}

		Morph(Integer morphIndex, SXRGeometryTarget morphTarget) {
			index = morphIndex;
			try {
				position = morphTarget.getVertexBuffer("SGPositions").asFloatBuffer();
			} catch (Exception e) {
				Log.e(TAG, "Morph - cannot get position buffer");
			}
			try {
				normal = morphTarget.getVertexBuffer("SGNormals").asFloatBuffer();
			} catch (Exception e) {
				Log.e(TAG, "Morph - cannot get normal buffer");
			}
			try {
				tangent = morphTarget.getVertexBuffer("SGTangents").asFloatBuffer();
			} catch (Exception e) {
				Log.e(TAG, "Morph - cannot get tangent buffer");
			}
		}
	}

	private enum MorphType {
		BASE_SHAPE,
		MORPH_TARGET
	}

	private enum MorphSide {
		BOTH,
		LEFT,
		RIGHT
	}

	/**
	 * Runs rebuildNode on each node that rootNode.forEach visits.
	 */
	public void rebuild(SXRGlTFExporter.Node rootNode) {
		rootNode.forEach(this::rebuildNode);
	}

	/**
	 * Nodes without a mesh, without geometry, or whose geometry is not a morpher are left as they
	 * are.
	 */
	private void rebuildNode(SXRGlTFExporter.Node node) {
		if (node.mMesh == null) {
			return;
		}
		if (node.mMesh.getSXRGeometry() == null) {
			return;
		}
		if (!(node.mMesh.getSXRGeometry() instanceof SXRGeometryMorpher)) {
			return;
		}
		SXRGeometryMorpher morpher = (SXRGeometryMorpher) node.mMesh.getSXRGeometry();
		int targetCount = morpher.getTargetsCount();
		List<Morph> morphs = new ArrayList<Morph>();
		Map<Integer, Morph> facePresets_taxonomy = new HashMap<>();
		Map<Integer, Morph> facePresets_eyes = new HashMap<>();
		Map<Integer, Morph> facePresets_mouth = new HashMap<>();
		for (int i = 0; i < targetCount; ++i) {
			String name = morpher.getTargetName(i);
			SXRGeometryTarget morphTarget = morpher.getTargetGeometry(i);
			// Targets are keyed by their morpher index i, so the eye, mouth and main maps can be
			// matched by index; a separate Morph is built for each map.
			if (name != null && !name.isEmpty() && name.startsWith("taxonomy_")) {
				Morph morph = new Morph(i, morphTarget);
				// add morph to the main taxonomy list
				facePresets_taxonomy.put(i, morph);
				if (EYE_TAXONOMY_NAMES.contains(name)) {
					// add morph also to the eye presets list
					facePresets_eyes.put(i, new Morph(name, i, morphTarget));
				} else if (MOUTH_TAXONOMY_NAMES.contains(name)) {
					// add morph also to the mouth presets list
					facePresets_mouth.put(i, new Morph(name, i, morphTarget));
				}
			}
		}
		// A morpher with no taxonomy targets is left untouched.
		if (facePresets_taxonomy.size() > 0 || morphs.size() > 0) {
			float[] morpherWeights = morpher.getWeights();
			SXRGeometryTarget baseGeometry = morpher.getBaseGeometry();
			// The base geometry is passed both as the source and as the end geometry, so buildBase
			// reads its end positions from the base itself.
			this.mergeVertex(baseGeometry, facePresets_taxonomy, morpherWeights, MorphType.BASE_SHAPE, MorphSide.BOTH, baseGeometry);

			for (int morphIndex : mEyeTaxonomyIndex) {
			}
		}
	}

	/**
	 * Returns the base geometry unchanged when it has no position buffer; otherwise it returns a
	 * new target built from the base's buffers.
	 */
	private SXRGeometryTarget mergeVertex(SXRGeometryTarget baseGeometry, Map<Integer, Morph> facePresets, float[] morpherWeights, MorphType morphType, MorphSide morphSide, SXRGeometryTarget endEyeGeometry) {
		boolean hasPosition = false, hasNormal = false, hasTangent = false;
		for (Morph morph : facePresets.values()) {
			if (morph.position != null) {
				hasPosition = true;
			}
			if (morph.normal != null) {
				hasNormal = true;
			}
			if (morph.tangent != null) {
				hasTangent = true;
			}
			if (hasPosition && hasNormal && hasTangent) {
				break;
			}
		}

		ByteBuffer buffer = baseGeometry.getVertexBuffer("SGPositions");
		SXRGeometry.Info info = baseGeometry.getInfo();
		if (buffer == null) {
			return baseGeometry;
		}

		// The builder takes the base's primitive type, index count and vertex count, so every
		// copied buffer matches the base element for element.
		SXRGeometryBuilder builder = new SXRGeometryBuilder(info.mPrimitiveType, info.mIndexCount, info.mVertexCount);
		this.buildBase(baseGeometry, builder, morpherWeights, facePresets, 3, 3, morphType, morphSide, endEyeGeometry);

		// Each optional attribute is copied on its own, with its component count (2 for texture
		// coordinates, 3 for bitangents, 4 for bones, weights and colors); a failure on one is
		// logged and leaves that attribute out without stopping the others.
		try {
			ByteBuffer vertexBuffer = baseGeometry.getVertexBuffer("SGTextureCoords");
			if (vertexBuffer != null) {
				FloatBuffer floatBuffer = builder.addBuffer("SGTextureCoords", 2);
				this.copyBuffer(vertexBuffer.asFloatBuffer(), floatBuffer);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		try {
			ByteBuffer vertexBuffer = baseGeometry.getVertexBuffer("SGBitangents");
			if (vertexBuffer != null) {
				FloatBuffer floatBuffer = builder.addBuffer("SGBitangents", 3);
				this.copyBuffer(vertexBuffer.asFloatBuffer(), floatBuffer);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		try {
			ByteBuffer vertexBuffer = baseGeometry.getVertexBuffer("SGBones");
			if (vertexBuffer != null) {
				FloatBuffer floatBuffer = builder.addBuffer("SGBones", 4);
				this.copyBuffer(vertexBuffer.asFloatBuffer(), floatBuffer);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		try {
			ByteBuffer vertexBuffer = baseGeometry.getVertexBuffer("SGWeights");
			if (vertexBuffer != null) {
				FloatBuffer floatBuffer = builder.addBuffer("SGWeights", 4);
				this.copyBuffer(vertexBuffer.asFloatBuffer(), floatBuffer);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		try {
			ByteBuffer vertexBuffer = baseGeometry.getVertexBuffer("SGColors");
			if (vertexBuffer != null) {
				FloatBuffer floatBuffer = builder.addBuffer("SGColors", 4);
				this.copyBuffer(vertexBuffer.asFloatBuffer(), floatBuffer);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		// The base's indices are read into an array sized by the buffer's capacity and written
		// whole into the builder's index buffer; this is skipped when the builder provides no
		// index buffer.
		ShortBuffer indexBuffer = builder.getIndexBuffer();
		ShortBuffer originIndexBuffer = baseGeometry.getIndexBuffer().asShortBuffer();
		if (indexBuffer != null) {
			short[] indexArray = new short[originIndexBuffer.capacity()];
			originIndexBuffer.get(indexArray);
			indexBuffer.put(indexArray);
		}
		return builder.buildTarget();
	}

	/**
	 * Both buffers are rewound before the copy, so it starts at element zero, and again
	 * afterwards, so callers can reuse them. If outBuffer holds fewer floats than inBuffer, put
	 * throws BufferOverflowException, which the try blocks in mergeVertex catch and log.
	 */
	private void copyBuffer(FloatBuffer inBuffer, FloatBuffer outBuffer) {
		if (inBuffer != null && outBuffer != null) {
			inBuffer.rewind();
			outBuffer.rewind();
			outBuffer.put(inBuffer);
			inBuffer.rewind();
			outBuffer.rewind();
		}
	}

	/**
	 * Adds position and normal buffers of 3 floats and a tangent buffer of 4 floats to the
	 * builder, and takes float views of the end geometry's positions and of the base's positions,
	 * normals and tangents. The end positions are read in native byte order, while the base
	 * buffers keep the byte order they already have.
	 */
	private void buildBase(SXRGeometryTarget baseGeometry, SXRGeometryBuilder builder, float[] morpherWeights, Map<Integer, Morph> facePresets, int posSize, int norSize, MorphType morphType, MorphSide morphSide, SXRGeometryTarget endEyeGeometry) {
		boolean hasPosition = false, hasNormal = false, hasTangent = false;
		for (Morph morph : facePresets.values()) {
			if (morph.position != null) {
				hasPosition = true;
			}
			if (morph.normal != null) {
				hasNormal = true;
			}
			if (morph.tangent != null) {
				hasTangent = true;
			}
			if (hasPosition && hasNormal && hasTangent) {
				break;
			}
		}
		FloatBuffer posBuffer = builder.addBuffer("SGPositions", 3);
		FloatBuffer norBuffer = builder.addBuffer("SGNormals", 3);
		FloatBuffer tanBuffer = builder.addBuffer("SGTangents", 4);
		FloatBuffer endPosBuffer = endEyeGeometry.getVertexBuffer("SGPositions").order(ByteOrder.nativeOrder()).asFloatBuffer();
		FloatBuffer basePosBuffer = baseGeometry.getVertexBuffer("SGPositions").asFloatBuffer();
		FloatBuffer baseNorBuffer = baseGeometry.getVertexBuffer("SGNormals").asFloatBuffer();
		FloatBuffer baseTanBuffer = baseGeometry.getVertexBuffer("SGTangents").asFloatBuffer();
		for (int idx = 0; idx < posBuffer.capacity(); ++idx) {
		}
	}
}
