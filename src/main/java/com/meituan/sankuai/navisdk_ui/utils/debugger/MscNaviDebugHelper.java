/*
 * Builds two groups of debug controls inside a given LinearLayout. One group drives the MSC
 * text-to-speech manager. The other adjusts a mock navigation whose settings are stored in light
 * shared preferences and, when a manager has been registered, a live mock location manager. TTS
 * button work is queued on one shared single-thread executor and its results are posted back to
 * the clicked view, while mock-navigation buttons act directly inside the click callback. Mock
 * settings persist under the keys mock_navi_enabled (default false) and mock_navi_speed (default
 * 90). The live manager is reached only through a weak reference filled by setMockLocationManager.
 */
package com.meituan.sankuai.navisdk_ui.utils.debugger;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;

import com.google.android.flexbox.FlexboxLayout;
import com.meituan.sankuai.navisdk.lightNavi.mock.LightMockLocationManager;
import com.meituan.sankuai.navisdk.msc.tts.MscSynthesisTtsManager;
import com.meituan.sankuai.navisdk.msc.tts.MscTtsMessage;
import com.meituan.sankuai.navisdk.shadow.horn.PresetHornManager;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.JarvisProxy;
import com.meituan.sankuai.navisdk.shadow.util.LogUtils;
import com.meituan.sankuai.navisdk.utils.LightSpUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;

/**
 * 调试快捷按钮：MSC模块测试
 */
@Keep
public class MscNaviDebugHelper {

    private static final String TAG = "MscNaviDebugHelper";

    // 模拟导航管理器引用
    private static WeakReference<LightMockLocationManager> mockLocationManagerRef;

    /**
     * One worker thread is shared by every TTS button, so their tasks run one at a time in click
     * order, and the index arrays captured by those buttons are only changed on this thread.
     */
    static final ExecutorService mPlayExecutor = JarvisProxy.newSingleThreadExecutor("mtnv_msc_tts_test");

    /**
     * 添加MSC TTS及模拟导航相关调试按钮
     */
    public static void addMscTestBtns(LinearLayout container, LayoutInflater inflater) {
        // Each call builds its own helper on the same container, so the TTS group is placed before
        // the mock-navigation group.
        addMscTTSTestBtns(container, inflater);

        addMockNaviTestBtns(container, inflater);
    }

