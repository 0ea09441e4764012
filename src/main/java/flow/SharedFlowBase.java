/*
 * Static state shared by flows: the NULL marker and one slot array, which starts empty.
 */
package flow;

import marker.Marker;

import slot.FlowSlot;

public abstract class SharedFlowBase {
    // Stands for a null value
    public static final Marker NULL = new Marker("NULL");
    // The slots of the collectors waiting for a value
    public static FlowSlot[] slots = new FlowSlot[0];
}
