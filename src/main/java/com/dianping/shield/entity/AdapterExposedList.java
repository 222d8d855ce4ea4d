package com.dianping.shield.entity;

import android.util.Pair;

import java.util.ArrayList;

/**
 * A piece adapter's rows on screen after a scroll, as (section, position): those all on screen,
 * and those partly on screen.
 */
public class AdapterExposedList {

    public ArrayList<Pair<Integer, Integer>> exposedCells = new ArrayList<>();

    public ArrayList<Pair<Integer, Integer>> partialCells = new ArrayList<>();

    public void add(ExposedDetails details) {
        Pair<Integer, Integer> cell = new Pair<>(details.section, details.position);
        if (details.removed) {
            exposedCells.add(cell);
        } else {
            partialCells.add(cell);
        }
    }
}
