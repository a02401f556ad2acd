/*
 * Java front end to a native retargeting engine: the static block loads the native libraries, and
 * each public method forwards its arguments with mEngineHandler to one native method, logs through
 * ArcHbrtLog.d and returns the native result unchanged. Holder objects such as
 * ArcHbrtRetargetedSkeleton go to native code as is and are read back here only to build log text.
 * The Java side checks no arguments and enforces no call order.
 */
package com.arcsoft.libhbretargeting;

public class HbrtEngine {
	static {
		System.loadLibrary("mpbase");
		System.loadLibrary("hbretargeting_jni.arcsoft");
	}
	
	private static final String TAG = "HbrtEngine";
	
	/**
	 * Native engine handle passed as the first argument to every native call except nativeInit;
	 * Java code in this class assigns it only zero.
	 */
	private long mEngineHandler = 0;
	
	/**
	 * Does not call init; construction makes no native call.
	 */
	public HbrtEngine() {
		mEngineHandler = 0;
	}
	
	private native int nativeInit();
	private native int nativeUninit(long engineHandler);
	private native int nativeSetHumanType(long engineHandler, int i32HumanType);
	private native int nativeSetEffect(long engineHandler, boolean bShpReview, boolean bGravity);
	private native int nativeSetTargetObjMode(long engineHandler, int i32Mode);
	private native int nativeSetTargetObjData(long engineHandler, byte[] btBuffer, ArcHbrtInterger pi32SklNum);
	private native int nativeSetTargetObjFile(long engineHandler, String szFilePath, ArcHbrtInterger pi32SklNum);
	private native int nativeSetCollisionMode(long engineHandler, int i32CollisionMode);
	private native int nativeSetProcessMode(long engineHandler, int i32Mode);
	private native int nativeSetPhyConfigureData(long engineHandler, byte[][] btBuffer);
	private native int nativeResetSklPhyCfg(long engineHandler);
	private native int nativeSetPhyConfigureFile(long engineHandler, String[] szFilePath);
	private native int nativeSetPreDefineBvhData(long engineHandler, byte[] btBuffer, ArcHbrtBvhData pBvhInfo);
	private native int nativeSetPreDefineBvhFile(long engineHandler, String szFilePath, ArcHbrtBvhData pBvhInfo);
	private native String nativeBodyJointName(long engineHandler, int i32JointIndex);
	private native String nativeSklJointName(long engineHandler, int i32JointIndex);
	private native int nativeGetMaskJointNum(long engineHandler, ArcHbrtInterger piSklNum);
	private native String nativeGetBvhHierarchy(long engineHandler, long i32BvhId, float fWeight, ArcHbrtJointOrderList pArcHbrtJointOrderList, boolean bRetargetedBvh);
	private native int nativeGetRetargetTrsBVHJoints(long engineHandler, ArcHbrtRetargetedTrsBvh pArcHbrtRetargetedTrsBvh, boolean bRetargetedBvh);
	private native int nativeProcessWithTRSTracking(long engineHandler, int i32SourceSklJointNum, ArcHbrtTrsJoint[] pSourceSklJoints, ArcHbrtRetargetedSkeleton pRetargetedSkl);
	private native int nativeProcessWithBVHTracking(long engineHandler, int i32SourceSklJointNum, ArcHbrtTrsBvhJoint[] pSourceSklJoints, ArcHbrtRetargetedSkeleton pRetargetedSkl);
	private native int nativeProcessWithMaskTracking(long engineHandler, float[] pfSklPara, ArcHbrtRetargetedSkeleton pRetargetedSkl);
	private native int nativeProcessWithBVHPredef(long engineHandler, int i32FrameIndex, float[] pfPredefBvhPara, ArcHbrtRetargetedSkeleton pRetargetedSkl);
	
