/*
 * Keeps a reference to a platform accessibility node.
 */
package unnamed;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Wraps the platform's AccessibilityNodeInfo (the parameter of TripNotifier.decorateNodeInfo).
 */
public final class NodeInfoWrapper {
    public final AccessibilityNodeInfo info;

    public NodeInfoWrapper(AccessibilityNodeInfo info) {
        this.info = info;
    }
}
