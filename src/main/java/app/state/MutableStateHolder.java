package app.state;

import util.SettingsStore;

import marker.Marker;

import flow.SharedFlowBase;

public final class MutableStateHolder extends SharedFlowBase implements ValueHolder {
    private volatile Object _state;
    public int sequence;

    public MutableStateHolder(Object obj) {
        this._state = obj;
    }

    public final void setValue(Cloneable cloneable) {
        Object newState = cloneable;
        if (cloneable == null) {
            newState = SharedFlowBase.NULL;
        }
        int current;
        synchronized (this) {
            if (SettingsStore.areEqual(this._state, newState)) {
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
        Marker marker = SharedFlowBase.NULL;
        Object obj = this._state;
        if (obj == marker) {
            return null;
        }
        return obj;
    }
}
