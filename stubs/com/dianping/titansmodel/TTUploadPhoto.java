// Stand-in for the web container's UploadPhoto bridge result.
package com.dianping.titansmodel;

public class TTUploadPhoto extends TTResult {
}
