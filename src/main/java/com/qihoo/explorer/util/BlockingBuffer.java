package com.qihoo.explorer.util;

import java.util.LinkedList;
import java.util.List;

public final class BlockingBuffer {
    /** The buffer size */
    private int capacity = 10;
    /** The list of items in the buffer */
    private List<Object> items = new LinkedList<Object>();

    public BlockingBuffer(final int capacity) {
        this.capacity = capacity;
    }

    /**
     * Gets the size of the buffer
     * @return the size of the buffer
     */
    private synchronized int size() {
        return items.size();
    }

    /**
     * Takes an item out of the buffer
     * @return the item taken
     * @throws InterruptedException
     */
    public final synchronized Object take() throws InterruptedException {
        // A while loop, not an if, because a woken consumer must recheck after notifyAll and
        // spurious wakeups.
        while (items.size() == 0) {
            wait();
        }
        // Producers wait only while the buffer is full, so only taking from a full buffer needs to
        // wake them.
        if (items.size() == capacity) {
            notifyAll();
        }
        return items.remove(0);
    }

    /**
     * Adds an item into the buffer
     * @param item the item to add
     * @return the item added
     * @throws InterruptedException
     */
    public final synchronized Object put(final Object item)
            throws InterruptedException {
        while (items.size() == capacity) {
            wait(); // wait for an item to be removed
        }
        // Consumers wait only while the buffer is empty, so only the first item added wakes them.
        // The lock is held, so they resume after add.
        if (items.size() == 0) {
            notifyAll(); // notify waiting consumers there is something to consume
        }
        items.add(item);
        return items.get(items.size() - 1);
    }
}
