/*
 * A bound Android service that plays short sound effects from a SoundPool, keyed by five sound
 * IDs. onCreate is not overridden, so a client must call create() itself: it builds the pool and
 * starts loading each asset. IDs with a null path, or whose asset fails to open, map to null, and
 * play and stop then ignore them. Each Sound remembers its last stream, and play() silences that
 * stream before starting again, so an effect does not overlap itself. setSound replaces the sample
 * for an ID at runtime, for example CHAR_SELECTED, which starts with no path.
 */
package com.dalviria.madcallme;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Binder;
import android.os.IBinder;
import android.util.SparseArray;

import java.io.IOException;

public class SoundManager extends Service {

    public static final int CHAR_SELECTED = 0;
    public static final int CLICK = 1;
    public static final int MONEYS = 2;
    public static final int PANEL_OPEN = 3;
    public static final int VIDEO_RECORD = 4;

    public static class Data {
        public int id;
        public String path;

        public Data(int id, String path) {
            this.id = id;
            this.path = path;
        }
    }

    /**
     * id is the sample ID returned by SoundPool.load. streamId is the stream from the last play, 0
     * before any play.
     */
    private class Sound{
        final int id;
        int streamId;

        Sound(int id){
            this.id = id;
        }

        /**
         * Sets the volume to 0 rather than stopping, so the silenced stream runs until its sample
         * ends.
         */
        public void stop(){
            if(streamId != 0){
                mSoundPool.setVolume(streamId, 0, 0);
            }
        }

        public void play(){
            stop();
            // Left and right volume 1, priority 1, loop 0 (play once), rate 1 (normal speed). play
            // returns 0 on failure, and stop() then skips that stream.
            streamId = mSoundPool.play(id, 1, 1, 1, 0, 1);
        }
    }

    /**
     * Lets in-process clients that bind to the service reach its instance. getService is
     * package-private.
     */
    public class LocalBinder extends Binder {
        SoundManager getService() {
            return SoundManager.this;
        }
    }

    /**
     * The array order need not match the IDs, because newSound keys each entry by data.id.
     */
    private final Data[] mSoundsData = {
            new Data(CHAR_SELECTED, null),
            new Data(CLICK, "Sounds/click.wav"),
            new Data(MONEYS, "Sounds/moneys.wav"),
            new Data(PANEL_OPEN, "Sounds/panel_open.mp3"),
            new Data(VIDEO_RECORD, "Sounds/video_record.wav"),
    };

    private SparseArray<Sound> mSounds;
    private SoundPool mSoundPool;
    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public synchronized void create(){
        // Up to 10 streams at once on the music stream, with srcQuality 0.
        mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        mSounds = new SparseArray<Sound>();
        for(Data data : mSoundsData){
            newSound(data, null);
        }
    }

    public synchronized void destroy() {
        // Frees the pool and every sample in it, so create() must run again before any further
        // playback.
        mSoundPool.release();
    }

    public synchronized void destroy(int soundId) {
        // Unloads the sample for this ID, if one was loaded.
        Sound sound = mSounds.get(soundId);
        if (sound != null) {
            mSoundPool.unload(sound.id);
        }
    }

    private void newSound(Data data, final SoundPool.OnLoadCompleteListener listener){
        try {
            if(data.path != null) {
                AssetFileDescriptor file = getAssets().openFd(data.path);
                // The pool holds one completion listener, and each newSound call replaces it. Only
                // the listener from the latest call is told of any later load; create() passes
                // null, so nothing is forwarded.
                mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        if (listener != null) {
                            listener.onLoadComplete(soundPool, sampleId, status);
                        }
                    }
                });

                // load returns the sample ID at once but loads in the background, so playing
                // before it completes may give no sound.
                Sound sound = new Sound(mSoundPool.load(file, 1));
                // Closed here, once load has returned.
                file.close();
                mSounds.put(data.id, sound);
            }else{
                // A null entry makes play and stop no-ops and isSoundValid false.
                mSounds.put(data.id, null);
            }
        } catch (IOException e) {
            // On IOException, this ID has no sound, as for a null path.
            e.printStackTrace();
            mSounds.put(data.id, null);
        }
    }

    public synchronized void playSound(int soundId) {
        Sound sound = mSounds.get(soundId);
        if (sound != null) {
            sound.play();
        }
    }

    public synchronized void stopSound(int soundId) {
        Sound sound = mSounds.get(soundId);
        if (sound != null) {
            sound.stop();
        }
    }

    public int getSoundId(int sound) {
        Sound s = mSounds.get(sound);
        // Returns 0 when no sound is registered for the ID.
        return (s != null) ? s.id : 0;
    }

    public boolean isSoundValid(int sound){
        boolean result = false;
        Sound s = mSounds.get(sound);
        if(s != null){
           result = true;
        }
        return result;
    }

    /**
     * Unloads any current sample for the ID, then loads fileName in its place. The listener hears
     * when the load completes.
     */
    public void setSound(int soundId, String fileName, SoundPool.OnLoadCompleteListener listener) {
        destroy(soundId);
        newSound(new Data(soundId, fileName), listener);
    }

}
