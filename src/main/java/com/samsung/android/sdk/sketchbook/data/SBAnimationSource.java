/*
 * Immutable description of one named animation: a face clip path, an optional body clip path and
 * where those paths are resolved from. The shorter constructors set the body path to null and the
 * path type to ASSET. SBAnimationClipRepository treats a null or empty path as no clip.
 */
package com.samsung.android.sdk.sketchbook.data;

import com.samsung.android.sdk.sketchbook.ResourcePathType;

public class SBAnimationSource {

	private final String name;
	private final String faceAnimPath;
	private final String bodyAnimPath;
	private final ResourcePathType resourcePathType;

	public SBAnimationSource(String name, String faceAnimPath) {
		this(name, faceAnimPath, null, ResourcePathType.ASSET);
	}

	public SBAnimationSource(String name, String faceAnimPath, String bodyAnimPath) {
		this(name, faceAnimPath, bodyAnimPath, ResourcePathType.ASSET);
	}

	public SBAnimationSource(String name, String faceAnimPath, String bodyAnimPath, ResourcePathType type) {
		this.name = name;
		this.faceAnimPath = faceAnimPath;
		this.bodyAnimPath = bodyAnimPath;
		this.resourcePathType = type;
	}

	public String getName() {
		return name;
	}

	public String getFaceAnimPath() {
		return faceAnimPath;
	}

	public String getBodyAnimPath() {
		return bodyAnimPath;
	}

	public ResourcePathType getResourcePathType() {
		return resourcePathType;
	}

}
