/*
 * Static logging front end that passes a message to android.util.Log only when the call's level is
 * at least minLevel. Each level has three overloads: message alone under defaultTag, tag and
 * message, or tag, message and Throwable. The level constants have the same values as the
 * android.util.Log priorities from VERBOSE to ERROR. isLoggable applies the same test so a caller
 * can skip building a message.
 */
package com.dianping.util;

/** 
 * 日志工具函数，按级别过滤后输出到android.util.Log 
 */  
public class Log {  
      
    // 级别2-6  
    public final static int VERBOSE    = 2;  
    public final static int DEBUG    = 3;  
    public final static int INFO    = 4;  
    public final static int WARN    = 5;  
    public final static int ERROR    = 6;  
      
    /**
     * 只输出级别>=该值的日志消息
     */
    public static int minLevel = Integer.MAX_VALUE;  

    /**
     * Tag used by the one-argument overloads.
     */
    private static String defaultTag = "dianping";
        
    /**
     * With the default minLevel of Integer.MAX_VALUE no level passes, so nothing is logged until
     * minLevel is lowered; minLevel 4 lets info, warn and error through and drops debug and
     * verbose.
     */
    public static void debug(String msg){
    	if (DEBUG >= minLevel)
        android.util.Log.d(defaultTag, msg);
    }
    
    public static void debug(String tag, String msg){
    	if (DEBUG >= minLevel)
        android.util.Log.d(tag, msg);
    }
    
    public static void debug(String tag, String msg, Throwable tr){
    	if (DEBUG >= minLevel)
        android.util.Log.d(tag, msg, tr);
    }
    
    public static void error(String msg){
    	if (ERROR >= minLevel)
        android.util.Log.e(defaultTag, msg);
    }
    
    public static void error(String tag, String msg){
    	if (ERROR >= minLevel)
        android.util.Log.e(tag, msg);
    }
    
    public static void error(String tag, String msg, Throwable tr){
    	if (ERROR >= minLevel)
        android.util.Log.e(tag, msg, tr);
    }
    
    public static void info(String msg){
    	if (INFO >= minLevel)
        android.util.Log.i(defaultTag, msg);
    }
    
    public static void info(String tag, String msg){
    	if (INFO >= minLevel)
        android.util.Log.i(tag, msg);
    }
    
    public static void info(String tag, String msg, Throwable tr){
    	if (INFO >= minLevel)
        android.util.Log.i(tag, msg, tr);
    }
    
    public static void verbose(String msg){
    	if (VERBOSE >= minLevel)
        android.util.Log.v(defaultTag, msg);
    }
    
    public static void verbose(String tag, String msg){
    	if (VERBOSE >= minLevel)
        android.util.Log.v(tag, msg);
    }
    
    public static void verbose(String tag, String msg, Throwable tr){
    	if (VERBOSE >= minLevel)
        android.util.Log.v(tag, msg, tr);
    }
    
    public static void warn(String msg){
    	if (WARN >= minLevel)
        android.util.Log.w(defaultTag, msg);
    }
    
    public static void warn(String tag, String msg){
    	if (WARN >= minLevel)
        android.util.Log.w(tag, msg);
    }
    
    public static void warn(String tag, String msg, Throwable tr){
    	if (WARN >= minLevel)
        android.util.Log.w(tag, msg, tr);
    }
    
    /**
     * For example, level 5 with minLevel 4 returns true, the same outcome as the check in warn.
     */
    public static boolean isLoggable(int level){
    	return level >= minLevel;
    }
}
