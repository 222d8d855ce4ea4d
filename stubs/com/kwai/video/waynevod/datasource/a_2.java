// Stand-in for the Kwai vod player engine's (wayne vod) fetched data source: the url to play.
package com.kwai.video.waynevod.datasource;

public class a_2 {
    public String url;
}
