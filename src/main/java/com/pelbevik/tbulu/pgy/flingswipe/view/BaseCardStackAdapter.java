/*
 * Empty abstract BaseAdapter subclass that CardStackAdapter extends.
 */
package com.pelbevik.tbulu.pgy.flingswipe.view;

import android.widget.BaseAdapter;

public abstract class BaseCardStackAdapter extends BaseAdapter {
}
