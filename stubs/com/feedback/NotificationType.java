// Stand-in for the feedback service's notification types (the real SDK can't be had here).
package com.feedback;

public enum NotificationType {
	AlertDialog
}
