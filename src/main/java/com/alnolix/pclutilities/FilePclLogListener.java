package com.alnolix.pclutilities;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Log listener which writes one line per log event into a file of the log folder.
 */
class FilePclLogListener extends PclLog.Listener {

    private static final String TAG = "PCLLogManager";

    /**
     * The log file's name inside the log folder.
     */
    static final String FILE_NAME = "pcl.log";

    /**
     * The log file's path, or null while no folder is set.
     */
    final AtomicReference<String> mPath = new AtomicReference<String>(null);

    private Writer mWriter = null;

    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    /**
     * @param folder log folder, or null
     */
    void setPath(String folder) {
        close();
        mPath.set((folder == null) ? null : new File(folder, FILE_NAME).getPath());
    }

    @Override
    void load() throws InterruptedException {
        if ((mWriter == null) && (mPath.get() != null)) {
            try {
                mWriter = new FileWriter(mPath.get(), true);
            } catch (IOException e) {
                android.util.Log.w(TAG, android.util.Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public void onLogEvent(PclLog.Log event) throws InterruptedException {
        if (mWriter != null) {
            try {
                mWriter.write(mDateFormat.format(event.getTimeStamp()) + " " + event.getLevel() + " "
                        + event.getTag() + ": " + event.getMessage() + "\n");
                mWriter.flush();
            } catch (IOException e) {
                android.util.Log.w(TAG, android.util.Log.getStackTraceString(e));
            }
        }
    }

    @Override
    void remove() {
        close();
    }

    private void close() {
        if (mWriter != null) {
            try {
                mWriter.close();
            } catch (IOException e) {
                android.util.Log.w(TAG, android.util.Log.getStackTraceString(e));
            }
            mWriter = null;
        }
    }
}
