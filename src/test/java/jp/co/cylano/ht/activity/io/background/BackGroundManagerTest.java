/*
 * Checks BackGroundManager's gate on the shared network: code 2 is allowed when idle, codes 1 and
 * 2 refuse each other while either holds it, code 3 is refused while 2 holds it, and code 4
 * releases it, with net_work_flag showing "front" after 1 and "idle" after release.
 */
package jp.co.cylano.ht.activity.io.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BackGroundManagerTest {

    @Test
    public void pagesWaitForABackgroundPostAndPostsWaitForPages() {
        BackGroundManager manager = new BackGroundManager();
        assertTrue(manager.isAllowOrChangeNetWork(2));
        assertFalse(manager.isAllowOrChangeNetWork(1));
        assertFalse(manager.isAllowOrChangeNetWork(3));
        // Releases the hold taken by code 2; without this, the following code 1 would be refused.
        manager.isAllowOrChangeNetWork(4);
        assertTrue(manager.isAllowOrChangeNetWork(1));
        assertEquals("front", manager.net_work_flag);
        assertFalse(manager.isAllowOrChangeNetWork(2));
        manager.isAllowOrChangeNetWork(4);
        assertEquals("idle", manager.net_work_flag);
    }
}
