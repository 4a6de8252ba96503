// Stand-in for the shrunk holder of the lock that guards notification action fields.
package w;

public class B_2 {
    public static final Object a = new Object();
}
