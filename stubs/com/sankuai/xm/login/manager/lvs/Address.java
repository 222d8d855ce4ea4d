// Stand-in for the IM long connection's LVS server address (the IM server is not reachable here).
package com.sankuai.xm.login.manager.lvs;

public class Address {
}
