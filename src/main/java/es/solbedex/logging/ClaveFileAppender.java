package es.solbedex.logging;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.FileAppender;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.ErrorCode;
import org.apache.log4j.spi.LoggingEvent;

/**
 * FileAppender that rolls its file by date. When an event comes in a later period of the date
 * pattern than the current file's, the file is renamed to its dated name (file name plus the
 * formatted date) and a fresh one is opened.
 */
public class ClaveFileAppender extends FileAppender {

    private String datePattern = "'.'yyyy-MM-dd";

    /** Dated name the current file gets when it is rolled. */
    private String scheduledFilename;

    /** Time of the current check. */
    private final Date now = new Date();

    private SimpleDateFormat sdf;

    public String getDatePattern() {
        return datePattern;
    }

    public void setDatePattern(String datePattern) {
        this.datePattern = datePattern;
    }

    protected Date getNow() {
        return now;
    }

    protected String getScheduledFilename() {
        return scheduledFilename;
    }

    /**
     * Opens the file, then names it after the period it was last written in, so a file left from
     * an earlier period is rolled by the first event.
     */
    @Override
    public void activateOptions() {
        super.activateOptions();
        if (fileName != null) {
            sdf = new SimpleDateFormat(datePattern);
            scheduledFilename = fileName + sdf.format(new Date(new File(fileName).lastModified()));
        }
    }

    @Override
    protected void subAppend(LoggingEvent event) {
        now.setTime(System.currentTimeMillis());
        try {
            rollOver();
        } catch (IOException e) {
            errorHandler.error("rollOver() failed.", e, ErrorCode.FILE_OPEN_FAILURE);
        }
        super.subAppend(event);
    }

    /**
     * In the same period changes nothing; in a later one renames the file to its dated name and
     * opens a fresh one.
     */
    protected void rollOver() throws IOException {
        String datedFilename = fileName + sdf.format(now);
        if (scheduledFilename.equals(datedFilename)) {
            return;
        }
        closeFile();
        File target = new File(scheduledFilename);
        if (target.exists()) {
            target.delete();
        }
        if (!new File(fileName).renameTo(target)) {
            LogLog.error("Failed to rename [" + fileName + "] to [" + scheduledFilename + "].");
        }
        setFile(fileName, true, bufferedIO, bufferSize);
        scheduledFilename = datedFilename;
    }
}
