/*
 * add sets the child's tag before storing it, which links each child back to its group, and it
 * returns the group so calls can be chained.
 */
package com.welsabex.support;

import java.util.ArrayList;
import java.util.List;

/**
 * A task made of child tasks that AccTaskManager queues one by one; each child's tag is the group.
 * The group fails when a child fails and succeeds when its last child succeeds.
 */
public class GroupTask extends AccessibilityWatcher {
    public final List<AccessibilityWatcher> children = new ArrayList<>();

    public GroupTask add(AccessibilityWatcher child) {
        child.tag = this;
        children.add(child);
        return this;
    }
}
