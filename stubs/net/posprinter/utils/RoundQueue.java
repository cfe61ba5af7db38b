// Stand-in for the printer maker's SDK, written from the calls in PrinterObject.
package net.posprinter.utils;

import java.util.ArrayDeque;

/**
 * A bounded queue: adding to a full queue drops the oldest element first.
 * add, offer, offerLast all go through addLast.
 */
public class RoundQueue<T> extends ArrayDeque<T> {

    private static final long serialVersionUID = 1L;

    private final int capacity;

    public RoundQueue(int capacity) {
        super(capacity);
        this.capacity = capacity;
    }

    @Override
    public void addLast(T t) {
        while (size() >= capacity)
            pollFirst();
        super.addLast(t);
    }
}
