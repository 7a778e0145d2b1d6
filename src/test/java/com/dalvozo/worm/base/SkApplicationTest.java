/*
 * Checks that Robolectric's application object is the one SkApplication.getInstance returns, and
 * that the Universal Image Loader singleton is already initialised once the application has
 * started.
 */
package com.dalvozo.worm.base;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SkApplicationTest {
    @Test
    public void applicationStartsWithItsImageLoader() {
        assertSame(RuntimeEnvironment.getApplication(), SkApplication.getInstance());
        assertTrue(ImageLoader.getInstance().isInited());
    }
}
