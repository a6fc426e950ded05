/*
 * Static logging facade that passes each level call on to a sink and appends the throwable's stack
 * trace to the message when one is given. getSink creates a file-backed sink on first use and
 * retries its setup on every call until the app context is available. That sink builds a
 * FileTracer whose log files are named after the current process. setLevel remembers the level so
 * that a tracer created later still gets it, but the other switches only reach a tracer that
 * already exists.
 */
package com.tencent.component.utils.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.component.ComponentContext;
import com.tencent.component.debug.TraceLevel;
import com.tencent.component.utils.ProcessUtils;

import java.io.File;

public class Logger {

	public static void verbose(String tag, String message) {
		getSink().verbose(tag, message);
	}

	public static void verbose(String tag, String message, Throwable throwable) {
		// Log.getStackTraceString returns an empty string for a null throwable, so the message
		// then ends with a bare newline.
		getSink().verbose(tag, message + "\n" + stackTraceOf(throwable));
	}

	public static void debug(String tag, String message) {
		getSink().debug(tag, message);
	}

	public static void debug(String tag, String message, Throwable throwable) {
		getSink().debug(tag, message + "\n" + stackTraceOf(throwable));
	}

	public static void info(String tag, String message) {
		getSink().info(tag, message);
	}

	public static void info(String tag, String message, Throwable throwable) {
		getSink().info(tag, message + "\n" + stackTraceOf(throwable));
	}

	public static void warn(String tag, String message) {
		getSink().warn(tag, message);
	}

	public static void warn(String tag, String message, Throwable throwable) {
		getSink().warn(tag, message + "\n" + stackTraceOf(throwable));
	}

	public static void error(String tag, String message) {
		getSink().error(tag, message);
	}
	
	public static void error(String tag, String message, Throwable throwable) {
		getSink().error(tag, message + "\n" + stackTraceOf(throwable));
	}
	
	public static void d(String tag, String message) {
		debug(tag, message);
	}

	public static void i(String tag, String message) {
		info(tag, message);
	}

	public static void e(String tag, String message) {
		error(tag, message);
	}

	public static void e(String tag, String message, Throwable throwable) {
		error(tag, message, throwable);
	}

	public static void setLevel(int level) {
		// The level and flag are stored before they reach the sink, so if the tracer is not built
		// yet, init applies this level once it is.
		Logger.level = level;
		Logger.levelSet = true;
		getSink().setLevel(level);
	}

	public static void setEnabled(boolean enabled) {
		// Only logcat output changes here. File output has its own switch, setFileEnabled.
		getSink().setLogcatEnabled(enabled);
		Logger.enabled = enabled;
	}

	/**
	 * Writes out the lines the file sink still buffers.
	 */
	public static void flush() {
		// Reads fileSink directly instead of going through getSink, so flushing never creates a
		// sink or tracer, and before the first log call it does nothing.
		FileSink fs = fileSink;
		if (fs != null && fs.tracer != null) {
			fs.tracer.flush();
		}
	}

	public static void setFileEnabled(boolean fileEnabled) {
		getSink().setFileEnabled(fileEnabled);
	}

	/**
	 * Synchronized so that concurrent first calls share one FileSink. A sink that is not ready is
	 * initialised again on each call, so lines logged before ComponentContext has a context are
	 * lost, but later calls recover.
	 */
	private static synchronized LogSink getSink() {
		if (sink == null && fileSink == null) {
			fileSink = new FileSink();
		}
		LogSink ret = (sink != null) ? sink : fileSink;
		if (ret instanceof FileSink && !((FileSink)ret).isReady()){
			((FileSink)ret).init();
		}
		return ret;
	}
	
	private static String stackTraceOf(Throwable throwable) {
		return Log.getStackTraceString(throwable);
	}

	public interface LogSink {
		public void verbose(String tag, String message);

		public void debug(String tag, String message);

		public void info(String tag, String message);

		public void warn(String tag, String message);

		public void error(String tag, String message);

		public void setLevel(int level);

		public void setLogcatEnabled(boolean enabled);

		public void setFileEnabled(boolean enabled);
	}

	private static class FileSink implements LogSink {
		private volatile FileTracer tracer;

		private volatile boolean ready = false;

		private boolean isReady() {
			return ready;
		}

		private FileSink() {
			init();
		}

		/**
		 * Without a context the sink stays not ready. An exception during setup is printed and
		 * also leaves ready false, so the next getSink call tries again.
		 */
		private void init(){
			if (ComponentContext.getContext() == null) {
				ready = false;
			}else{
				try {
					File dir = FileTracer.getPluginLogDir();
					if (dir != null) {
						int useSd = LogConfig.getInstance().getUseSd();
						long sdSize = LogConfig.getInstance().getSdSize();
						
						Context ctx = ComponentContext.getContext();
						String process = null;
						
						if (ctx != null) {
							process = ProcessUtils.getProcessName(ctx);
							if (process != null) {
								// For example, process "com.example:Remote" becomes
								// "com.example.remote", which gives the name
								// "file.tracer.com.example.remote" and the suffix
								// ".com.example.remote.log". A missing or empty name becomes
								// "main".
								process = process.toLowerCase().replace(':', '.');
							}
						}
						
						if (TextUtils.isEmpty(process)) {
							process = "main";
						}
						
						String name = "file.tracer." + process;
						String surfix = "." + process + ".log";

						com.tencent.component.trace.FileTraceConfig config = new com.tencent.component.trace.FileTraceConfig(dir,
								useSd, 256 * 1024, 8 * 1024, name, 10000L, 10, surfix, sdSize);
						FileTracer created = new FileTracer(config);
						if (Logger.levelSet) {
							created.setLevel(Logger.level);
						}
						// tracer is assigned before ready is set, so a sink marked ready always
						// has a tracer.
						tracer = created;
						ready = true;
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void verbose(String tag, String message) {
			// tracer stays null until init succeeds, and calls made before then are ignored rather
			// than queued.
			if (tracer != null) {
				tracer.log(TraceLevel.VERBOSE, tag, message, null);
			}
		}

		@Override
		public void debug(String tag, String message) {
			if (tracer != null) {
				tracer.log(TraceLevel.DEBUG, tag, message, null);
			}
		}

		@Override
		public void info(String tag, String message) {
			if (tracer != null) {
				tracer.log(TraceLevel.INFO, tag, message, null);
			}
		}

		@Override
		public void warn(String tag, String message) {
			if (tracer != null) {
				tracer.log(TraceLevel.WARN, tag, message, null);
			}
		}

		@Override
		public void error(String tag, String message) {
			if (tracer != null) {
				tracer.log(TraceLevel.ERROR, tag, message, null);
			}
		}

		@Override
		public void setLevel(int level) {
			if (tracer != null) {
				tracer.setLevel(level);
			}
		}

		@Override
		public void setLogcatEnabled(boolean enabled) {
			if (tracer != null) {
				tracer.setLogcatEnabled(enabled);
			}
		}

		@Override
		public void setFileEnabled(boolean enabled) {
			if (tracer != null) {
				tracer.setFileEnabled(enabled);
			}
		}

	}

	/**
	 * getSink uses this sink when it is non-null and otherwise uses fileSink.
	 */
	private static volatile LogSink sink = Logger.fileSink;
	
	private static FileSink fileSink = null;

	private static volatile boolean enabled = true;

	private static volatile int level = TraceLevel.VERBOSE_AND_BELOW;

	/** Set once setLevel was called; until then the tracer keeps the level from LogConfig. */
	private static volatile boolean levelSet = false;

}
