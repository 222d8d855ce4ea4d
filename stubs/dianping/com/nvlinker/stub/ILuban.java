// Stand-in for the network SDK linker's remote config (Luban), a config server: the values by key.
package dianping.com.nvlinker.stub;

import com.google.gson.JsonObject;

public interface ILuban {

    JsonObject get(String key);
}
