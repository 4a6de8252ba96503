// Stand-in for the shrunk array-backed set: the androidx ArraySet holds the elements.
package m;

import androidx.collection.ArraySet;

import java.util.AbstractSet;
import java.util.Iterator;

public class c_2<E> extends AbstractSet<E> {
    private final ArraySet<E> elements;

    public c_2(int capacity) {
        elements = new ArraySet<>(capacity);
    }

    @Override
    public boolean add(E element) {
        return elements.add(element);
    }

    @Override
    public Iterator<E> iterator() {
        return elements.iterator();
    }

    @Override
    public int size() {
        return elements.size();
    }
}
