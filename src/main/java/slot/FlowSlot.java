/*
 * One-method callback: resume receives the value that the waiting collector gets.
 */
package slot;

// A collector waiting for a value; its owner hands it in through SharedFlowBase.slots
public interface FlowSlot {
    void resume(Object value);
}
