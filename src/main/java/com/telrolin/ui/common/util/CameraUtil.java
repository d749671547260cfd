/*
 * Declares an empty utility class with no members.
 */
package com.telrolin.ui.common.util;

public class CameraUtil {
}
