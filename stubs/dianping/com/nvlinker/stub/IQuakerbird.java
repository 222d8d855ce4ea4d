// Stand-in for the network SDK linker's trace recorder (Quakerbird): the log lines mirrored to it.
package dianping.com.nvlinker.stub;

public interface IQuakerbird {

    void writeLog(String tag, boolean ageOne, long threadId, String level, long id, long timestamp, int logType, String[] fields);
}
