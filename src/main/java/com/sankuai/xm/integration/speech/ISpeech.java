// The IM SDK integration point where the host app plugs in its speech recognition.
package com.sankuai.xm.integration.speech;

public interface ISpeech {
}
