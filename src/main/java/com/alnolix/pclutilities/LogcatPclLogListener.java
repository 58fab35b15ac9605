/*
 * Writes logs by running a logcat child process that fills the log file, rather than by writing
 * each event. It starts the process on the first event after a path is set and destroys it on
 * remove().
 */
package com.alnolix.pclutilities;

/**
 * Log listener which use logcat feature to dump logs.
 *
 */
class LogcatPclLogListener extends FilePclLogListener {

    /**
     * The logcat dump process.
     */
    private Process mLogcatProcess = null;

    /* (non-Javadoc)
     * @see PclLog.Listener#onLogEvent(PclLog.Log)
     */
    @Override
    public void onLogEvent(PclLog.Log event) {
        // The event itself is unused, and while a process reference is held, later calls do
        // nothing.
        if ((mLogcatProcess == null) && (mPath.get() != null)) {
            try {

                // -f writes to the path, -r 1048576 rotates the file at that many kilobytes and -n
                // 2 keeps two old files; the listed tags log at verbose, all others at error only.
                mLogcatProcess = Runtime.getRuntime().exec(
                        "logcat -f " + mPath.get()
                                + " -n 2 -r 1048576"
                                + " " + "PCLUTIL_2.22.00:V"
                                + " " + "PCLUTIL_2.22.00:V"
                                + " " + "PCLNET_2.22.00:V"
                                + " " + "PCLSERVICE-C_2.22.00:V"
                                + " " + "Cp21xxSerialDriver:V"
                                + " " + "FtdiSerialDriver:V"
                                + " " + "ProlificSerialDriver:V"
                                + " " + "SerialInputOutputManager:V"
                                + " " + "SerialPort:V"
                                + " " + "CdcAcmSerialDriver:V"
                                + " " + "PCL_FILE_SHARING:V"
                                + " " + "PCLUTIL_2.22.00_BitmapConvertor:V"
                                + " " + "PCLTESTAPP:V"
                                + " " + "PCL_FILE_SHARING_SAMPLE:V"
                                + " " + "PCL_AUTO_TEST_APP:V"
                                + " " + "SPICE:V"
                                + " " + "*:E");

            } catch (Exception e) {
                // Any failure to start the process reaches the caller as an unchecked
                // SecurityException that carries only the message.
                throw new SecurityException(
                        e.getMessage());
            }
        }
    }

    /* (non-Javadoc)
     * @see FilePclLogListener#remove()
     */
    @Override
    void remove() {
        super.remove();
        // Clearing the reference lets a later event start a fresh process.
        if (mLogcatProcess != null) {
            mLogcatProcess.destroy();
            mLogcatProcess = null;
        }
    }

}