	// Engine Init
	public int init() {
		// nativeInit receives no handle and nothing in this method stores into mEngineHandler, so
		// the second log line shows whatever value the field already holds.
		int ret = nativeInit();
		ArcHbrtLog.d(TAG, "nativeInit ret: " + ret);
		ArcHbrtLog.d(TAG, "mEngineHandler: " + mEngineHandler);
		return ret;
	}

	// Engine Uninit
	public int uninit() {
		// Passes the current handle and leaves mEngineHandler unchanged afterwards; the field is
		// not reset to 0 here.
		int ret = nativeUninit(mEngineHandler);
		ArcHbrtLog.d(TAG, "nativeUninit ret: " + ret);
		ArcHbrtLog.d(TAG, "mEngineHandler: " + mEngineHandler);
		return ret;
	}

	// Set human type
	public int setHumanType(int i32HumanType) {
		// Forwarded unchecked; ArcHbrtCommonValue's HMTYPE and HNTYPE codes run from 0 to 3, but
		// any int reaches native code.
		int ret = nativeSetHumanType(mEngineHandler, i32HumanType);
		ArcHbrtLog.d(TAG, "nativeSetHumanType ret: " + ret);
		return ret;
	}

	// Set Effect
	public int setEffect(boolean bShpReview, boolean bGravity) {
		int ret = nativeSetEffect(mEngineHandler, bShpReview, bGravity);
		ArcHbrtLog.d(TAG, "nativeSetEffect ret: " + ret);
		return ret;
	}

	// Set target object mode
	public int setTargetObjMode(int i32Mode) {
		int ret = nativeSetTargetObjMode(mEngineHandler, i32Mode);
		ArcHbrtLog.d(TAG, "nativeSetTargetObjMode ret: " + ret);
		return ret;
	}

	// Set target object data
	public int setTargetObjData(byte[] btBuffer, ArcHbrtInterger sklNum) {
		// sklNum is handed to native code and then concatenated into a log string, so its toString
		// runs after the native call returns, even with logging off.
		int ret = nativeSetTargetObjData(mEngineHandler, btBuffer, sklNum);
		ArcHbrtLog.d(TAG, "nativeSetTargetObjData ret: " + ret);
		ArcHbrtLog.d(TAG, "nativeSetTargetObjData sklNum: " + sklNum);
		return ret;
	}

	// Set target object file
	public int setTargetObjFile(String szFilePath, ArcHbrtInterger sklNum) {
		int ret = nativeSetTargetObjFile(mEngineHandler, szFilePath, sklNum);
		ArcHbrtLog.d(TAG, "nativeSetTargetObjFile ret: " + ret);
		ArcHbrtLog.d(TAG, "nativeSetTargetObjFile sklNum: " + sklNum);
		return ret;
	}

	// Set Collision Mode
	public int setCollisionMode(int i32CollisionMode) {
		int ret = nativeSetCollisionMode(mEngineHandler, i32CollisionMode);
		// Unlike most wrappers, this builds its log line only on a nonzero result, so a 0 return
		// produces no message text.
		if (ret != 0) ArcHbrtLog.d(TAG, "nativeSetCollisionMode ret: " + ret);
		return ret;
	}

	// Set process mode
	public int setProcessMode(int i32Mode) {
		// Forwarded unchecked; ArcHbrtCommonValue defines PMODE codes 0 (tracking) and 1
		// (predefine).
		int ret = nativeSetProcessMode(mEngineHandler, i32Mode);
		ArcHbrtLog.d(TAG, "nativeSetProcessMode ret: " + ret);
		return ret;
	}

	// Set physics configure
	public int setPhyConfigureData(byte[][] phyData) {
		// The whole array of byte buffers goes to native code in one call with no count argument,
		// so its length is the only count passed.
		int ret = nativeSetPhyConfigureData(mEngineHandler, phyData);
		ArcHbrtLog.d(TAG, "nativeSetPhyConfigureData ret: " + ret);
		return ret;
	}
	
