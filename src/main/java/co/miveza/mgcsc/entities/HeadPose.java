/*
 * Empty type with no fields or methods, so instances carry nothing.
 */
package co.miveza.mgcsc.entities;

public class HeadPose {
}
