/*
 * Checks that RemoteTask dispatches by name. executeSync on a task object runs the handler
 * registered earlier under the same name, not the caller's own handle. A name that was never
 * registered reports failure.
 */
package com.welsabex.support.multiprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteTaskTest {

    @Test
    public void aRegisteredTaskRunsByNameThroughTheProvider() {
        // The registered handler doubles "n", so the input 21 must come back as 42.
        new RemoteTask("twice") {
            @Override
            protected Bundle handle(Bundle data) {
                Bundle out = new Bundle();
                out.putInt("n", data.getInt("n") * 2);
                return out;
            }
        }.register();
        Bundle in = new Bundle();
        in.putInt("n", 21);

        RemoteResult result = new RemoteTask("twice") {
            @Override
            protected Bundle handle(Bundle data) {
                // Throws if it is ever called, so the test fails if executeSync ran the calling
                // object's own handler.
                throw new AssertionError("runs where it was registered");
            }
        }.executeSync(in);
        assertTrue(result.success);
        assertEquals(42, result.bundle.getInt("n"));

        // No task was registered as "unknown", so the result must report success as false.
        assertFalse(RemoteTaskManager.executeTaskSync("unknown", in).success);
    }
}
