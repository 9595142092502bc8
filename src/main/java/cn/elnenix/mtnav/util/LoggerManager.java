/*
 * Creates the shared logger named mtnav on the first call and returns the same instance
 * afterwards; synchronization keeps two first calls from adding two console appenders.
 */
package cn.elnenix.mtnav.util;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * 应用日志模块，所有类共用一个log4j日志对象，输出到控制台
 */
public class LoggerManager {
	private static Logger logger;

	public static synchronized Logger getLoggerInstance() {
		if (logger == null) {
			logger = Logger.getLogger("mtnav");
			// Each line prints the date, the level padded to five characters, and the message.
			logger.addAppender(new ConsoleAppender(new PatternLayout("%d %-5p %m%n")));
		}
		return logger;
	}
}
