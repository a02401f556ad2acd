/*
 * Lazily builds and caches face and body animation clips by name from a table of SBAnimationSource
 * entries. Each getter first checks its cache. On a miss it looks up the source, builds a
 * FaceMorph or TextBvh from the source's path and path type, and stores the result. An unknown
 * name or a missing path yields an empty clip that is not cached, so later calls try again.
 */
package com.samsung.android.sdk.sketchbook.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.sdk.sketchbook.data.bvh.Bvh;
import com.samsung.android.sdk.sketchbook.data.bvh.TextBvh;
import com.samsung.android.sdk.sketchbook.data.morph.FaceMorph;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SBAnimationClipRepository {

	private static final String TAG = "SBAnimationClipRepository";

	/**
	 * Keyed by source name, so a later source with the same name replaces the earlier one.
	 * ConcurrentHashMap rejects null keys, so a source with a null name, or a lookup by a null
	 * name, throws NullPointerException.
	 */
	private final Map<String, SBAnimationSource> animationSources = new ConcurrentHashMap<>();
	private final Map<String, FaceMorph> cacheFaceAnimationClips = new ConcurrentHashMap<>();
	private final Map<String, Bvh> cacheBodyAnimationClips = new ConcurrentHashMap<>();

	private Context context;

	public SBAnimationClipRepository(Context context, List<SBAnimationSource> animationSources) {
		this.context = context;
		animationSources.forEach(source -> this.animationSources.put(source.getName(), source));
	}

	/**
	 * Adding a source under a name whose clip is already cached leaves that cached clip in place.
	 */
	public void addAnimationSource(SBAnimationSource animationSource) {
		animationSources.put(animationSource.getName(), animationSource);
	}

	public FaceMorph getFaceAnimationClip(String name) {
		FaceMorph faceMorph;
		faceMorph = cacheFaceAnimationClips.get(name);
		// Only IllegalArgumentException becomes an empty clip. Any other exception thrown while
		// building the clip reaches the caller.
		if (faceMorph == null) {
			try {
				faceMorph = createFaceAnimationClip(name);
				cacheFaceAnimationClips.put(name, faceMorph);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, e.getLocalizedMessage());
				Log.i(TAG, "Empty Face Animation");
				faceMorph = FaceMorph.EMPTY();
			}
		}
		return faceMorph;
	}

	private FaceMorph createFaceAnimationClip(String name) {
		SBAnimationSource animationSource = animationSources.get(name);
		if (animationSource != null && !TextUtils.isEmpty(animationSource.getFaceAnimPath())) {
			return new FaceMorph(context, animationSource.getName(), animationSource.getFaceAnimPath(), animationSource.getResourcePathType());
		}
		throw new IllegalArgumentException("Wrong animation clip name");
	}

	public Bvh getBodyAnimationClip(String name) {
		Bvh bvhAnimationClip = cacheBodyAnimationClips.get(name);
		if (bvhAnimationClip == null) {
			try {
				bvhAnimationClip = createBodyAnimationClip(name);
				cacheBodyAnimationClips.put(name, bvhAnimationClip);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, e.getLocalizedMessage());
				Log.i(TAG, "Empty Body Animation");
				bvhAnimationClip = Bvh.EMPTY();
			}
		}
		return bvhAnimationClip;
	}

	private Bvh createBodyAnimationClip(String name) {
		SBAnimationSource animationSource = animationSources.get(name);
		// A source made with the two-argument SBAnimationSource constructor has a null body path.
		// Asking for its body clip therefore throws here, and the getter returns Bvh.EMPTY()
		// instead.
		if (animationSource != null && !TextUtils.isEmpty(animationSource.getBodyAnimPath())) {
			return new TextBvh(context, animationSource.getName(), animationSource.getBodyAnimPath(), animationSource.getResourcePathType());
		}
		throw new IllegalArgumentException("Wrong animation clip name");
	}
}
