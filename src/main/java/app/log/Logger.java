package app.log;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Logger - collection of logging functions
 */
public class Logger
{
	static class LogFlags
	{
		final boolean infoEnabled;
		final boolean debugEnabled;
		final boolean errorEnabled;

		public LogFlags(boolean infoEnabled, boolean debugEnabled, boolean errorEnabled)
		{
			this.infoEnabled = infoEnabled;
			this.debugEnabled = debugEnabled;
			this.errorEnabled = errorEnabled;
		}
	}

	private static final LogFlags INFO_FLAGS = new LogFlags(true, false, false);
	private static final LogFlags DEBUG_FLAGS = new LogFlags(true, true, false);
	private static final LogFlags VERBOSE_FLAGS = new LogFlags(true, true, true);

	/**
	 * Public counters that are never reset here; errorCount also rises through logException and
	 * logErrorWithException.
	 */
	public static int errorCount = 0;
	public static int warningCount = 0;
	/**
	 * Decided once at class load: false when os.name is "Mac OS X", and nothing here sets it
	 * again.
	 */
	private static boolean enabled = !System.getProperty("os.name").equals("Mac OS X");
	private static LogFlags currentFlags;
	private static final Map<String, LogFlags> tagFlags;

	static
	{
		// Always null at this point, so the default level is info until setLevel is called.
		if(currentFlags == null)
			currentFlags = INFO_FLAGS;

		tagFlags = new HashMap<>();
	}

	/**
	 * Log information for debugging purpose.  The messages are shown when log level is defined as
	 * either debug or verbose and is not shown when log level is defined as info.
	 * @param tag Simple tag to identify the source.
	 * @param message Message to log.
	 */
	public static void debug(String tag, String message)
	{
		// A tag's own flags take precedence over the current level.
		final LogFlags flags = tagFlags.getOrDefault( tag, currentFlags );

		if(enabled && flags.debugEnabled)
			Log.d(tag, message);
	}

	/**
	 * Log exception.
	 * @param tag Simple text to identify the source.
	 * @param exception Exception to log.
	 */
	public static void logException(String tag, Exception exception)
	{
		if(!enabled)
			return;

		logError(tag, exception.getMessage());

		final LogFlags flags = tagFlags.getOrDefault( tag, currentFlags );

		// Only debug and verbose set these flags. printStackTrace writes to System.err rather than
		// through Log.
		if(flags.debugEnabled || flags.errorEnabled)
		{
			Log.e(tag, "===========");
			exception.printStackTrace();
			Log.e(tag, "===========");
		}
	}

	/**
	 * Log error.
	 * @param tag Simple text to identify the source.
	 * @param message Error message
	 */
	public static void logError(String tag, String message)
	{
		// Unlike the other methods, this does not check enabled, so it counts and writes even when
		// logging is off.
		errorCount++;

		Log.e(tag, String.valueOf(message));
	}

	/**
	 * Log error with exception.
	 * @param tag Simple tag to identify the source.
	 * @param message Error message
	 * @param exception Additional exception to log.
	 */
	public static void logErrorWithException(String tag, String message, Exception exception)
	{
		if(!enabled)
			return;

		logError(tag, message);

		final LogFlags flags = tagFlags.getOrDefault( tag, currentFlags );
		if(flags.debugEnabled || flags.errorEnabled)
		{
			Log.e(tag, "===========");
			exception.printStackTrace();
			Log.e(tag, "===========");
		}
	}

	/**
	 * Log information only if the condition has been met as specified by the parameter.
	 * @param tag Simple tag to identify the source.
	 * @param condition Condition to meet.
	 * @param message Message to show if the condition is met.
	 */
	public static void logInfoIf(String tag, boolean condition, String message)
	{
		final LogFlags flags = tagFlags.getOrDefault( tag, currentFlags );

		if(enabled && flags.infoEnabled && condition)
			Log.i(tag, message);
	}

	/**
	 * Set the current logging level to determine which message to show and which one not.
	 * @param level Level to set.
	 */
	public static void setLevel(LogLevel level)
	{
		// Any other value, including null, selects info.
		currentFlags = level == LogLevel.debug ? DEBUG_FLAGS
				: level == LogLevel.verbose ? VERBOSE_FLAGS : INFO_FLAGS;
	}

	/**
	 * Log warning.
	 * @param tag Simple text to identify the source.
	 * @param message Warning.
	 */
	public static void warning(String tag, String message)
	{
		// Counted before the enabled check, so warnings are counted even when output is off.
		warningCount++;

		if(!enabled)
			return;

		Log.w(tag, message);
	}

	/**
	 * Log information for normal user.
	 * @param tag Simple tag to identify the source.
	 * @param message Message to show.
	 */
	public static void info(String tag, String message)
	{
		logInfoIf(tag, true, message);
	}

}
