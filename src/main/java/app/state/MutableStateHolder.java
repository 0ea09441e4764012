/*
 * Holds one current state value that readers get without locking. Writers replace it under the
 * object lock and ignore values equal to the current one. A null value is stored as the NULL
 * marker and turned back into null by getValue.
 */
package app.state;

import java.util.Objects;

import flow.SharedFlowBase;

public final class MutableStateHolder extends SharedFlowBase implements ValueHolder {
    /**
     * Volatile, so getValue sees the latest write without synchronizing.
     */
    private volatile Object _state;
    /**
     * Even while idle, odd while an update loop runs. A concurrent setter adds 2 to keep it odd:
     * the first setter moves 0 to 1, a second makes it 3, the first loop sees 3 instead of 1,
     * retries with 3, and finally stores 4.
     */
    public int sequence;

    public MutableStateHolder(Object initialState) {
        this._state = initialState;
    }

    public final void setValue(Cloneable value) {
        Object newState = value;
        if (value == null) {
            newState = SharedFlowBase.NULL;
        }
        int current;
        synchronized (this) {
            if (Objects.equals(this._state, newState)) {
                return;
            }
            this._state = newState;
            current = this.sequence;
            // An odd sequence means another update is running; it will pick up the new state
            if ((current & 1) != 0) {
                this.sequence = current + 2;
                return;
            }
            current++;
            this.sequence = current;
        }
        while (true) {
            synchronized (this) {
                int latest = this.sequence;
                if (latest == current) {
                    this.sequence = current + 1;
                    return;
                }
                current = latest;
            }
        }
    }

    @Override
    public final Object getValue() {
        Object state = this._state;
        if (state == SharedFlowBase.NULL) {
            return null;
        }
        return state;
    }
}