	// Reset skeleton physics configure
	public int resetSklPhyCfg() {
		int ret = nativeResetSklPhyCfg(mEngineHandler);
		if (ret != 0) ArcHbrtLog.d(TAG, "nativeResetSklPhyCfg ret: " + ret);
		return ret;
	}

	// Set physics configure
	public int setPhyConfigureFile(String[] phyFiles) {
		int ret = nativeSetPhyConfigureFile(mEngineHandler, phyFiles);
		ArcHbrtLog.d(TAG, "nativeSetPhyConfigureFile ret: " + ret);
		return ret;
	}

	// Set predefined BVH
	public int setPreDefineBvhData(byte[] btBuffer, ArcHbrtBvhData pBvhInfo) {
		// The log argument is built before ArcHbrtLog.d checks LOG_ON, so pBvhInfo.toString runs
		// on every call; if frame and channel counts are positive afterwards, m_fFrameList must
		// cover them or this throws.
		int ret = nativeSetPreDefineBvhData(mEngineHandler, btBuffer, pBvhInfo);
		ArcHbrtLog.d(TAG, "nativeSetPreDefineBvhData ret: " + ret);
		ArcHbrtLog.d(TAG, "bvhInfo : " + pBvhInfo);
		return ret;
	}

	// Set predefined BVH
	public int setPreDefineBvhFile(String szFilePath, ArcHbrtBvhData pBvhInfo) {
		// Same flow as setPreDefineBvhData with a file path instead of a buffer; the same toString
		// precondition on pBvhInfo applies.
		int ret = nativeSetPreDefineBvhFile(mEngineHandler, szFilePath, pBvhInfo);
		ArcHbrtLog.d(TAG, "nativeSetPreDefineBvhFile ret: " + ret);
		ArcHbrtLog.d(TAG, "bvhInfo : " + pBvhInfo);
		return ret;
	}

	// Get body joint name
	public String bodyJointName(int i32JointIndex) {
		String str = nativeBodyJointName(mEngineHandler, i32JointIndex);
		// A null name skips the log and is returned as null, so callers must check it.
		if (str != null) ArcHbrtLog.d(TAG, "nativeBodyJointName ret: " + str);
		return str;
	}

	// Get Skl joint name
	public String sklJointName(int i32JointIndex) {
		String str = nativeSklJointName(mEngineHandler, i32JointIndex);
		if (str != null) ArcHbrtLog.d(TAG, "nativeSklJointName ret: " + str);
		return str;
	}

	// Get mask joint number
	public int getMaskJointNum(ArcHbrtInterger piSklNum) {
		int ret = nativeGetMaskJointNum(mEngineHandler, piSklNum);
		ArcHbrtLog.d(TAG, "nativeGetMaskJointNum ret: " + ret);
		return ret;
	}

	// Get Bvh hierarchy
	public String getBvhHierarchy(long i32BvhId, float fWeight, ArcHbrtJointOrderList arcHbrtJointOrderList, boolean bRetargetedBvh) {
		String str = nativeGetBvhHierarchy(mEngineHandler, i32BvhId, fWeight, arcHbrtJointOrderList, bRetargetedBvh);
		// The joint order list is stringified only when a hierarchy string comes back; its
		// toString then requires pJointOrderList to hold i32JointOrderListSize entries.
		if (str != null) {
			ArcHbrtLog.d(TAG, "arcHbrtJointOrderList: " + arcHbrtJointOrderList);
			ArcHbrtLog.d(TAG, "nativeGetBvhHierarchy ret: " + str);
		}
		return str;
	}

