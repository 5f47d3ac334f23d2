/*
 * Stand-in for RecordView (com.devlomi.record_view): OnRecordClickListener, a plain tap on the
 * record button while it is not listening for recording.
 */
package com.devlomi.record_view;

import android.view.View;

public interface OnRecordClickListener {
    void onClick(View v);
}
