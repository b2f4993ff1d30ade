package com.zalsarel.android.mo.repository.db.controller;

/**
 * An interface of history trend data point data controlling.
 */
public class HistoryDataPointController {
}
