/*
 * Stand-in for RecordView (com.devlomi.record_view, a library of this product's maker):
 * OnRecordListener, the steps of one hold-to-record gesture.
 */
package com.devlomi.record_view;

public interface OnRecordListener {
    void onStart();

    void onCancel();

    void onFinish(long recordTime, boolean limitReached);

    void onLessThanSecond();
}
