package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements Runnable, PlayerListener {
    private SoundRequest pendingRequest;

    // The thread managing the playback
    private volatile Thread playerThread;

    /**
     * Index into players of the preloaded sound now playing, or -1; static, so it is shared by all
     * instances.
     */
    private static int activeIndex = -1;
    // The maximum number of sound channels used to play simultaneous sounds.
    private static int maxChannels = 5;

    private Player channels[] = new Player[maxChannels];

    private boolean channelFailed[] = new boolean[maxChannels];
    private int channelLoops[] = new int[maxChannels];

    // Volume control of the most recently created player.
    private VolumeControl volumeControl;
    
    private static Player[] players;
    private int freeChannel = -1;
    private static int[] playerIds;
    	
    // Uses a single channel if so configured, and sets up the preloaded
    // players if enabled.
    public SoundPlayer() {
        if (Config.singleChannel) {
            // Field initializers have already sized the channel arrays, so they keep their length;
            // loops bounded by maxChannels then use only slot 0.
            maxChannels = 1;
        }
        if (Config.preloadSounds) {
            players = new Player[64];
            // -1 marks a free preload slot; playSound fills the first one.
            playerIds = new int[64];
            for (int i = 0; i<64;i++)
            	playerIds[i] = -1;
                
        }
    }

/**
 * After creating an instance of the SoundPlayer, the thread must be activated to play sounds.<br>
 * Stops all channels when enable=false.<br>
 * Note: Multiple simultaneous threads cannot be activated.
 *
 * @param enable specify true to activate the thread; false to shut it down.
 * @return SoundStatus.OK.
 */
public final SoundStatus setRunning(boolean enable) {
    if (enable){
        // If already running, return.
        if (running) {
            return SoundStatus.OK;
        }
        else {
            // Create a thread for the sound management and run it.
            playerThread = new Thread(this);
            playerThread.start();
            running = true;
            return SoundStatus.OK;
        }
    }
    else {
        running = false;
        // Stop the channels and the preloaded sound playing, and terminate the processing.
        stopAll();
        if (activeIndex != -1)
            stopPlayer(players[activeIndex]);
        volumeControl = null;
        // The sound thread's loop test fails after its next sleep, which ends that thread.
        playerThread = null;
        return SoundStatus.OK;
    }
}

public final boolean isRunning() {
    return running;
}

// Stop and dispose of all of the sound channels.
    private void stopAll() {
        int n = 0;

        while (n < maxChannels) {
            stopChannel(n);
            n++;
        }
    }

    //===============================================================================
    /**
     *  Queue a sound to be played.<br>
     *  To use, call setRunning() to run the thread beforehand.<br>
     *  The priority and repeat count arguments are not used; every request is queued with 1.
     *
     * @param sound The sound data to queue.
     * @param priority Priority of the request.
     * @param repeatCount The number of times to play the sound.
     */
    public final synchronized SoundStatus queueSound(SoundSource sound, int priority, int repeatCount) {

    	// The listed ids are dropped while still reporting OK.
    	if (Config.skipSelectedSounds) {
    		// Ignore these sounds
    		if (sound.getId() == 4043 || sound.getId() == 4032 || sound.getId() == 4022 || sound.getId() == 4000) {
    			return SoundStatus.OK;
    		}
    	}

    	// Replace the pending request if there is none or its priority is at most 1.
    	if (pendingRequest == null || 1 >= pendingRequest.priority) {
    		// Every request is stored with priority 1, so a newer request always replaces one
    		// still pending and only the latest is played.
    		pendingRequest = new SoundRequest(this);
    		pendingRequest.sound = sound;
    		pendingRequest.loopCount = 1;
    		pendingRequest.priority = 1;
    	}

    	return SoundStatus.OK;
    }

    
    
    // Stop the currently running sound in the specified channel, and close it
// nPlayerIndex is between 0 and maxChannels - 1
    //=============================================================================
    private SoundStatus stopChannel(int nPlayerIndex) {
        if (channels[nPlayerIndex] != null) {
            // Skip players that are already closed.
            if (channels[nPlayerIndex].getState() != Player.CLOSED) {
                // Each step has its own try, so a failure in stop or in listener removal still
                // lets close run.
                try {
                    channels[nPlayerIndex].stop();
                } catch (MediaException ex) {
                } catch (Exception ex) {
                }

                try {
                    channels[nPlayerIndex].removePlayerListener(this);
                } catch (Exception ex) {
                }

                try {
                    channels[nPlayerIndex].close();
                } catch (Exception ex) {
                }
            }
            // The slot is cleared even for an already closed player, which makes it free for run.
            channels[nPlayerIndex] = null;
        }

        return SoundStatus.OK;
    }

    // Enables playback on the channels; the argument is not used.

    //=============================================================================
    public final void setDelay(int delay) {
        // delayCounter starts at 0, so channel mode plays nothing until this is called; the value
        // 100 is only tested for being non-zero.
        delayCounter = 100;
    }
    
    @Override
	public final void playerUpdate(Player player, String evt, Object evtData) {
    	// In preload mode the player is stopped and rewound here; in channel mode it is only
    	// flagged, and the sound thread closes it.
    	if (Config.preloadSounds) {
	        if (evt == PlayerListener.ERROR || evt == PlayerListener.END_OF_MEDIA) {
	        	System.out.println( "sound finished");
	        	stopPlayer(player);
	        }
	        return;
    	}
    	if (evt == PlayerListener.ERROR || evt == PlayerListener.END_OF_MEDIA) {
        	// Search for the sound channel.
            int n = 0;

            while (n < maxChannels) {
                // Check if this is the requested channel.
                if (channels[n] != null) {
                    if (channels[n].equals(player)) {
                        // Set the flag to stop the channel as soon as possible.
                        channelFailed[n] = true;
                    }
                }
                n++;
            }	
        }
        	

    }

    private int delayCounter;

    public final void playSound(SoundSource sound) {
    	 if (Config.preloadSounds) {
    		// When all 64 slots are taken, the sound is not preloaded. On an exception the id
    		// stays -1, so the slot is reused next time.
    		for (int i = 0; i < 64; i++){
    			if (playerIds[i] == -1) {
		    		try {
		    			ByteArrayInputStream bais = new ByteArrayInputStream(sound.getData());
		    			players[i] = Manager.createPlayer(bais, sound.getContentType().toString());
		
		                if (Config.realizeSounds) {
		                	players[i].realize();
		                }
		
		                if (Config.useVolumeControl) {
		                	volumeControl = (VolumeControl) players[i].getControl("VolumeControl");
		
		                    if (volumeControl != null) {
		                        volumeControl.setLevel(Config.volumeLevel);
		                        volumeControl.setMute(false);
		                    }
		                }
		
		                if (Config.prefetchSounds) {
		                	players[i].prefetch();
		                }
		                
		                playerIds[i] = sound.getId();
		                
		                return;
		    		} catch (Exception e) {
		    			// The slot stays free; its half-made player is closed.
		    			if (players[i] != null)
		    				players[i].close();
		    			return;
		    		}
    			}
    		}
    		return;
    	 }
    }
    /*
  ##########################################################
  ### Sound management procedure, executed by a thread.
  ### Checks for a sound request and performs playback.
  ##########################################################
 */

    public final void run() {
        SoundRequest requestSound;    // The request to fulfill.
        
        // Current thread.
        Thread currentThread;
        // Set the current thread.
        currentThread = Thread.currentThread();

        // Loop, with rest, to do the sound playback management.
        // Continues as long as the thread has not been terminated.
       while (this.playerThread == currentThread) {

            // Take a rest.
            try {
                // Each pass waits 50 ms, so a request can wait up to that long before it plays.
                Thread.sleep(50);    // 50 msecs
            } catch (InterruptedException e) {
            }

            if (Config.preloadSounds) {
	            // Check for a pending request to play another sound.
	            if (pendingRequest != null) {
	            	// Stop the currently playing player, if any.
	            	if (activeIndex != -1) {
	            		// Only one preloaded sound plays at a time; the previous one is stopped
	            		// and rewound first.
	            		stopPlayer(players[activeIndex]);
	            	}
	
	            	// Taken under the lock that queueSound holds, so a request queued meanwhile is kept.
	            	synchronized (this) {
	            		requestSound = new SoundRequest(this);
	            		requestSound.sound = pendingRequest.sound;
	            		requestSound.loopCount = pendingRequest.loopCount;
	            		requestSound.priority = pendingRequest.priority;
	            		pendingRequest = null;
	            	}
	            }
	            else {
	                // No pending requests.
	                requestSound = null;
	            }
	
	            // If sound to play exists (requestSound != null)...
	            if (requestSound != null) {
	            	// Plays the first slot with a matching id; a sound that was never preloaded
	            	// plays nothing.
	            	for (int i = 0; i< 64;i++) {
	            			if (playerIds[i] == requestSound.sound.getId()) {
			                    try {
			                        // Set how many times to loop for counts of 2 or more, or -1.
			                        if (requestSound.loopCount >= 2 || requestSound.loopCount == -1) {
			                            // forceLoopCount turns any count of 2 or more, or -1, into
			                            // 999; a count of 1 leaves the player's default.
			                            if (Config.forceLoopCount) {
			                            	requestSound.loopCount = 999;
			                            }
			                            players[i].setLoopCount(requestSound.loopCount);
			                        }
	
			                        players[i].start();
			                        activeIndex = i;
			                    } catch (Exception ex) {
			                    }
			                    break;

	            			}
	            	}
	            	try {
	                  // An extra 200 ms pause follows each handled request.
	                  Thread.sleep(200);
	             	} catch (Exception ex) {
	             	}
	
	            }
	
	
            } else {
                // Close channels that have finished or failed.
                try {
                    // Closing flagged channels first frees their slots for the request handled
                    // below.
                    for (int i = 0; i < maxChannels; i++) {
                        if (channels[i] != null) {
                            if (channelFailed[i]) {
                                stopChannel(i);
                                channelFailed[i] = false;
                            }
                        }
                    }
                } catch (Exception ex) {
                }

                // Check with the request structure to see if there is a sound to play.
                if (pendingRequest!= null) {
                    // Prepare the structure for processing the sound.
                    requestSound = new SoundRequest(this);
                    requestSound.sound = pendingRequest.sound;
                    requestSound.loopCount = pendingRequest.loopCount;
                    requestSound.priority = pendingRequest.priority;
                    // When no channel is free, the request stays pending and is retried on the
                    // next pass.
                    freeChannel = -1;
                    int i = 0;
	                while (i < maxChannels) {
	                    // Does this channel exist?
	                    if (channels[i] == null) {
	                        // Found an available channel.
	                        freeChannel = i;
	                        break;
	                    }
	                    i++;
	                }
	
	                // Note: If no channel is free now (freeChannel == -1), the request remains pending.
	                if (freeChannel != -1) {
	                    // Remove the playback request.
	                    pendingRequest = null;
	                }
	
	                // While delayCounter is 0, a request that found a free channel is still
	                // removed without being played.
	                if (delayCounter != 0) {
	                    try {
	                        // Start playback on the free channel.
	                        if (freeChannel != -1) {
	                            if (channels[freeChannel] == null) {
	                                ByteArrayInputStream stream = new ByteArrayInputStream(requestSound.sound.getData());
	                                channels[freeChannel] = Manager.createPlayer(stream, requestSound.sound.getContentType().toString());
	
	                                if (Config.realizeSounds) {
	                                	channels[freeChannel].realize();
	                                }
	
	                                if (Config.useVolumeControl) {
	                                    volumeControl = (VolumeControl) channels[freeChannel].getControl("VolumeControl");
	
	                                    if (volumeControl != null) {
	                                        volumeControl.setLevel(Config.volumeLevel);
	                                        volumeControl.setMute(false);
	                                    }
	                                }
	
	                                if (Config.prefetchSounds) {
	                                	channels[freeChannel].prefetch();
	                                }
	
	                                // Set how many times to loop for counts of 2 or more, or -1.
	                                if (requestSound.loopCount >= 2 || requestSound.loopCount == -1) {
	                                    if (Config.forceLoopCount) {
	                                    	requestSound.loopCount = 999;
	                                    }
	                                    channels[freeChannel].setLoopCount(requestSound.loopCount);
	                                }
	
	                                channelLoops[freeChannel] = requestSound.loopCount;
	
	                                // The listener comes first, so a short sound's end is not missed.
	                                channels[freeChannel].addPlayerListener(this);
	
	                                channels[freeChannel].start();
	                            }
	                        }
	                    } catch (Exception ex) {
	                        // There was an error in trying to load the requested sound.
	                        if (freeChannel != -1) {
	                            // Flagging the channel makes the next pass close it and free the
	                            // slot; a slot left empty needs no flag.
	                            channelFailed[freeChannel] = channels[freeChannel] != null;
	                        }
	                    }
	                }
                }
            }
        }
    }

    
    private boolean running = false;
    

    

// Stops a preloaded player and rewinds it for the next playback.
    private static void stopPlayer(Player p) {
        try {
            p.stop();
        } catch (Exception ex) {
        }

        try {
            // Rewinding lets the preloaded player start again from the beginning.
            p.setMediaTime(0);
        } catch (Exception ex) {
        }

       // Cleared whichever player was stopped.
       activeIndex = -1;

    }
}
