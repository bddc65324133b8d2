/*
 * Uploads error log lines in the background through ReportErrorTask tasks on a bounded thread
 * pool. There are two sources: the shared in-memory pendingLogs list, polled every 5 seconds, and
 * a per-app log file, read every 15 seconds and deleted once its lines are queued. Both timers act
 * only while the device reports a connected network with internet capability. logDir,
 * logLineDelimiter and the pool sizes are static, so every instance shares them, and the file path
 * is set only after the timers are scheduled.
 */
package com.privirix.qcsdk.auth;

import android.text.TextUtils;
import android.util.Log;

import com.privirix.qcsdk.util.ActivityUtil;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LogReporter {

    // 需要上传的日志队列
    public final static List<String> pendingLogs = new CopyOnWriteArrayList<>();
    public static String logDir;
    public String logFileName;
    public static String logLineDelimiter;
    // 定时器
    public Timer logTimer;
    public Timer fileTimer;
    public static int processorThreads;
    public static int corePoolSize;
    public static int maxPoolSize;
    public ThreadPoolExecutor uploadExecutor;

    public static LogReporter instance = null;

    public LogReporter() {
        try{
            logTimer = new Timer();
            fileTimer = new Timer();
            // Thread counts scale with cores: 4 cores give processorThreads 8, corePoolSize min(8,
            // 5) = 5 and maxPoolSize 8. Threads above the core size end after 3 seconds idle.
            processorThreads = 2 * Runtime.getRuntime().availableProcessors();
            corePoolSize = Math.min(processorThreads, 5);
            maxPoolSize = processorThreads;
            // The queue holds 5000 tasks. When both the queue and the pool are full, execute
            // throws RejectedExecutionException, which the timer tasks catch and print.
            uploadExecutor = new ThreadPoolExecutor(corePoolSize, maxPoolSize,
                    3000, TimeUnit.MILLISECONDS,
                    new ArrayBlockingQueue<Runnable>(5000), new ThreadFactory() {
                @Override public Thread newThread(Runnable r) {
                    return new Thread(r, "oss-android-multipart-thread");
                }
            });

            // 上传内存中缓存的日志
            logTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (CallbackDispatcher.isNetworkConnected(ActivityUtil.getAppContext()) &&
                                CallbackDispatcher.hasInternetCapability(ActivityUtil.getAppContext())
                        ) {
                            // Each tick submits one task, for the first entry in pendingLogs,
                            // however many entries are waiting.
                            if (pendingLogs != null && pendingLogs.size() > 0) {
                                Log.d("LogsReportDelegate", "TimerTask dispatchLog");
                                // Tasks are created and submitted under the instance lock, the
                                // same one the file timer uses.
                                synchronized (LogReporter.this) {
                                    final ReportErrorTask task = new ReportErrorTask(LogReporter.this, pendingLogs.get(0));
                                    if (uploadExecutor != null)
                                        uploadExecutor.execute(task);
                                }

                            }
                        }
                        Log.d("LogsReportDelegate", "TimerTask LogCache run");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 5000, 5000);

            // 上传日志文件中的日志，上传后删除文件
            fileTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (CallbackDispatcher.isNetworkConnected(ActivityUtil.getAppContext()) &&
                                CallbackDispatcher.hasInternetCapability(ActivityUtil.getAppContext())
                        ) {
                            String path = logDir + File.separator + logFileName;
                            File file = new File(path);
                            if (file.exists()) {
                                String readStr = CallbackDispatcher.readFileToString(file);
                                if (!TextUtils.isEmpty(readStr)) {
                                    // The file holds entries joined by logLineDelimiter, which
                                    // split takes as a regular expression. Blank or
                                    // whitespace-only pieces are skipped, so each real entry
                                    // becomes one upload task.
                                    String[] lines = readStr.split(logLineDelimiter);
                                    for (String linesString :
                                            lines) {
                                        if (!TextUtils.isEmpty(linesString)
                                                && !TextUtils.isEmpty(linesString.trim())) {
                                            Log.d("LogsReportDelegate", "linesString: " + linesString);
                                            synchronized (LogReporter.this) {
                                                final ReportErrorTask task = new ReportErrorTask(LogReporter.this, linesString);
                                                if (uploadExecutor != null)
                                                    uploadExecutor.execute(task);
                                            }

                                        }
                                    }
                                    // The file is deleted once every line is queued, not once the
                                    // uploads finish. A file that reads as empty is kept.
                                    file.delete();
                                }

                            }
                        }
                        Log.d("LogsReportDelegate", "TimerTask LogFile run");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, 8000, 15000);
            // A logDir already set elsewhere is kept. Otherwise logs live in
            // qc_abroad_sdk_app_logs under the app's files directory.
            if (TextUtils.isEmpty(logDir))
                logDir = ActivityUtil.getAppContext().getFilesDir().getAbsolutePath() + File.separatorChar + "qc_abroad_sdk_app_logs";
            logFileName = ActivityUtil.getAppPackageName();
            // Dots become underscores, so package a.b.c gives the delimiter suffix a_b_c@ and the
            // file name a_b_c_logs.txt.
            logFileName = logFileName.replace('.', '_');
            logLineDelimiter = "@QrMgt8GGYI6T52ZYrR5tGyo7yJ2G0MBjWvy6iAtlAbacKP0SwOUeUWx5djbmwi6YNK" + logFileName + "@";
            logFileName += "_logs.txt";
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
