/*
 * Callbacks through which a press-to-record control reports recording progress, its result and the
 * finger's movement to its owner.
 */
package com.evrinia.yueliao.module_base.funtion.audio.record;

public interface RecordListener {
    void onRecordStart();

    void onRecordSuccess(String audioPath, int audioTime);

    void onRecordCancel();

    void onRecordTimeChange(int time);

    void onUpOrCancel();

    void onUpMove();

    void onCancelUpMove();

    void onRecordVolumeChange(int volume);
}
