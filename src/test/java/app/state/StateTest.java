/*
 * Tests two state helpers: MutableStateHolder read through a ReadOnlyStateView, and ReplayBuffer,
 * whose emissions resume the flow slots. The second test swaps the static SharedFlowBase.slots for
 * one slot that records each resume value. It restores an empty array in finally, so later tests
 * find no leftover slot.
 */
package app.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import event.Emittable;
import flow.SharedFlowBase;
import signal.Signal;
import slot.FlowSlot;

public class StateTest {
    @Test
    public void stateHolderKeepsValueAndSkipsEqualOnes() {
        MutableStateHolder holder = new MutableStateHolder(null);
        ReadOnlyStateView view = new ReadOnlyStateView(holder);
        ArrayList<String> value = new ArrayList<>(Arrays.asList("a"));
        holder.setValue(value);
        assertSame(value, view.getValue());
        int sequence = holder.sequence;
        // This list is equal to the stored one but is a different object, so the holder must skip
        // it. The view still returns the first reference, and sequence does not advance.
        holder.setValue(new ArrayList<>(Arrays.asList("a")));
        assertSame(value, view.getValue());
        assertEquals(sequence, holder.sequence);
        holder.setValue(null);
        assertNull(view.getValue());
    }

    @Test
    public void replayBufferKeepsNewestAndResumesSlots() {
        List<Object> resumed = new ArrayList<>();
        SharedFlowBase.slots = new FlowSlot[] {resumed::add};
        try {
            // The first argument caps what is kept: after three emissions, size is 2 and the
            // oldest item is gone.
            ReplayBuffer buffer = new ReplayBuffer(2, 0, 0);
            Emittable first = new Emittable() {};
            Emittable second = new Emittable() {};
            Emittable third = new Emittable() {};
            buffer.tryEmit(first);
            buffer.tryEmit(second);
            buffer.tryEmit(third);
            assertEquals(2, buffer.size);
            assertEquals(4, buffer.buffer.length);
            // With a backing array of length 4, position & 3 wraps like a ring. The start is the
            // oldest kept item (second), and third follows at start + 1.
            int start = (int) buffer.getBufferStart();
            assertSame(second, buffer.buffer[start & 3]);
            assertSame(third, buffer.buffer[(start + 1) & 3]);
            assertFalse(Arrays.asList(buffer.buffer).contains(first));
            // Every emission resumes the single slot with Signal.INSTANCE, so three emissions
            // leave three entries.
            assertEquals(Arrays.asList(Signal.INSTANCE, Signal.INSTANCE, Signal.INSTANCE), resumed);
        } finally {
            SharedFlowBase.slots = new FlowSlot[0];
        }
    }
}
