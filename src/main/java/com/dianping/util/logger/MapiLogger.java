/*
 * Process-wide logging facade reached through getInstance. Messages go to com.dianping.util.Log
 * and, for errors or when the flag asks, also to Logan. Metrics and exceptions also go to an
 * optional IRaptorReporter, and timing goes through an optional ISpeedMonitorProvider. Until
 * setReporter or setSpeedMonitorProvider is called, the matching calls do nothing.
 */
package com.dianping.util.logger;

import com.dianping.networklog.Logan;
import com.dianping.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class MapiLogger {
	/**
	 * The JVM creates INSTANCE on the first getInstance call, and class initialization makes that
	 * happen once even across threads.
	 */
	private static final class SingletonHolder {
        private static final MapiLogger INSTANCE = new MapiLogger();
    }
    
    private IRaptorReporter reporter;
    private ISpeedMonitorProvider speedMonitorProvider;
    
    private MapiLogger(){
    }
    
	public static MapiLogger getInstance() {
        return SingletonHolder.INSTANCE;
    }

	/**
	 * Prints the trace into an in-memory stream and returns its text; a null exception gives null,
	 * and a failure while printing or closing is only printed.
	 */
	private String stackTraceToString(Exception ex){
		if (null == ex)
			return null;
		
		ByteArrayOutputStream outstr = new ByteArrayOutputStream();
		
		try {
			ex.printStackTrace(new PrintStream(outstr));
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			try {
				outstr.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	
		return outstr.toString();
	}
    
    public void setReporter(IRaptorReporter reporter){
    	this.reporter = reporter;
    }
    
    public void setSpeedMonitorProvider(ISpeedMonitorProvider provider){
    	this.speedMonitorProvider = provider;
    }
    
    public void reportCount(String log, int level, int count){
    	if (null != reporter){
    		reporter.reportCount(log, level, count);
    	}
    }

    public void reportValue(String key, float value, Map<String, String> tags) {
        if (this.reporter != null)
            reporter.reportValue(key, value, tags);
    }

    public void logError(String title, String message, Exception ex){
    	StringBuilder sb = new StringBuilder();
    	// The trace is appended right after the message with no separator; with no exception
    	// StringBuilder appends the text null, e.g. title t and message m give "t, \nmnull".
    	sb.append(title)
    	  .append(", \n")
		  .append(message)
		  .append(stackTraceToString(ex));

        com.dianping.util.Log.error(sb.toString());
    	Logan.w(sb.toString(), 3);
    	
    	if (null != reporter){
    		// The type sent is always MapiLogger's own class, not the caller's.
    		reporter.reportException(MapiLogger.this.getClass(), title, message, ex);
    	}
    }
  
    public void reportSpeed(String key){
    	if (null != speedMonitorProvider){
    		ISpeedMonitor speedMonitor = speedMonitorProvider.getMonitor(key);
    		if (null != speedMonitor){
    			speedMonitor.report();
    		}
    	}
    }

    /**
     * Writes at info level; shouldSendPandora is unboxed, so it must not be null.
     */
    public void logDebug(String message, Boolean shouldSendPandora){
    	com.dianping.util.Log.info(message);
    	
    	if (shouldSendPandora){
    		Logan.w(message, 3);
    	}
    }
    
    public void recordSpeed(String point, String key){
    	if (null != speedMonitorProvider){
    		ISpeedMonitor speedMonitor = speedMonitorProvider.getMonitor(key);
    		if (null != speedMonitor){
    			 speedMonitor.stop(point);
    		}
    	}
    }
    
    /**
     * Starts the provider's default monitor under the request name mapi.speedmeter and returns it;
     * returns null when there is no provider or no default monitor.
     */
    public ISpeedMonitor startSpeedMonitor(){
    	if (null != speedMonitorProvider){
    		ISpeedMonitor speedMonitor = speedMonitorProvider.getDefaultMonitor();
    		if (null != speedMonitor){
    			speedMonitor.start("mapi.speedmeter");
    			return speedMonitor;
    		}
    	}
    	
    	return null;
    }
    
    /**
     * Writes at warn level; the Logan forwarding rule matches logDebug's.
     */
    public void logInfo(String message, Boolean shouldSendPandora){
    	com.dianping.util.Log.warn(message);
    	
    	if (shouldSendPandora){
    		Logan.w(message, 3);
    	}
    }
}
