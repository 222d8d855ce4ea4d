/*
 * Delays the manager's next task by delayMs milliseconds.
 */
package com.sankuai.meituan.video.persona.task;

import android.os.Handler;
import android.os.Looper;

import com.sankuai.meituan.video.persona.PersonaManager;

/**
 * 任务:延迟开始任务
 */
public class DelayTask extends BaseTask{

    private int delayMs;

    public DelayTask(PersonaManager manager, int delayMs) {
        super(manager);
        this.delayMs = delayMs;
    }

    @Override
    public void execute() {
        if(delayMs > 0){
            // Posting to the main looper means finishTask runs on the main thread; for example,
            // delayMs 2000 finishes about two seconds later, while 0 or a negative value finishes
            // at once on the calling thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishTask();
                }
            }, delayMs);
        }else{
            //立即结束
            finishTask();
        }
    }

}