    public static void addMscTTSTestBtns(LinearLayout container, LayoutInflater inflater) {
        AndyItemViewHelper helper = new AndyItemViewHelper(container, inflater);

        // 添加标题
        FlexboxLayout headerContainer = helper.addBtnContainer2("MSC层TTS相关调试", false, true, true, null);
        // The header's title view doubles as the status line that the TTS buttons below rewrite;
        // it shows the not-initialised text until a button replaces it.
        final TextView statusView = AndyItemViewHelper.findItemTitle(headerContainer);
        statusView.setText("MSC层TTS状态: 未初始化");


        // Button 检查 MSC TTS 初始化状态
        helper.addDefaultButton(headerContainer, "检查 MSC TTS 状态", new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Status reads happen on the executor thread; the finished string is handed back
                // with view.post because the TextView has to be changed on the UI thread.
                mPlayExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            boolean isInitialized = MscSynthesisTtsManager.isInitialized();
                            boolean status = MscSynthesisTtsManager.hasEnv();
                            // The text combines three flags: the preset horn config switch,
                            // isInitialized and hasEnv, each printed as yes or no.
                            final String result = "MSC层TTS状态:\n" +
                                    "mtnav_light_navi_tts_enabled: " + (PresetHornManager.getHornConfigPreset().mtnav_light_navi_tts_enabled ? "是" : "否") + "\n" +
                                    "是否已初始化: " + (isInitialized ? "是" : "否") + "\n" +
                                    "当前TTS hasEnv: " + (status ? "是" : "否");

                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    statusView.setText(result);
                                }
                            });
                        } catch (Exception e) {
                            // On failure the exception message is both logged and shown in the
                            // status line, so a broken environment is visible without reading
                            // logs.
                            LogUtils.e(TAG, "检查MSC TTS状态失败: " + e.getMessage());
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    statusView.setText("MSC层TTS状态: 检查失败 - " + e.getMessage());
                                }
                            });
                        }
                    }
                });
            }
        });

        // Button 手动初始化 MSC TTS
        helper.addDefaultButton(headerContainer, "初始化 MSC TTS", new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                mPlayExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // init uses the clicked view's context; the status line reports
                            // initialised only if init returns without throwing.
                            MscSynthesisTtsManager.init(view.getContext());
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    statusView.setText("MSC层TTS状态: 已初始化");
                                }
                            });
                        } catch (Exception e) {
                            LogUtils.e(TAG, "初始化MSC TTS失败: " + e.getMessage());
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    statusView.setText("MSC层TTS状态: 初始化失败 - " + e.getMessage());
                                }
                            });
                        }
                    }
                });
            }
        });

        // Button 测试 MSC TTS 播报
        helper.addDefaultButton(headerContainer, "测试MSC TTS播报", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the check and init buttons, this one never updates the status line; a
                // failed play is only logged.
                mPlayExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String testText = "示例导航MSC层TTS测试播报";
                            // Uses the plain String overload of play, not an MscTtsMessage.
                            MscSynthesisTtsManager.play(testText);
                        } catch (Exception e) {
                            LogUtils.e(TAG, "MSC TTS测试播报失败: " + e.getMessage());
                        }
                    }
                });
            }
        });

        // Button 停止 TTS 播报
        helper.addDefaultButton(headerContainer, "停止MSC TTS播报", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPlayExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Stops playback on the executor thread, so it runs after any play
                            // task queued earlier by the other buttons.
                            MscSynthesisTtsManager.stop();
                        } catch (Exception e) {
                            LogUtils.e(TAG, "停止MSC TTS播报失败: " + e.getMessage());
                        }
                    }
                });
            }
        });

        // Button 释放 MSC TTS 资源
        helper.addDefaultButton(headerContainer, "释放MSC TTS资源", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPlayExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only a successful release changes the status line; a failure leaves
                            // the previous status text in place.
                            MscSynthesisTtsManager.release();
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    statusView.setText("MSC层TTS状态: 已释放资源");
                                }
                            });
                        } catch (Exception e) {
                            LogUtils.e(TAG, "释放MSC TTS资源失败: " + e.getMessage());
                        }
                    }
                });
            }
        });

        // 采样率调节
        final int[] sampleRates = {16000, 24000, 32000, 48000};
        // The index sits in a one-element array so the anonymous listener can change it. It starts
        // at 0, so the label first shows 16000 even though no rate is sent before the first click.
        final int[] sampleRateIndex = {0};
        helper.addDefaultButton(headerContainer, "调整MSC采样率: " + sampleRates[sampleRateIndex[0]], new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPlayExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The index advances before the value is applied: from index 0 the
                            // first click sends 24000, and after 48000 the modulo wraps back to
                            // 16000.
                            sampleRateIndex[0] = (sampleRateIndex[0] + 1) % sampleRates.length;
                            final int next = sampleRates[sampleRateIndex[0]];
                            MscSynthesisTtsManager.setSampleRate(next);
                            // The label shows the value just sent, and it changes only if
                            // setSampleRate did not throw.
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((Button) view).setText("调整MSC采样率: " + next);
                                }
                            });
                        } catch (Exception e) {
                            LogUtils.e(TAG, "调整MSC采样率失败: " + e.getMessage());
                        }
                    }
                });
            }
        });

        // 音量调节
        final int[] volumes = {50, 75, 100};
        // Starts at index 2, so the first click computes (2+1)%3 = 0 and sets volume 50, then 75,
        // then 100 again.
        final int[] volumeIndex = {2}; // 默认100
        helper.addDefaultButton(headerContainer, "调整MSC音量: " + volumes[volumeIndex[0]], new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPlayExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            volumeIndex[0] = (volumeIndex[0] + 1) % volumes.length;
                            final int next = volumes[volumeIndex[0]];
                            MscSynthesisTtsManager.setVolume(next);
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((Button) view).setText("调整MSC音量: " + next);
                                }
                            });
                        } catch (Exception e) {
                            LogUtils.e(TAG, "调整MSC音量失败: " + e.getMessage());
                        }
                    }
                });
            }
        });

        // 发音人切换
        final String[] voices = {"meiduoqi", "meimiqi", "meijiaqi", "xiaoyu"};
        // Starts at index 3, so the first click wraps to index 0 and sends the first name in the
        // array; each later click moves one step and wraps after the fourth.
        final int[] voiceIndex = {3}; // 默认xiaoyu
        helper.addDefaultButton(headerContainer, "切换MSC发音人: " + voices[voiceIndex[0]], new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPlayExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            voiceIndex[0] = (voiceIndex[0] + 1) % voices.length;
                            final String next = voices[voiceIndex[0]];
                            MscSynthesisTtsManager.setVoiceName(next);
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((Button) view).setText("切换MSC发音人: " + next);
                                }
                            });
                        } catch (Exception e) {
                            LogUtils.e(TAG, "切换MSC发音人失败: " + e.getMessage());
                        }
                    }
                });
            }
        });

        // Button 播放 beep 声
        helper.addDefaultButton(headerContainer, "MSC beep", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPlayExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The message carries empty text, a string made from the current time,
                            // 1.0f and a last argument of 1, the same final value the beep-text
                            // buttons pass.
                            MscSynthesisTtsManager.play(new MscTtsMessage("", String.valueOf(System.currentTimeMillis()), 1.0f,1));
                        } catch (Exception e) {
                            LogUtils.e(TAG, "MSC TTS播放beep声音失败: " + e.getMessage());
                        }
                    }
                });
            }
        });
        // Button 播放 beep 声方法
        final String[] beepTexts = {
                "第一次测试播报",
                "第二次测试播报",
                "第三次测试播报",
                "第四次测试播报",
                "第五次测试播报"
        };
        // Unlike the setting buttons, this index is read before playing and advanced afterwards,
        // so the label names the text just queued and the next click plays the following one.
        final int[] beepIndex = {0}; // 默认播报第一条
        helper.addDefaultButton(headerContainer, "MSC beep TTS:\n" + beepTexts[beepIndex[0]], new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPlayExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final String text = beepTexts[beepIndex[0]];
                            MscSynthesisTtsManager.play(new MscTtsMessage(text, String.valueOf(System.currentTimeMillis()), 1.0f,1));
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((Button) view).setText("MSC beep TTS:\n" + text);
                                }
                            });
                            // The index is advanced only after play and the post succeed; if play
                            // throws, the same text is tried again on the next click. After the
                            // fifth text it wraps to the first.
                            beepIndex[0] = (beepIndex[0] + 1) % beepTexts.length;
                        } catch (Exception e) {
                            LogUtils.e(TAG, "MSC TTS播放beep声音失败: " + e.getMessage());
                        }
                    }
                });
            }
        });

        // Button 播放 TTS 声方法
        final String[] ttsTexts = {
                "开始导航测试",
                "路线规划完成",
                "前方路口右转",
                "已到达目的地",
                "导航结束"
        };
        // Separate index from the beep texts, so the two rotating buttons cycle independently.
        final int[] ttsIndex = {0}; // 默认播报第一条
        helper.addDefaultButton(headerContainer, "MSC TTS:\n" + ttsTexts[ttsIndex[0]], new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPlayExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final String text = ttsTexts[ttsIndex[0]];
                            // Same flow as the beep-text button, except that the last constructor
                            // argument is 0 instead of 1.
                            MscSynthesisTtsManager.play(new MscTtsMessage(text, String.valueOf(System.currentTimeMillis()), 1.0f,0));
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((Button) view).setText("MSC TTS:\n" + text);
                                }
                            });
                            ttsIndex[0] = (ttsIndex[0] + 1) % ttsTexts.length;
                        } catch (Exception e) {
                            LogUtils.e(TAG, "MSC TTS播放声音失败: " + e.getMessage());
                        }
                    }
                });
            }
        });

        // 停止TTS按钮
        helper.addDefaultButton(headerContainer, "MSC TTS stop", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPlayExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Calls the same stop as the earlier stop button, queued on the same
                            // executor.
                            MscSynthesisTtsManager.stop();
                        } catch (Exception e) {
                            LogUtils.e(TAG, "MSC TTS stop 失败: " + e.getMessage());
                        }
                    }
                });
            }
        });


        // Button 长文案播报 MSC beep
        String longPoetry =
                "以下是中国文化中最为人熟知的名言，古典哲学与思想\n" +
                        "己所不欲，勿施于人。论语\n" +
                        "孔子关于人际交往的核心理念，强调换位思考。\n" +
                        "天行健，君子以自强不息。周易\n" +
                        "激励人奋发向上，象征中华民族的进取精神。\n" +
                        "天下兴亡，匹夫有责。顾炎武\n" +
                        "倡导个人对国家的责任感，出自日知录。\n" +
                        "先天下之忧而忧，后天下之乐而乐。范仲淹\n" +
                        "体现士大夫的家国情怀，出自岳阳楼记。\n" +
                        "青，取之于蓝而青于蓝；冰，水为之而寒于水。荀子\n" +
                        "比喻后人超越前人，出自劝学。";

        helper.addDefaultButton(headerContainer, "MSC beep 长文案", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPlayExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Sends the whole multi-line text as one message, with 5.0f where the
                            // other messages pass 1.0f.
                            MscSynthesisTtsManager.play(new MscTtsMessage(longPoetry, String.valueOf(System.currentTimeMillis()), 5.0f,1));
                        } catch (Exception e) {
                            LogUtils.e(TAG, "MSC TTS播放beep声音失败: " + e.getMessage());
                        }
                    }
                });
            }
        });
    }


    /**
     * 添加模拟导航测试按钮
     */
    public static void addMockNaviTestBtns(LinearLayout container, LayoutInflater inflater) {
        AndyItemViewHelper helper = new AndyItemViewHelper(container, inflater);

        // 添加标题
        FlexboxLayout headerContainer = helper.addBtnContainer2("模拟导航控制", false, true, true, null);
        // Here too the header title serves as the status line; it is filled immediately below
        // rather than left with placeholder text.
        final TextView statusView = AndyItemViewHelper.findItemTitle(headerContainer);


        // 获取当前模拟导航状态
        final boolean isMockNaviEnabled = LightSpUtils.get("mock_navi_enabled", false);
        int currentSpeed = LightSpUtils.get("mock_navi_speed", 90);

        // 更新状态显示
        updateMockNaviStatusView(statusView, isMockNaviEnabled, currentSpeed);

        // 按钮1：启用/禁用模拟导航 - 可点击，显示当前状态
        helper.addDefaultButton(headerContainer,
                isMockNaviEnabled ? "禁用模拟导航" : "启用模拟导航",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // 切换模拟导航意愿状态
                            boolean newStatus = !LightSpUtils.get("mock_navi_enabled", false);
                            LightSpUtils.set("mock_navi_enabled", newStatus);

                            Button currentButton = (Button) view;
                            // The label names the action the next click will take: disable when
                            // enabled, enable when disabled.
                            currentButton.setText(newStatus ? "禁用模拟导航" : "启用模拟导航");

                            // 更新状态显示
                            int currentSpeed = LightSpUtils.get("mock_navi_speed", 90);
                            updateMockNaviStatusView(statusView, newStatus, currentSpeed);

                            String message = "模拟导航已" + (newStatus ? "启用" : "禁用") + "，重新进入导航后生效";
                            Toast.makeText(AppProxy.getContext(), message, Toast.LENGTH_SHORT).show();

                            LogUtils.i(TAG, "模拟导航状态已更改为: " + (newStatus ? "启用" : "禁用"));
                        } catch (Exception e) {
                            LogUtils.e(TAG, "切换模拟导航状态失败: " + e.getMessage());
                        }
                    }
                });

        // 按钮2：检查模拟导航状态
        helper.addDefaultButton(headerContainer, "检查模拟导航状态",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Re-reads both preferences so the line reflects changes made by any
                            // button, and it also refreshes the live running and paused state.
                            boolean checkStatus = LightSpUtils.get("mock_navi_enabled", false);
                            int checkSpeed = LightSpUtils.get("mock_navi_speed", 90);
                            updateMockNaviStatusView(statusView, checkStatus, checkSpeed);
                        } catch (Exception e) {
                            LogUtils.e(TAG, "检查模拟导航状态失败: " + e.getMessage());
                            statusView.setText("模拟导航状态: 检查失败 - " + e.getMessage());
                        }
                    }
                });

        // 按钮3：调节模拟速度
        helper.addSeekBar(headerContainer, "模拟速度", 1, 200, 1, currentSpeed, new AndyItemViewHelper.SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Intermediate progress goes to SeekBarHelper; the preference and the mock manager
                // are only updated in onProgressCommitted.
                SeekBarHelper.addListener(this, seekBar, progress, fromUser);
            }

            @Override
            public void onProgressCommitted(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic changes are ignored. A user commit stores the speed, then pushes it
                // to a live manager if one is registered; for example, dragging to 150 stores 150
                // and calls setSpeed(150).
                if (!fromUser) return;
                try {
                    LightSpUtils.set("mock_navi_speed", progress);

                    // 实时更新模拟导航速度
                    LightMockLocationManager mockManager = getMockLocationManager();
                    if (mockManager != null) {
                        mockManager.setSpeed(progress);
                    }

                    // 更新状态显示
                    boolean isEnabled = LightSpUtils.get("mock_navi_enabled", false);
                    updateMockNaviStatusView(statusView, isEnabled, progress);

                    LogUtils.i(TAG, "模拟导航速度已调整为: " + progress + " km/h");
                } catch (Exception e) {
                    LogUtils.e(TAG, "调整模拟导航速度失败: " + e.getMessage());
                }
            }
        }).subTitle.setText("拖动滑块或点击+/-按钮调整速度");
        // 添加预设速度按钮
        final int[] speedPresets = {30, 60, 90, 120}; // km/h
        // A stored speed that is not a preset maps to index 2. For example, with 75 stored the
        // button first reads 90 km/h, and the first click moves it to 120.
        final int[] currentSpeedIndex = {getSpeedIndex(currentSpeed, speedPresets)};

        helper.addDefaultButton(headerContainer, "调整模拟速度: " + speedPresets[currentSpeedIndex[0]] + " km/h", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Cycles 30, 60, 90, 120 and wraps back to 30; the seek bar position is not
                    // changed to match.
                    currentSpeedIndex[0] = (currentSpeedIndex[0] + 1) % speedPresets.length;
                    int newSpeed = speedPresets[currentSpeedIndex[0]];

                    LightSpUtils.set("mock_navi_speed", newSpeed);

                    // 实时更新模拟导航速度
                    LightMockLocationManager mockManager = getMockLocationManager();
                    if (mockManager != null) {
                        mockManager.setSpeed(newSpeed);
                    }

                    ((Button) view).setText("调整模拟速度: " + newSpeed + " km/h");

                    // 更新状态显示
                    boolean isEnabled = LightSpUtils.get("mock_navi_enabled", false);
                    updateMockNaviStatusView(statusView, isEnabled, newSpeed);

                    LogUtils.i(TAG, "模拟导航速度已更改为: " + newSpeed + " km/h");
                } catch (Exception e) {
                    LogUtils.e(TAG, "调整模拟导航速度失败: " + e.getMessage());
                }
            }
        });



        // 加减速按钮
        helper.addDefaultButton(headerContainer, "加速 (+10km/h)", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    int currentSpeed = LightSpUtils.get("mock_navi_speed", 90);
                    // Starts from the stored speed, or 90 if none is stored, and adds 10 with no
                    // upper limit; for example, 90 becomes 100.
                    int newSpeed = currentSpeed + 10;

                    LightSpUtils.set("mock_navi_speed", newSpeed);

                    // 实时更新模拟导航速度
                    LightMockLocationManager mockManager = getMockLocationManager();
                    if (mockManager != null) {
                        mockManager.setSpeed(newSpeed);
                    }

                    // 更新状态显示
                    boolean isEnabled = LightSpUtils.get("mock_navi_enabled", false);
                    updateMockNaviStatusView(statusView, isEnabled, newSpeed);

                    LogUtils.i(TAG, "模拟导航速度已增加到: " + newSpeed + " km/h");
                } catch (Exception e) {
                    LogUtils.e(TAG, "加速失败: " + e.getMessage());
                }
            }
        });

        helper.addDefaultButton(headerContainer, "减速 (-10km/h)", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    int currentSpeed = LightSpUtils.get("mock_navi_speed", 90);
                    // Clamped at 10: a stored 15 becomes 10, and 10 stays 10.
                    int newSpeed = Math.max(10, currentSpeed - 10); // 最小速度10km/h

                    LightSpUtils.set("mock_navi_speed", newSpeed);

                    // 实时更新模拟导航速度
                    LightMockLocationManager mockManager = getMockLocationManager();
                    if (mockManager != null) {
                        mockManager.setSpeed(newSpeed);
                    }

                    // 更新状态显示
                    boolean isEnabled = LightSpUtils.get("mock_navi_enabled", false);
                    updateMockNaviStatusView(statusView, isEnabled, newSpeed);

                    LogUtils.i(TAG, "模拟导航速度已减少到: " + newSpeed + " km/h");
                } catch (Exception e) {
                    LogUtils.e(TAG, "减速失败: " + e.getMessage());
                }
            }
        });

        // 控制模拟导航
        final Button[] pauseButtonRef = {null};
        // The button is kept in a one-element array so the stop listener can reset its label; the
        // array is filled from addDefaultButton's return value.
        pauseButtonRef[0] = helper.addDefaultButton(headerContainer, "暂停模拟导航", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    LightMockLocationManager mockManager = getMockLocationManager();
                    // With no registered manager, or after the weakly held one has been collected,
                    // only a toast is shown and nothing else changes.
                    if (mockManager == null) {
                        Toast.makeText(AppProxy.getContext(), "模拟导航未运行", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The branch follows the manager's actual pause state, not the button text, so
                    // the new label matches the state just set even if pausing was changed
                    // elsewhere.
                    if (mockManager.isPause()) {
                        mockManager.resume();
                        ((Button) view).setText("暂停模拟导航");
                        LogUtils.i(TAG, "模拟导航已恢复");
                    } else {
                        mockManager.pause();
                        ((Button) view).setText("恢复模拟导航");
                        LogUtils.i(TAG, "模拟导航已暂停");
                    }

                    // 更新状态显示
                    boolean isEnabled = LightSpUtils.get("mock_navi_enabled", false);
                    int speed = LightSpUtils.get("mock_navi_speed", 90);
                    // The status line is rebuilt from the manager's live flags, so it shows paused
                    // or running right after the toggle.
                    updateMockNaviStatusView(statusView, isEnabled, speed);
                } catch (Exception e) {
                    LogUtils.e(TAG, "暂停/恢复模拟导航失败: " + e.getMessage());
                }
            }
        });

        // 停止模拟导航
        helper.addDefaultButton(headerContainer, "停止模拟导航", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    LightMockLocationManager mockManager = getMockLocationManager();
                    if (mockManager == null) {
                        Toast.makeText(AppProxy.getContext(), "模拟导航未运行", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // After stopping, the pause button returns to its pause label, so its text
                    // matches a manager that is no longer paused.
                    mockManager.stop();

                    pauseButtonRef[0].setText("暂停模拟导航");

                    // 更新状态显示
                    boolean isEnabled = LightSpUtils.get("mock_navi_enabled", false);
                    int speed = LightSpUtils.get("mock_navi_speed", 90);
                    updateMockNaviStatusView(statusView, isEnabled, speed);

                    LogUtils.i(TAG, "模拟导航已停止");
                } catch (Exception e) {
                    LogUtils.e(TAG, "停止模拟导航失败: " + e.getMessage());
                }
            }
        });
    }

    /**
     * 获取模拟导航管理器实例
     */
    private static LightMockLocationManager getMockLocationManager() {
        // Returns null both when no manager was ever set and when the weakly held one has been
        // garbage collected.
        if (mockLocationManagerRef != null) {
            return mockLocationManagerRef.get();
        }
        return null;
    }

    /**
     * 获取速度预设对应的索引
     */
    private static int getSpeedIndex(int speed, int[] speedPresets) {
        // Searches for an exact match only; a speed between presets, such as 100, is not rounded
        // to a neighbour.
        for (int i = 0; i < speedPresets.length; i++) {
            if (speedPresets[i] == speed) {
                return i;
            }
        }
        // Index 2 holds 90 in the preset array passed by the only caller, which matches the
        // default stored speed.
        return 2; // 默认返回90km/h的索引
    }

    /**
     * 设置模拟导航管理器引用
     */
    public static void setMockLocationManager(Object mockManager) {
        // Accepts Object and ignores anything else, including null, so passing null keeps the
        // previous reference rather than clearing it. Holding the manager weakly means this helper
        // never keeps it alive.
        if (mockManager instanceof LightMockLocationManager) {
            mockLocationManagerRef = new WeakReference<>((LightMockLocationManager) mockManager);
            LogUtils.i(TAG, "已设置模拟导航管理器引用");
        }
    }

    /**
     * 更新模拟导航状态显示
     */
    private static void updateMockNaviStatusView(TextView statusView, boolean isEnabled, int speed) {
        // Returns early on a null view, so a failed title lookup does not break the button
        // handlers.
        if (statusView == null) {
            return;
        }

        // 检查实际运行状态
        LightMockLocationManager mockManager = getMockLocationManager();
        boolean isRunning = false;
        boolean isPaused = false;

        // Without a manager both flags stay false, so the line reads not running whatever the
        // stored enabled flag says.
        if (mockManager != null) {
            isRunning = mockManager.isRunning();
            isPaused = mockManager.isPause();
        }

        // Example: enabled, a running and paused manager, and speed 60 give the enabled label, the
        // paused label and a speed of 60km/h; a running manager that is not paused shows the
        // running label instead.
        String status = "轻导航-模拟导航调试:" +
                (isEnabled ? "启用" : "禁用") + " " +
                (isRunning ? (isPaused ? "已暂停" : "运行中") : "未运行") +
                " 速度:" + speed + "km/h";

        statusView.setText(status);
    }
}
