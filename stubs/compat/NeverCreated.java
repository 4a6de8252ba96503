// Stand-in for the shrinker's check on a list element of a kind this app never creates (actions,
// persons): any such element is refused.
package compat;

public class NeverCreated {
    public static void refuse(Object value) {
        if (value != null) {
            throw new ClassCastException(value.getClass().getName());
        }
    }
}
