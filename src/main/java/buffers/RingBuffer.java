package buffers;

import java.util.ArrayDeque;

/** Room for the last few entries; the oldest goes when it is full. */
public final class RingBuffer<T> {

    public final int capacity;
    public final ArrayDeque<T> entries;

    public RingBuffer(int capacity) {
        this.capacity = capacity;
        this.entries = new ArrayDeque<>(capacity);
    }
}
