// Stand-in for the Umeng feedback NotificationType: how a new feedback reply would be announced.
package com.umeng.fb;

public enum NotificationType {
	AlertDialog
}
