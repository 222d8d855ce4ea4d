// Stand-in for the module-config SDK's extra datum of a module prop (carried as is; nothing reads into it).
package com.dianping.eunomia.model.models;

public class ExtraProp {
}
