/*
 * Wraps another ValueHolder and forwards only getValue to it.
 */
package app.state;

public final class ReadOnlyStateView implements ValueHolder {
    public final ValueHolder source;

    public ReadOnlyStateView(ValueHolder valueHolder) {
        this.source = valueHolder;
    }

    @Override
    public final Object getValue() {
        return this.source.getValue();
    }
}
