/*
 * Inserts into a CircleQueue built with 3 and checks that it holds two elements: the third insert
 * drops the oldest, and getAllElements lists the rest oldest first.
 */
package com.obbefen.door.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class CircleQueueTest {

    @Test
    public void anElementDroppedWhenFullDoesNotComeBack() {
        CircleQueue queue = new CircleQueue(3);
        queue.insert("a");
        queue.insert("b");
        assertEquals(Arrays.asList("a", "b"), queue.getAllElements());
        queue.insert("c");
        assertEquals(Arrays.asList("b", "c"), queue.getAllElements());
    }
}
