/*
 * Turns a sequence of look-at target points into per-frame eye rotations. The constructor converts
 * every target into a pitch and a yaw for each eye up front. The getters then turn one frame's
 * stored angles into a quaternion on demand. Valid frame indices run from 0 to getTotalFrames() -
 * 1.
 */
package com.samsung.android.sdk.sketchbook.data;

import android.util.Log;

import com.samsung.android.sxr.SXRQuaternion;
import com.samsung.android.sxr.SXRRotationOrder;
import com.samsung.android.sxr.SXRVector3f;

/**
 * Computes per-frame left/right eye rotations from look-at targets.
 */
public class EyesLookAt {
	
	private final static String TAG = "EyesLookAt";
	/**
	 * One row per frame, laid out as [leftPitch, leftYaw, rightPitch, rightYaw], holding the
	 * radian values produced by Math.asin and Math.acos.
	 */
	private float[][] rotationData;
	
	public final static String LEFT_EYE_JOINT_NAME 	= "l_eye_JNT";	
	public final static String RIGHT_EYE_JOINT_NAME = "r_eye_JNT";

	/**
	 * Each target row must hold at least x, y and z. An empty array yields zero frames.
	 */
	public EyesLookAt(float[][] lookAtTargets) {
		rotationData = new float[lookAtTargets.length][4];
		for (int i = 0; i < lookAtTargets.length; i++) {
			// The left eye's target is shifted by +1 on x and the right eye's by -1, so the two
			// eyes get different angles for one target. For example, target (0,0,1) gives left
			// (1,0,1) and right (-1,0,1).
			SXRVector3f leftTarget = new SXRVector3f(lookAtTargets[i][0] + 1,
					lookAtTargets[i][1], lookAtTargets[i][2]);
			SXRVector3f rightTarget = new SXRVector3f(lookAtTargets[i][0] - 1,
					lookAtTargets[i][1], lookAtTargets[i][2]);

			Log.d(TAG, "Input");
			Log.d(TAG, String.format("LEFT x : %f y : %f z : %f", leftTarget.x, leftTarget.y, leftTarget.z));
			Log.d(TAG, String.format("RIGHT x : %f y : %f z : %f", rightTarget.x, rightTarget.y, rightTarget.z));
			leftTarget.normalize();
			rightTarget.normalize();
			
			Log.d(TAG, "Normalize");
			Log.d(TAG, String.format("LEFT x : %f y : %f z : %f", leftTarget.x, leftTarget.y, leftTarget.z));
			Log.d(TAG, String.format("RIGHT x : %f y : %f z : %f", rightTarget.x, rightTarget.y, rightTarget.z));

			// After normalizing, pitch is -asin(y) and yaw is acos(x) - π/2. In the example, left
			// x ≈ 0.707 gives yaw π/4 - π/2 = -π/4, and right x ≈ -0.707 gives 3π/4 - π/2 = π/4,
			// both with pitch 0.
			double leftPitch = -Math.asin(leftTarget.y);
			double leftYaw = Math.acos(leftTarget.x)
					- (Math.PI / 2);
			double rightPitch = -Math.asin(rightTarget.y);
			double rightYaw = Math.acos(rightTarget.x)
					- (Math.PI / 2);

			Log.d(TAG, "Rotation");
			Log.d(TAG, String.format("LEFT pitch : %f yaw : %f roll : %f", leftPitch, leftYaw, 0.0f));
			Log.d(TAG, String.format("RIGHT pitch : %f yaw : %f roll : %f", rightPitch, rightYaw, 0.0f));

			this.rotationData[i][0] = (float) leftPitch;
			this.rotationData[i][1] = (float) leftYaw;
			this.rotationData[i][2] = (float) rightPitch;
			this.rotationData[i][3] = (float) rightYaw;
		}
	}

	public float[] getLeftRotation(int frame) {
		float[] rotation = rotationData[frame];
		// Roll is fixed at 0 and the quaternion is returned in x, y, z, w order. An out-of-range
		// frame throws ArrayIndexOutOfBoundsException.
		SXRQuaternion q = SXRQuaternion.createRotationEuler(rotation[0], rotation[1], 0.0f, SXRRotationOrder.YXZ);

		return new float[] { q.x, q.y, q.z, q.w };
	}

	public float[] getRightRotation(int frame) {
		float[] rotation = rotationData[frame];
		// Same as getLeftRotation but reads the right eye's columns 2 and 3.
		SXRQuaternion q = SXRQuaternion.createRotationEuler(rotation[2], rotation[3], 0.0f, SXRRotationOrder.YXZ);

		return new float[] { q.x, q.y, q.z, q.w };
	}

	public int getTotalFrames() {
		return rotationData.length;
	}
}
