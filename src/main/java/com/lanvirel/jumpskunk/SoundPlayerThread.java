/*
 * Plays queued sounds on a thread of its own. Callers put Slot objects on soundQueue while run
 * blocks on take, and each slot is played through the SoundPool with slot.value as both left and
 * right volume, priority 5, no loop and slot.scale as the rate. A slot with enabled set, or an
 * interrupt during take, ends the thread.
 */
package com.lanvirel.jumpskunk;

import android.media.SoundPool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SoundPlayerThread extends Thread {

    public BlockingQueue<Slot> soundQueue = new LinkedBlockingQueue<>();

    public boolean finished = false;


    private SoundPool soundPool;

    private static Slot lastSound;

    public SoundPlayerThread(SoundPool soundPool) {
        this.soundPool = soundPool;
    }


    @Override
    public void run() {
        try {
            while (!finished) {
                Slot slot = soundQueue.take();

                lastSound = slot;
                // A slot with this flag set ends the playback thread
                if (slot.enabled) {
                    finished = true;
                    return;
                }
                soundPool.play(slot.id, slot.value, slot.value, 5, 0, slot.scale);
            }
        } catch (InterruptedException e) {
            // Interrupted while waiting: stop playing
        }
    }
}
