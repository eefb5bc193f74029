package app.log;

/**
 * LogLevel - enumeration of log levels
 */
public enum LogLevel
{
	/**
	 * Verbose - show info and debug logs, plus stack traces of logged exceptions.
	 */
	verbose,
	/**
	 * Debug - show info and debug logs, plus stack traces of logged exceptions.
	 */
	debug,
	/**
	 * Info - show info logs but not debug logs.
	 */
	info
}
