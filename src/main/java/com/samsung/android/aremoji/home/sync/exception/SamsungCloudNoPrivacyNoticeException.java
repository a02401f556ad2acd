/*
 * Unchecked exception with no message, fields or extra behavior; callers tell it apart only by its
 * type.
 */
package com.samsung.android.aremoji.home.sync.exception;

public class SamsungCloudNoPrivacyNoticeException extends RuntimeException {
}
