// Stand-in for the shrunk notification style base class.
package w;

public abstract class r_2 {
}
