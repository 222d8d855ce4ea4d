// Stand-in for the web container's CityInfo bridge result.
package com.dianping.titansmodel;

public class TTCityInfo extends TTResult {
}
