// Stand-in for the shrunk big-text notification style: holds the big text.
package w;

public class p_2 extends r_2 {
    public CharSequence b;
}
