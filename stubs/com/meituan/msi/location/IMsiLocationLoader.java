// Stand-in for the API bridge's location loader type, which a host's MsiLocationLoaderCreator makes (the location SDK is not here).
package com.meituan.msi.location;

public interface IMsiLocationLoader {
}
