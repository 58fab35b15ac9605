/*
 * Moves byte buffers from a blocking queue into a SendBufferInterface until it is cancelled or
 * handed an empty buffer. It counts the shared latch down once at start, so the thread that
 * launched it can wait until it is running.
 */
package com.alnolix.pclservice;

import com.alnolix.pclutilities.PclLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class IpQueueThread extends ComThread
{
    public interface SendBufferInterface
    {
        void write(byte[] buffer) throws InterruptedException;
    }

    private BlockingQueue<byte[]> mIpQueue;
    private SendBufferInterface mSendBufferInterface;
    private CountDownLatch mLatch;

    public IpQueueThread(BlockingQueue<byte[]> ipQueue, SendBufferInterface sendBufferInterface, CountDownLatch latch)
    {
        mIpQueue = ipQueue;
        mSendBufferInterface = sendBufferInterface;
        mLatch = latch;
    }

    @Override
    public void run() {
        PclLog.d(TAG, "IpQueueThread %d: Started", getId());
        mLatch.countDown();

        try
        {
            byte[] buffer;
            PclLog.d(TAG, "IpQueueThread %d:  wait", getId());
            while(!checkInterruption(new InterruptedException()))
            {
                // The 100 ms timeout lets the loop recheck the stop flag even when no data
                // arrives.
                buffer = mIpQueue.poll(100, TimeUnit.MILLISECONDS);
                if(buffer != null)
                {
                    if(buffer.length == 0)
                    {
                        //An empty buffer ends the thread.
                        break;
                    }
                    if(mSendBufferInterface != null)
                    {
                        // May block in the sink; an InterruptedException from it ends the thread
                        // through the catch below.
                        mSendBufferInterface.write(buffer);
                    }
                }
            }
        }
        catch(InterruptedException e)
        {
            PclLog.d(TAG, "IpQueueThread %d:  Interrupted", getId());
        }
        PclLog.d(TAG, "IpQueueThread %d:  Ended", getId());
    }

    @Override
    protected void cancel() {
        super.cancel();
        // Interrupting wakes a blocked poll or write, so the run loop exits without waiting out
        // the timeout.
        interrupt();
    }
}
