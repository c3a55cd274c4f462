/*
 * Immutable pair of two strings, used for a mod's name and version when parsing the FML handshake.
 */
package dev.lone.wraith.main;

public class StringPair
{
    private final String first;
    private final String second;

    public StringPair(String first, String second)
    {
        this.first = first;
        this.second = second;
    }

    public String getFirst()
    {
        return first;
    }

    public String getSecond()
    {
        return second;
    }
}
