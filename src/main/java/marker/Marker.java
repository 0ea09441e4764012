/*
 * Named sentinel object whose toString wraps the name in angle brackets, so the NULL marker prints
 * as <NULL>.
 */
package marker;

public final class Marker {
    public final String name;

    public Marker(String name) {
        this.name = name;
    }

    @Override
    public final String toString() {
        return "<" + name + ">";
    }
}