	// Get retargeted TRS BVH joints
	public int getRetargetTrsBVHJoints(ArcHbrtRetargetedTrsBvh arcHbrtRetargetedTrsBvh, boolean bRetargetedBvh) {
		int ret = nativeGetRetargetTrsBVHJoints(mEngineHandler, arcHbrtRetargetedTrsBvh, bRetargetedBvh);
		ArcHbrtLog.d(TAG, "nativeGetRetargetTrsBVHJoints ret: " + ret);
		// Runs on a 0 result whatever LOG_ON is, since each argument string is still built: the
		// holder must be non-null and m_RetargetedTrsBvhJoints must have at least
		// m_RetargetedTrsBvhJointNum entries, e.g. a count of 17 reads indexes 0 to 16; a null
		// entry prints as "null".
		if (ret == 0) {
			ArcHbrtLog.d(TAG, "arcHbrtRetargetedTrsBvh.m_RetargetedTrsBvhJointNum : " + arcHbrtRetargetedTrsBvh.m_RetargetedTrsBvhJointNum);
			for (int i = 0; i < arcHbrtRetargetedTrsBvh.m_RetargetedTrsBvhJointNum; i++) {
				ArcHbrtLog.d(TAG, "i : " + i);
				ArcHbrtLog.d(TAG, "arcHbrtRetargetedTrsBvh.m_RetargetedTrsBvhJoints[i] : " + arcHbrtRetargetedTrsBvh.m_RetargetedTrsBvhJoints[i]);
			}
		}
		return ret;
	}

	// Process with TRS tracking
	public int processWithTRSTracking(int i32SourceSklJointNum, ArcHbrtTrsJoint[] pSourceSklJoints, ArcHbrtRetargetedSkeleton pRetargetedSkl) {
		// pRetargetedSkl.toString runs on every call via the log argument, so its child-joint
		// count must match a populated m_ChildrenJoints array.
		int ret = nativeProcessWithTRSTracking(mEngineHandler, i32SourceSklJointNum, pSourceSklJoints, pRetargetedSkl);
		ArcHbrtLog.d(TAG, "nativeProcessWithTRSTracking ret: " + ret);
		ArcHbrtLog.d(TAG, "retargetedSkl : " + pRetargetedSkl);
		return ret;
	}

	// Process with BVH tracking
	public int processWithBVHTracking(int i32SourceSklJointNum, ArcHbrtTrsBvhJoint[] pSourceSklJoints, ArcHbrtRetargetedSkeleton pRetargetedSkl) {
		// Same as processWithTRSTracking but with ArcHbrtTrsBvhJoint sources; the same skeleton
		// toString precondition holds.
		int ret = nativeProcessWithBVHTracking(mEngineHandler, i32SourceSklJointNum, pSourceSklJoints, pRetargetedSkl);
		ArcHbrtLog.d(TAG, "nativeProcessWithBVHTracking ret: " + ret);
		ArcHbrtLog.d(TAG, "retargetedSkl : " + pRetargetedSkl);
		return ret;
	}

	// Process with mask tracking
	public int processWithMaskTracking(float[] pfSklPara, ArcHbrtRetargetedSkeleton pRetargetedSkl) {
		// Unlike the other process wrappers, the output skeleton is not logged, so its toString is
		// not invoked here.
		int ret = nativeProcessWithMaskTracking(mEngineHandler, pfSklPara, pRetargetedSkl);
		ArcHbrtLog.d(TAG, "nativeProcessWithMaskTracking ret: " + ret);
		return ret;
	}

	// Process with predefined BVH tracking
	public int processWithBVHPredef(int i32FrameIndex, float[] pfPredefBvhPara, ArcHbrtRetargetedSkeleton pRetargetedSkl) {
		// Frame index and parameter array are forwarded unchecked; as in the other logged process
		// wrappers, pRetargetedSkl.toString runs on every call.
		int ret = nativeProcessWithBVHPredef(mEngineHandler, i32FrameIndex, pfPredefBvhPara, pRetargetedSkl);
		ArcHbrtLog.d(TAG, "nativeProcessWithBVHPredef ret: " + ret);
		ArcHbrtLog.d(TAG, "retargetedSkl : " + pRetargetedSkl);
		return ret;
	}
}
