/*
 * Unit tests of SnakeGrowth's counters: how many foods tryGrow needs per segment at a given
 * length, and how boost mode charges segments through tick.
 */
package com.dalvozo.worm.module.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvozo.worm.module.game.snake.SnakeConfig;
import com.dalvozo.worm.module.game.snake.SnakeGrowth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SnakeGrowthTest {
    @Test
    public void growthCostsSixFoodsASegmentAndMoreEveryTwoHundredFiftySegments() {
        SnakeGrowth growth = new SnakeGrowth();
        // At length 10 five calls fail and the sixth grows; at length 260 eleven fail and the
        // twelfth grows, so the cost doubles past 250.
        for (int i = 0; i < 5; i++) {
            assertFalse(growth.tryGrow(10));
        }
        assertTrue(growth.tryGrow(10));
        for (int i = 0; i < 11; i++) {
            assertFalse(growth.tryGrow(260));
        }
        assertTrue(growth.tryGrow(260));
    }

    @Test
    public void boostChargesASegmentThenDropsFoodUntilPaidAndStopsAtLengthFive() {
        SnakeGrowth growth = new SnakeGrowth();
        // Length 8 enters mode 2. After startLength ticks, tick returns 1 and the counter holds
        // costFor(7); after startLength more it returns 2. With the counter cleared, ticks at
        // length 5 drop back to mode 1.
        growth.updateMode(8);
        assertEquals(2, growth.mode);
        for (int i = 0; i < SnakeConfig.startLength; i++) {
            assertEquals(0, growth.tick(8));
        }
        assertEquals(1, growth.tick(8));
        assertEquals(growth.costFor(7), growth.counter);
        for (int i = 0; i < SnakeConfig.startLength; i++) {
            growth.tick(8);
        }
        assertEquals(2, growth.tick(8));
        growth.counter = 0;
        for (int i = 0; i <= SnakeConfig.startLength; i++) {
            growth.tick(5);
        }
        assertEquals(1, growth.mode);
    }
}
