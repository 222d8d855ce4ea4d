// Stand-in for the network SDK linker's remote-config (Luban) change callback.
package dianping.com.nvlinker.stub;

import com.google.gson.JsonObject;

public interface ILubanChangeListener {

    void onChange(String key, JsonObject value);
}
