/*
 * Defines integer status codes for nodes: success is 0, most failures are negated errno values
 * from OsConstants, and two codes without an errno sit just above Integer.MIN_VALUE.
 */
package com.samsung.android.camera.core2.node;

import android.system.OsConstants;

/**
 * Status codes used by nodes
 */
public class NodeErrors {
    /**
     * NO_ERROR and OK are both 0, so success can be tested against either one.
     */
    public static final int NO_ERROR               = 0;

    /**
     * 0x80000000 is Integer.MIN_VALUE; BAD_TYPE and FAILED_TRANSACTION are one and two above it,
     * so they stay negative and far from the small negated errno values.
     */
    public static final int UNKNOWN_ERROR          = 0x80000000;

    public static final int NO_MEMORY              = -OsConstants.ENOMEM;
    public static final int INVALID_OPERATION      = -OsConstants.ENOSYS;
    public static final int BAD_VALUE              = -OsConstants.EINVAL;
    public static final int BAD_TYPE               = (UNKNOWN_ERROR + 1);
    public static final int NAME_NOT_FOUND         = -OsConstants.ENOENT;
    public static final int PERMISSION_DENIED      = -OsConstants.EPERM;
    public static final int NO_INIT                = -OsConstants.ENODEV;
    public static final int ALREADY_EXISTS         = -OsConstants.EEXIST;
    /**
     * Codes are not all distinct: another constant below also equals -EPIPE, so a value cannot
     * always be mapped back to a single name.
     */
    public static final int DEAD_OBJECT            = -OsConstants.EPIPE;
    public static final int FAILED_TRANSACTION     = (UNKNOWN_ERROR + 2);
    public static final int JPARKS_BROKE_IT        = -OsConstants.EPIPE;
    public static final int BAD_INDEX              = -OsConstants.EOVERFLOW;
    public static final int NOT_ENOUGH_DATA        = -OsConstants.ENODATA;
    public static final int WOULD_BLOCK            = -OsConstants.EAGAIN;
    public static final int TIMED_OUT              = -OsConstants.ETIMEDOUT;
    public static final int UNKNOWN_TRANSACTION    = -OsConstants.EBADMSG;

    public static final int OK                     = 0;
}
