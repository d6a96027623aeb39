/*
 * Callbacks a recorder uses to report its lifecycle: progress updates, a finished file path, or a
 * cancelled, failed or too-short ending.
 */
package com.evrinia.yueliao.module_base.funtion.audio.record;

public interface RecordStateListener {
    void onRecordStart();

    void onRecordStarting();

    void onRecordFinish(String audioPath);

    void onRecordCancel();

    void onRecordTimeChange(int time);

    void onRecordError();

    void onRecordVolumeChange(int volume);

    void onRecordTooShoot();
}
