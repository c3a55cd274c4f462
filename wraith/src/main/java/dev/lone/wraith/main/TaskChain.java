/*
 * Runs a callback once the first of an ordered list of steps reports true, checking them on a
 * separate thread through TaskRunner and sleeping each step's delay after a false check.
 */
package dev.lone.wraith.main;

import java.util.ArrayList;
import java.util.List;

public class TaskChain
{
    private boolean done;
    private final List<ChainStep> steps = new ArrayList<>();

    public void addStep(ChainStep step)
    {
        steps.add(step);
    }

    public void run(Runnable runnable)
    {
        TaskRunner.runNewThread(() ->
        {
            for (ChainStep step : steps)
            {
                // done is never reset, so after one success any later run on the same chain does
                // nothing; an exception is printed and the loop moves on to the next step.
                if (done) return;
                try
                {
                    if (step.check())
                    {
                        runnable.run();
                        done = true;
                        break;
                    }

                    if (step.delay > 0)
                    {
                        Thread.sleep(step.delay);
                    }
                } catch (Exception e)
                {
                    System.out.println("Something bad happened in Chain");
                    e.printStackTrace();
                }
            }
        });
    }
}
