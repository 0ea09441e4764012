/*
 * Anything that exposes a single value through getValue.
 */
package app.state;

public interface ValueHolder {
    Object getValue();
}
