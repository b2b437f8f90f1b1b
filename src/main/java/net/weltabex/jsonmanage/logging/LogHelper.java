/*
 * Static wrappers that pass info, error and fatal text to one Log4j logger named by
 * JSONManage.MODID, so callers need no logger of their own.
 */
package net.weltabex.jsonmanage.logging;

import net.weltabex.jsonmanage.JSONManage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LogHelper
{
    private static final Logger logger = LogManager.getLogger(JSONManage.MODID);

    public static void info(String s)
    {
        logger.info(s);
    }

    public static void error(String s)
    {
        logger.error(s);
    }

    public static void fatal(String s)
    {
        logger.fatal(s);
    }
}
