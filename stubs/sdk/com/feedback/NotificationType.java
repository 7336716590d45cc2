// Stand-in for the feedback SDK's notification styles, which can't be had here: the one the app uses.
package com.feedback;

public enum NotificationType {
	AlertDialog
}
