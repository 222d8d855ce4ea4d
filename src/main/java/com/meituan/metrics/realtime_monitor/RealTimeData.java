/*
 * Keeps a rolling window of samples for one chart series with a running sum, average, last value
 * and minimum and maximum over the kept samples. addSample is the only mutator; it drops the
 * oldest sample and rescans for the minimum or maximum only when the dropped sample was that
 * extreme. getScaleMax gives the chart's vertical range, fixed or derived from the maximum.
 */
package com.meituan.metrics.realtime_monitor;

import java.util.LinkedList;

class RealTimeData {

    private final String label;
    private final double fixedMax;

    String unit;
    LinkedList<Double> values = new LinkedList<>();
    double average;
    double lastValue;
    double maxValue = Double.MIN_VALUE;
    double minValue = Double.MAX_VALUE;
    private double sum;

    RealTimeData(String unit, double fixedMax, String label) {
        this.unit = unit;
        this.fixedMax = fixedMax;
        this.label = label;
    }

    private Double computeMax() {
        Double max = Double.MIN_VALUE;
        for (Double value : values) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    private Double computeMin() {
        Double min = Double.MAX_VALUE;
        // 遍历查找最小值
        for (Double value : values) {
            // 更新最小值
            if (value < min) {
                min = value;
            }
        }
        return min;
    }

    void addSample(Double newVal) {
        values.add(newVal);
        Double out;
        // The oldest sample drops once the list reaches 60 after adding, so at most 59 are kept.
        if (values.size() >= MetricsRealTimeMonitor.MAX_VALUE_LENGTH) {
            out = values.removeFirst();
            sum -= out;
        } else {
            out = null;
        }
        sum += newVal;
        average = sum / (double) values.size();
        lastValue = newVal;
        // 更新最大值、最小值
        if (newVal < minValue) {
            minValue = newVal;
        } else if (out != null && out <= minValue) {
            // 把恰好是最小值的数据移入移出，更新最小值
            minValue = computeMin();
        }
        if (newVal > maxValue) {
            maxValue = newVal;
        } else if (out != null && out >= maxValue) {
            // 把恰好是最大值的数据移入移出，更新最大值
            maxValue = computeMax();
        }
    }

    String getLabel() {
        return label;
    }

    /**
     * A non-positive fixedMax gives max * 4 / 3, so the top guide sits on the maximum: max 300
     * gives 400 and guides at 300, 200 and 100.
     */
    double getScaleMax() {
        return fixedMax > 0 ? fixedMax : maxValue * (MetricsRealTimeMonitor.GUIDES_LINE_COUNT + 1) * 1.0 / MetricsRealTimeMonitor.GUIDES_LINE_COUNT;
    }
}
