/*
 * Ring buffer that keeps up to capacity of the most recent emitted values and resumes every
 * waiting slot after each emit. Array lengths are always powers of two, so positions wrap with a
 * mask. headIndex and tailIndex are absolute positions, and the oldest stored item sits at the
 * smaller of the two.
 */
package app.state;

import java.util.Objects;

import signal.Signal;

import slot.FlowSlot;

import flow.SharedFlowBase;

import event.Emittable;

public final class ReplayBuffer extends SharedFlowBase {
    public Object[] buffer;
    public final int capacity;
    public long headIndex;
    public int size;
    public long tailIndex;

    public ReplayBuffer(int capacity, int extra, int flags) {
        this.capacity = capacity;
    }

    public final long getBufferStart() {
        return Math.min(this.tailIndex, this.headIndex);
    }

    /**
     * Copies count items, starting at the buffer start, into a new array, placing each at its
     * absolute position masked by the new length so positions stay valid after growth. A
     * non-positive size, such as an overflowed doubling, throws.
     */
    public final Object[] resize(int count, int newSize, Object[] oldBuffer) {
        if (newSize <= 0) {
            throw new IllegalStateException("Buffer size overflow");
        }
        Object[] newBuffer = new Object[newSize];
        this.buffer = newBuffer;
        if (oldBuffer == null) {
            return newBuffer;
        }
        long bufferStart = getBufferStart();
        for (int offset = 0; offset < count; offset++) {
            long position = offset + bufferStart;
            newBuffer[((int) position) & (newBuffer.length - 1)] = oldBuffer[((int) position) & (oldBuffer.length - 1)];
        }
        return newBuffer;
    }

    public final boolean tryEmit(Object value) {
        int limit;
        FlowSlot[] slots = SharedFlowBase.slots;
        synchronized (this) {
            limit = this.capacity;
            // With capacity 0 nothing is stored, but the slots are still resumed.
            if (limit != 0) {
                Emittable emittable = (Emittable) value;
                int count = this.size;
                Object[] elements = this.buffer;
                if (elements == null) {
                    // The first emit allocates 2 entries, and a full buffer doubles in size: 2, 4,
                    // 8.
                    elements = resize(0, 2, null);
                } else if (count >= elements.length) {
                    elements = resize(count, elements.length * 2, elements);
                }
                elements[((int) (getBufferStart() + count)) & (elements.length - 1)] = emittable;
                int newCount = count + 1;
                this.size = newCount;
                // Drop the oldest entry once the buffer holds more than the capacity
                if (newCount > limit) {
                    Object[] current = this.buffer;
                    Objects.requireNonNull(current);
                    current[((int) getBufferStart()) & (current.length - 1)] = null;
                    this.size--;
                    long bufferStart = getBufferStart() + 1;
                    if (this.headIndex < bufferStart) {
                        this.headIndex = bufferStart;
                    }
                    if (this.tailIndex < bufferStart) {
                        this.tailIndex = bufferStart;
                    }
                }
                // Leaves the tail one past the newest stored item.
                this.tailIndex = getBufferStart() + this.size;
            }
        }
        // The slots array is read before the lock and resumed outside it, so no resume runs while
        // this object is locked.
        for (FlowSlot slot : slots) {
            if (slot != null) {
                slot.resume(Signal.INSTANCE);
            }
        }
        // Always reports success; emitting never suspends or fails here.
        return true;
    }
}
