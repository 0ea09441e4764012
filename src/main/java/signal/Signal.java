/*
 * Public shared INSTANCE, created when the class loads.
 */
package signal;

// The value that a resumed slot gets: something was emitted
public final class Signal {
    public static final Signal INSTANCE = new Signal();
}
