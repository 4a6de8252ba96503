// Stand-in for the shrinker's check on a list element of a kind this app never creates (actions,
// persons): any such element is refused.
package U;

public class d_2 {
    public static void h(Object value) {
        if (value != null) {
            throw new ClassCastException(value.getClass().getName());
        }
    }
}
