package com.gs.rmi;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/* an element of a DelayQueue that becomes due the given seconds after it is made */
public abstract class DelayedObject implements Delayed{

    private final long deadline;

    public DelayedObject(long delay){
        deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(delay);
    }

    @Override
    public long getDelay(TimeUnit unit){
        return unit.convert(deadline - System.nanoTime(), TimeUnit.NANOSECONDS);
    }

    @Override
    public int compareTo(Delayed other){
        return Long.compare(getDelay(TimeUnit.NANOSECONDS), other.getDelay(TimeUnit.NANOSECONDS));
    }
}
