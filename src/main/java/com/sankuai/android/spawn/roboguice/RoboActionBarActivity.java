package com.sankuai.android.spawn.roboguice;

import android.support.v7.app.AppCompatActivity;

/**
 * Empty subclass of AppCompatActivity that adds no behaviour of its own.
 */
public class RoboActionBarActivity extends AppCompatActivity
{
}
