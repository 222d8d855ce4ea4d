// Stand-in for the mini-program container's speech message: the text to speak, its id, the speech
// rate and its priority.
package com.meituan.sankuai.navisdk.msc.tts;

public class MscTtsMessage {

    public final String text;
    public final String id;
    public final float speed;
    public final int priority;

    public MscTtsMessage(String text, String id, float speed, int priority) {
        this.text = text;
        this.id = id;
        this.speed = speed;
        this.priority = priority;
    }
}
