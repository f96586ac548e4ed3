/*
 * Keeps a process-wide set of the dialogs passed to track. They are held as weak keys of a
 * synchronized map, so adds from several threads are serialised and a dialog nothing else refers
 * to drops out.
 */
package com.welsabex.baseui.widget.dialog;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The dialogs shown, held weakly so that a closed one is not kept.
 */
public final class DialogRegistry {

    private static final Set<DialogLifecycle> SHOWN =
            Collections.newSetFromMap(Collections.synchronizedMap(new WeakHashMap<DialogLifecycle, Boolean>()));

    private DialogRegistry() {
    }

    public static void track(DialogLifecycle dialog) {
        SHOWN.add(dialog);
    }
}
