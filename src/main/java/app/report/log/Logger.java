package app.report.log;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sink for log lines; the throwable may be null, the message may not.
 */
public interface Logger {
   void log(int priority, @NotNull String message, @Nullable Throwable throwable);
}
