// Stand-in for the video SDK template engine's MediaCodec audio decoder: AudioDecoder.
package com.dianping.video.template.decoder;

public class AudioDecoder {
}
