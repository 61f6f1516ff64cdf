/*
 * Tests Logger's in-memory line stack. It is null until activateStack is called, then collects one
 * entry per d, w or e call, each starting with that level's letter. deactivateStack drops it
 * again, and while active it never holds more than STACK_SIZE lines, discarding the oldest first.
 */
package fr.beldelin.wear.watch.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @After
    public void tearDown() {
        // Logger's state is static, so it is deactivated after every test to keep one test's lines
        // out of the next.
        Logger.deactivateStack();
    }

    @Test
    public void keepsLinesWithTheirLevelOnlyWhileActivated() {
        Logger.d("T", "before");
        assertNull(Logger.logStack);

        Logger.activateStack(RuntimeEnvironment.getApplication());
        // The stack may already hold lines when it is activated, so indices are counted from its
        // size at that point.
        int start = Logger.logStack.size();
        Logger.d("T", "one");
        Logger.w("T", "two");
        Logger.e("T", "three", new IllegalStateException("boom"));
        assertEquals(start + 3, Logger.logStack.size());
        assertTrue(Logger.logStack.get(start).startsWith("D") && Logger.logStack.get(start).contains("one"));
        assertTrue(Logger.logStack.get(start + 1).startsWith("W"));
        assertTrue(Logger.logStack.get(start + 2).startsWith("E") && Logger.logStack.get(start + 2).contains("boom"));

        Logger.deactivateStack();
        Logger.d("T", "after");
        assertNull(Logger.logStack);
    }

    @Test
    public void dropsTheOldestLinesPastTheLimit() {
        Logger.activateStack(RuntimeEnvironment.getApplication());
        for (int i = 0; i < Logger.STACK_SIZE + 5; i++) {
            Logger.d("T", "line" + i);
        }
        assertEquals(Logger.STACK_SIZE, Logger.logStack.size());
        assertTrue(Logger.logStack.get(0).endsWith("line5"));
        assertTrue(Logger.logStack.get(Logger.STACK_SIZE - 1).endsWith("line" + (Logger.STACK_SIZE + 4)));
    }
}
