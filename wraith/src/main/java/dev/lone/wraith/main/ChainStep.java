/*
 * Pairs a delay in milliseconds with a condition; check and call both run the condition and cast
 * its result to Boolean, so a condition returning another type throws ClassCastException.
 */
package dev.lone.wraith.main;

import java.util.concurrent.Callable;

public class ChainStep implements Callable
{
    final long delay;
    private final Callable condition;

    public ChainStep(long delay, Callable condition)
    {
        this.delay = delay;
        this.condition = condition;
    }

    public Boolean check() throws Exception
    {
        return (Boolean) condition.call();
    }

    @Override
    public Object call() throws Exception
    {
        return check();
    }
}
