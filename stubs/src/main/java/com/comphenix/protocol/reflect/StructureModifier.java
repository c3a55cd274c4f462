// Stand-in for ProtocolLib's com.comphenix.protocol.reflect.StructureModifier: reads and writes the values of
// one type in a packet by index. Here the values are a list: writing past the end grows it, reading an index
// never written gives the type's zero (0, false) or null.
package com.comphenix.protocol.reflect;

import java.util.ArrayList;
import java.util.List;

public class StructureModifier<T>
{
    private final List<T> values = new ArrayList<>();
    private final T unset;

    /** unset: what an index that was never written reads as. */
    public StructureModifier(T unset)
    {
        this.unset = unset;
    }

    public synchronized T read(int index)
    {
        if (index < 0)
            throw new IndexOutOfBoundsException("Index " + index + " is negative");
        T value = index < values.size() ? values.get(index) : null;
        return value == null ? unset : value;
    }

    public synchronized StructureModifier<T> write(int index, T value)
    {
        if (index < 0)
            throw new IndexOutOfBoundsException("Index " + index + " is negative");
        while (values.size() <= index)
            values.add(null);
        values.set(index, value);
        return this;
    }

    /** The values in index order (indexes never written read as in read()). */
    public synchronized List<T> getValues()
    {
        List<T> copy = new ArrayList<>();
        for (int i = 0; i < values.size(); i++)
            copy.add(read(i));
        return copy;
    }

    public synchronized int size()
    {
        return values.size();
    }
}
