/*
 * Base thread with two stop flags that its loops poll: cancel sets mStopping and setIdle sets
 * mIdle. checkIdle throws the given exception when idle and otherwise defers to checkInterruption,
 * which throws when interrupted and else returns mStopping.
 */
package com.alnolix.pclservice;

import com.alnolix.pclutilities.PclLog;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ComThread extends Thread {

    protected static final String TAG = BuildConfig.LibraryTag + "_" + BuildConfig.VERSION_NAME;

    protected AtomicBoolean mStopping = new AtomicBoolean(false);

    protected AtomicBoolean mIdle = new AtomicBoolean(false);

    void cancel() {
        PclLog.d(TAG, "%s %d: Cancelling...", getClass().getSimpleName(), getId());
        mStopping.set(true);
    }

    void setIdle(boolean idle)
    {
        PclLog.d(TAG, "%s %d: idle %b", getClass().getSimpleName(), getId(), idle);
        mIdle.set(idle);
    }

    protected boolean checkInterruption(InterruptedException e) throws InterruptedException {
        // Tests this thread object's flag without clearing it, which is not the caller's own flag
        // when another thread calls in.
        if(isInterrupted())
        {
            throw e;
        }
        return mStopping.get();
    }

    protected boolean checkIdle(InterruptedException e)  throws InterruptedException
    {
        if(mIdle.get())
        {
            throw e;
        }
        return checkInterruption(e);
    }}
