/*
 * One shared Extras with nothing put in it, so every get returns null.
 */
package app.viewmodel;

public final class EmptyExtras extends Extras {
    public static final EmptyExtras INSTANCE = new EmptyExtras();
}
