/*
 * An empty AppCompatActivity subclass that adds no behaviour of its own.
 */
package com.sankuai.android.spawn.roboguice;

import androidx.appcompat.app.AppCompatActivity;

public class RoboActionBarActivity extends AppCompatActivity
{
}
