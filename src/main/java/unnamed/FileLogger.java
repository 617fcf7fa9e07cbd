/*
 * Static logging facade. Each message is prefixed with the thread name and a target, dropped if
 * its priority is below logLevel, printed to the Android log, and queued as a LogEntry to a
 * background LogFileWriter thread. Separate writers serve the main, upgrade, x, stats and optional
 * CSV debug files. startFileLogging must run before anything reaches a file, and stopFileLogging
 * or resetLogging wind the writers down. A logLevel of 1000 silences every path, including the
 * upgrade, stats and CSV writes that otherwise ignore the level. Temporary builders come from one
 * shared pool.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Debug;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class FileLogger {

	/**
	 * Used both as the target for this class's own messages and as the Android log tag for every
	 * console line, so setTag changes the tag for all output.
	 */
	private static String TAG = FileLogger.class.getSimpleName();
	
	/**
	 * Each writer stays null unless startFileLogging received its path. Once created, each one
	 * runs on its own thread.
	 */
	private static LogFileWriter mainWriter;
    private static LogFileWriter upgradeWriter;
    private static LogFileWriter xWriter;
    private static LogFileWriter statsWriter;
    private static LogFileWriter debugWriter;

	/**
	 * Volatile because logging threads read these flags without a lock, while start and stop are
	 * synchronized.
	 */
	private static volatile boolean fileLoggingEnabled = false;
	private static volatile boolean consoleEnabled = true;

	/**
	 * Becomes true only in startCsvDebugWriter, and it gates writeDebugCsv.
	 */
	private static volatile boolean csvDebugEnabled = false;
    private static String csvDebugPath = null;
    private static boolean debugFileConfigured = false;
    private static String debugLogPath = null;

    // a level of 1000 turns logging off
    private static volatile int logLevel = Log.INFO;

	/**
	 * Keeps at most 100 builders for reuse. Builders beyond that are left for the garbage
	 * collector.
	 */
	private static final StringBuilderPool builderPool = new StringBuilderPool(100);

	public static void setTag(String tag){
		TAG = tag;
	}

	/**
	 * Calling this again is harmless: once file logging is on, the only thing a later call can
	 * still do is start the CSV writer.
	 */
	public static synchronized void startFileLogging(final String mainPath, final String xPath, 
			final String upgradePath, final String statsPath) {
        // Runs before the fileLoggingEnabled check, so the CSV writer can start on a later call
        // even when the other writers already run.
        if (!csvDebugEnabled && debugFileConfigured && debugLogPath != null && !debugLogPath.isEmpty()) {
            startCsvDebugWriter();
        }
        if(fileLoggingEnabled){
        	debug(TAG, "Already started file logging, doing nothing");
        	return;
        }

        if(mainPath != null){
            mainWriter = new LogFileWriter(mainPath);
            Thread t = new Thread(mainWriter);
            t.setName("MaaS360LogFileWriter");
            t.start();
        }

        if(upgradePath != null){
            upgradeWriter = new LogFileWriter(upgradePath);
            Thread t = new Thread(upgradeWriter);
            t.setName("MaaS360LogFileWriter-Upgrade");
            t.start();
        }

        if(xPath != null){
            xWriter = new LogFileWriter(xPath);
            Thread t = new Thread(xWriter);
            t.setName("MaaS360LogFileWriter-X");
            t.start();
        }

        if(statsPath != null){
            statsWriter = new LogFileWriter(statsPath);
            Thread t = new Thread(statsWriter);
            t.setName("MaaS360LogFileWriter-Stats");
            t.start();
        }

        // Set last, so log() and writeUpgradeLog only see the flag once the writers exist.
        fileLoggingEnabled = true;
	}

    /**
     * Sets the flag before writeDebugCsv, because writeDebugCsv drops its input while
     * csvDebugEnabled is false, and the first line would be lost.
     */
    private static void startCsvDebugWriter() {
        debugWriter = new LogFileWriter(debugLogPath);
        Thread t = new Thread(debugWriter);
        t.setName("MaaS360CSVDebugFileWriter");
        t.start();
        csvDebugEnabled = true;
        writeDebugCsv(csvDebugPath);
    }

	/**
	 * Only flags each writer to stop. The fields keep their writer objects, so deleteAllLogFiles
	 * can still reach them later.
	 */
	public static synchronized void stopFileLogging() {
        if (csvDebugEnabled) {
            debugWriter.stop();
            csvDebugEnabled = false;
        }
        // The CSV writer has already been stopped above, even when the rest of file logging was
        // already off.
        if(!fileLoggingEnabled){
        	error(TAG, "Already stopped file logging, doing nothing");
        	return;
        }
        if (mainWriter != null) mainWriter.stop();
        if (xWriter != null) xWriter.stop();
        if (upgradeWriter != null) upgradeWriter.stop();
        if (statsWriter != null) statsWriter.stop();

        fileLoggingEnabled = false;
	}

	public static int getLogLevel(){
		return logLevel;
	}

	public static void setLogLevel(int logLevel){
		FileLogger.logLevel = logLevel;
	}

	public static void setBackendLogLevel(int level) {
		AgentState.setLogLevel(level);
	}
	
	public static void setConsoleEnabled(boolean value){
		FileLogger.consoleEnabled = value;
	}

    /**
     * True for DEBUG and VERBOSE, whose priority values are lower than DEBUG's or equal to it.
     */
    public static boolean isDebugEnabled() {
        return logLevel <= Log.DEBUG;
    }

    /**
     * Keeps a message only when its priority is at least logLevel. For example, with logLevel
     * INFO, debug() calls are dropped and warn() calls pass.
     */
    private static void log(int priority, String target, Throwable tr, String... messages) {
        if (priority >= logLevel) {
        	// use a pool of StringBuilder to avoid continually creating 
        	// new StringBuilder
        	StringBuilder mainBuilder = builderPool.obtain();
	        mainBuilder.append(Thread.currentThread().getName()).append(" | ")
	        .append(target).append(" | ");
	        
	        // messages is null when the Throwable-only overloads pass (String[]) null.
	        if (messages != null) {
	            for(String message : messages) {
	            	mainBuilder.append(message);
	            }
	        }
	        
	        if(tr != null) {
	            mainBuilder.append("\r\n").append(tr).append("\r\n");
	            appendThrowable(tr, mainBuilder);
	        }
	        
	        // The string is taken before recycle, because recycle clears the builder.
	        String finalMessage = mainBuilder.toString();
	        builderPool.recycle(mainBuilder);
	        
	        if(consoleEnabled) {
	            Log.println(priority, TAG, finalMessage);
	        }

	        // Only the main file gets these lines. Each line gets its level letter in front, for
	        // example "W | main | Tag | text".
	        if (fileLoggingEnabled && mainWriter != null) {
	        	StringBuilder writeBuilder = builderPool.obtain();
	        	writeBuilder.append(levelChar(priority)).append(" | ").append(finalMessage);
	            mainWriter.enqueue(LogEntry.create(writeBuilder.toString()));
	            builderPool.recycle(writeBuilder);
	        }
        }
    }

    /**
     * DEBUG, any unknown value and the off level 1000 all map to 'D'.
     */
    private static char levelChar(int priority) {
        char level;
        switch (priority) {
        case Log.ASSERT: level = 'A';
            break;
        case Log.ERROR: level = 'E';
            break;
        case Log.WARN: level = 'W';
            break;
        case Log.INFO: level = 'I';
            break;
        case Log.VERBOSE: level = 'V';
            break;
        default: level = 'D';
        }
        return level;
    }

    public static void verbose(String target, String... messages) { log(Log.VERBOSE, target, null, messages); }

    public static void info(String target, String... messages) { log(Log.INFO, target, null, messages); }

    /**
     * The cast selects the varargs parameter as a null array rather than an array holding one null
     * element.
     */
    public static void debug(String target, Throwable tr){ log(Log.DEBUG, target, tr, (String[]) null);}

    public static void info(String target, Throwable tr, String... messages) {
        log(Log.INFO, target, tr, messages);
    }

    public static void debug(String target, String... messages) {
        log(Log.DEBUG, target, null, messages);
    }

    public static void debug(String target, Throwable tr, String... messages) {
        log(Log.DEBUG, target, tr, messages);
    }

    public static void error(String target, String... messages) {
        log(Log.ERROR, target, null, messages);
    }

    public static void error(String target, Throwable tr){ log(Log.ERROR, target, tr, (String[]) null);}

    @Deprecated
    public static void error(String target, String message, Throwable tr) { log(Log.ERROR, target, tr, message); }

    public static void error(String target, Throwable tr, String... messages) {
        log(Log.ERROR, target, tr, messages);
    }

    public static void warn(String target, String... messages) {
        log(Log.WARN, target, null, messages);
    }

    public static void warn(String target, Throwable tr, String... messages) {
        log(Log.WARN, target, tr, messages);
    }

    /**
     * Writes only to the upgrade file and never to the console. The level filter is skipped,
     * except that 1000 turns this off.
     */
    public static void logMessage(String tag, String error) {
        if (logLevel == 1000) { //this one ignores the log level
            return;
        }

        StringBuilder mainBuilder = builderPool.obtain();
        mainBuilder.append(Thread.currentThread().getName()).append(" | ")
                .append(tag).append(" | ").append(error);
        writeUpgradeLog(mainBuilder.toString());
        builderPool.recycle(mainBuilder);
    }

    public static void logMessageWithCause(String tag, String error, Throwable cause) {
        if (logLevel == 1000) { //this one ignores the log level
            return;
        }
    	
        StringBuilder mainBuilder = builderPool.obtain();
        mainBuilder.append(Thread.currentThread().getName()).append(" | ")
                .append(tag).append(" | ").append(error);
        appendThrowable(cause, mainBuilder);
        writeUpgradeLog(mainBuilder.toString());
        builderPool.recycle(mainBuilder);
    }

    /**
     * Writes "Caused by: " with the message, then one "at" line per frame, then recurses into each
     * cause until getCause() returns null. Nested causes therefore begin with "Caused by: Caused
     * by: ".
     */
    private static void appendThrowable(Throwable tr, StringBuilder mainBuilder) {
        mainBuilder.append(System.getProperty("line.separator"));
        mainBuilder.append("Caused by: ").append(tr.getMessage());
        StackTraceElement[] elements = tr.getStackTrace();
        for(int i = 0; i < elements.length; i++) {
            mainBuilder.append(System.getProperty("line.separator"));
            mainBuilder.append("at ");
            mainBuilder.append(elements[i].toString());
        }
        Throwable cause = tr.getCause();
        if(cause != null) {
            mainBuilder.append(System.getProperty("line.separator"));
            mainBuilder.append("Caused by: ");
            appendThrowable(cause, mainBuilder);
        }
    }

    /**
     * Returns "" while logging is off. The text starts with a line separator and has no toString()
     * header line.
     */
    public static String getStackTraceString(Throwable t) {
        if(logLevel == 1000) { //this one ignores the log level
            return "";
        }

        StringBuilder mainBuilder = builderPool.obtain();
        appendThrowable(t, mainBuilder);

        String finalMessage = mainBuilder.toString();
        builderPool.recycle(mainBuilder);
        return finalMessage;
    }

	/**
	 * Builds one tab-separated stats line and queues it to the stats file. The line holds
	 * available memory, threshold, heap limit, total memory, per-process PSS, the CPU ratio,
	 * received and sent traffic, and a network code. The call blocks for about 360 ms while the
	 * CPU is sampled.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void logAppStats(Context context){
		if(logLevel == 1000){//ignore log level 
			return;
		}
		
        if(statsWriter == null){
            FileLogger.error(TAG, "Stats log file writer not initialized");
            return;
        }

        FileLogger.debug(TAG, "Logging app stats");

        StringBuilder builder = builderPool.obtain();

        ActivityManager.MemoryInfo minfo = new ActivityManager.MemoryInfo();//System memory info
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(minfo);
        // Byte values are divided by 1024 to give kilobytes.
        builder.append(minfo.availMem/1024).append("\t");
        builder.append(minfo.threshold/1024).append("\t");//kb

        builder.append(Runtime.getRuntime().maxMemory() / 1024).append("\t");//app memory

        // totalMem exists only from JELLY_BEAN onward; older versions log -1.
        builder.append(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN? minfo.totalMem/1024 : -1).append("\t");//Total memory only for JB and later

        Debug.MemoryInfo[] dminfo = am.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
        if(dminfo == null){
            builder.append("?").append("\t");
        } else {
            // Only this process's pid is requested, and multiple results are joined with commas.
            for(int i=0; i<dminfo.length; i++){
                builder.append(dminfo[i].getTotalPss());
                if(i != dminfo.length - 1){
                    builder.append(",");//comma separated for multiple processes
                }
            }
            builder.append("\t");//kb
        }

        builder.append(cpuUsage()).append("\t");

        int uid = context.getApplicationInfo().uid;
        // Traffic is written as received and sent kilobytes, joined by a comma.
        builder.append(TrafficStats.getUidRxBytes(uid)/1024).append(",");
        builder.append(TrafficStats.getUidTxBytes(uid)/1024).append("\t");

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNet = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileNet = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo ethNet = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);

        // Checked in order Wi-Fi, mobile, Ethernet, so with Wi-Fi and mobile both connected the
        // code is 2.
        if(wifiNet != null && wifiNet.isConnected()){
            builder.append(2); // wifi
        }else if(mobileNet != null && mobileNet.isConnected()){
            builder.append(1); // cellular
        }else if(ethNet != null && ethNet.isConnected()){
            builder.append(3); // ethernet
        }else{
            builder.append(0); // none
        }
        // Each insert goes to position 0, so the four calls run in reverse and produce the prefix
        // " (I)] " when logLevel is INFO. The letter comes from the current logLevel, not from a
        // message priority.
        builder.insert(0, "] ");
        builder.insert(0,")");
        builder.insert(0, levelChar(logLevel));
        builder.insert(0, " (");
        builder.append("\r\n");

        statsWriter.enqueue(LogEntry.create(builder.toString()));

        builderPool.recycle(builder);
	}

    /**
     * Reads the first line of /proc/stat twice, 360 ms apart. It returns busy time over total time
     * for that interval as a fraction from 0 to 1, not a percentage.
     */
    private static float cpuUsage(){
        float cpu_percent = -1f;
        float cpu1, cpu2;
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
            // The line is split on single spaces, so indices 2 to 8 hold the counters. Index 5 is
            // treated as idle time and the others as busy time.
            String[] load = reader.readLine().split(" ");
            long idletime1 = Long.parseLong(load[5]);
            long cputime1 = Long.parseLong(load[2]) + Long.parseLong(load[3]) + Long.parseLong(load[4])
                    + Long.parseLong(load[6]) + Long.parseLong(load[7]) + Long.parseLong(load[8]);

            try {
                Thread.sleep(360);
            } catch (Exception e) {
                //ignore
            }

            reader.seek(0);
            String[] load2 = reader.readLine().split(" ");
            reader.close();
            long idletime2 = Long.parseLong(load2[5]);
            long cputime2 = Long.parseLong(load2[2]) + Long.parseLong(load2[3]) + Long.parseLong(load2[4])
                    + Long.parseLong(load2[6]) + Long.parseLong(load2[7]);
            long totalcpu2 = cputime2 + Long.parseLong(load2[8]);

            // For example, if busy time grew by 90 and idle time by 270, the result is 90 / 360 =
            // 0.25.
            cpu1 = totalcpu2 - cputime1;
            cpu2 = (totalcpu2 + idletime2) - (cputime1 + idletime1);
            cpu_percent = cpu1/cpu2;
        } catch (NumberFormatException nfe) {
            FileLogger.debug(TAG, nfe);
            cpu_percent = -1f;
        } catch (IOException ioe) {
            FileLogger.error(TAG, ioe);
            cpu_percent = 0f;

        }
        return cpu_percent;
    }

    /**
     * While file logging is on, this requires upgradeWriter, so an upgrade path must have been
     * given to startFileLogging.
     */
    public static void writeUpgradeLog(String message) {
        if (logLevel == 1000) { //this one ignores the log level
            return;
        }

        if (fileLoggingEnabled) {
            StringBuilder messageBuilder = builderPool.obtain();
            messageBuilder.append(message);
            messageBuilder.append("\r\n");
            upgradeWriter.enqueue(LogEntry.create(messageBuilder.toString()));
            builderPool.recycle(messageBuilder);
        }
    }

    public static void setDebugLogging(boolean value) {
        if(value){
            setLogLevel(Log.DEBUG);
        }else{
            setLogLevel(Log.INFO);
        }
    }

	/**
	 * Skipped only when the level is exactly DEBUG. VERBOSE still proceeds.
	 */
	public static void cleanupLogFiles() {
        if (logLevel == Log.DEBUG) {
            FileLogger.info(TAG, "log level is set to debug, so skip deleting log files");
            return;
        }

        deleteAllLogFiles();
	}

	/**
	 * Only queues CLOSE_MARKER to each existing writer. Each writer thread then flushes its
	 * backend and keeps running.
	 */
	private static void deleteAllLogFiles() {
        if (mainWriter != null) {
            mainWriter.requestClose();
        }

        if (xWriter != null) {
            xWriter.requestClose();
        }

        if (upgradeWriter != null) {
            upgradeWriter.requestClose();
        }

        if (statsWriter != null) {
            statsWriter.requestClose();
        }

        if (debugWriter != null) {
            debugWriter.requestClose();
        }
	}

    /**
     * Lines are dropped until startCsvDebugWriter has set csvDebugEnabled.
     */
    public static void writeDebugCsv(String message) {
        if (logLevel == 1000) { //this one ignores the log level
            return;
        }

        if (csvDebugEnabled) {
            StringBuilder messageBuilder = builderPool.obtain();
            messageBuilder.append(message);
            messageBuilder.append("\r\n");
            debugWriter.enqueue(LogEntry.create(messageBuilder.toString()));
            builderPool.recycle(messageBuilder);
        }
    }

    /**
     * The level and console are set on every call, but the writers start only when file logging is
     * off.
     */
    public static void startLogging(int logLevel, String mainLogFilePath, String xFilesPath,
                                    String upgradeLogFilePath, String statsFilePath) {
        setLogLevel(logLevel);
        setConsoleEnabled(true);
        if (!fileLoggingEnabled) {
            startFileLogging(mainLogFilePath, xFilesPath,
                    upgradeLogFilePath, statsFilePath);
        }
    }

    // Turn logging off and remove all log files
    public static void resetLogging(final String logsRoot) {
        // The level is set to 1000 first, so the messages from the steps below are suppressed.
        // Because 1000 is not DEBUG, cleanupLogFiles always queues the close markers, and
        // requestClose puts them on the queue without checking the level.
        setLogLevel(1000);
        stopFileLogging();
        cleanupLogFiles();
        deleteRecursively(logsRoot);
        setConsoleEnabled(false);
    }

    /**
     * Deletes everything under logsRoot but not logsRoot itself. Children are removed first so
     * each directory is empty when its own delete runs. A missing path or a non-directory makes
     * listFiles return null, and the method then stops. Failed deletes are ignored.
     */
    private static void deleteRecursively(String logsRoot) {
        File file = new File(logsRoot);
        File[] allContents = file.listFiles();
        if (allContents == null) {
            return;
        }
        for (File fileItem : allContents) {
            if (fileItem.isDirectory()) {
                deleteRecursively(fileItem.getPath());
            }
            fileItem.delete();
        }
    }
}
