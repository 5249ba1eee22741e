/*
 * Plays a MIDI tune kept in memory, with bytes loaded once by the owning screen. playLooped and
 * play each stop the tune the owner marks as current, then build and start a new player. Each then
 * marks itself as current on the owner.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MidiPlayer
{

    protected MidiPlayer(BaseScreen baseScreen, String name)
    {
        owner = baseScreen;
        midiData = owner.loadData(name);
    }
    
    public final void playLooped(int loops) {
        try
        {
        	
        	loopCount = loops;
            
            // only one tune plays at a time: halt the one currently playing
            if(owner.currentPlayer != null) owner.currentPlayer.stop();
            
            // A fresh Player is built over the stored bytes on every call. Separate try blocks let
            // a failing setup step be skipped without aborting playback.
            player = Manager.createPlayer(new ByteArrayInputStream(midiData.data, 0, midiData.length), "audio/midi");
            
            try { player.realize(); } catch (Exception e) { }
            
            // The loop count must be set before start. A count of -1 loops forever, while 0 is
            // rejected and the default single pass applies.
            try { player.setLoopCount(loopCount); } catch (Exception e) { }
            try { player.prefetch(); } catch (Exception e) { }
            try { player.setMediaTime(0); } catch (Exception e) { }
            
            player.start();
            
            owner.currentPlayer = this;
        }
        catch (Exception e)
        {
        }
    }

    public final void play()
    {
        try
        {
            if(owner.currentPlayer != null) owner.currentPlayer.stop();
            player = Manager.createPlayer(new ByteArrayInputStream(midiData.data, 0, midiData.length), "audio/midi");
            
            try { player.realize(); } catch (Exception e) { }
            
            // Reuses the count from the last playLooped call, which is 0 before any such call.
            try { player.setLoopCount(loopCount); } catch (Exception e) { }
            try { player.prefetch(); } catch (Exception e) { }
            
            player.start();
            
            owner.currentPlayer = this;
        }
        
        catch (Exception e){}
    }
    
    public final void releasePlayer(){
    	try{
    		player.stop();
    		player.close();
    		player = null;
        } catch(MediaException e) {}
    }
    
    public final void stop() {
    	try{
    		if(player != null) { player.stop(); player.close(); }
    		owner.currentPlayer = null;
    		player = null;
    	} catch(MediaException e) {}
    }

    private Player player;
    private BaseScreen owner;
    DataReader midiData;
    private int loopCount;
}
