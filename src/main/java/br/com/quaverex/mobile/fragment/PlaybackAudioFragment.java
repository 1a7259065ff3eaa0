/*
 * Plays one audio stream from a URL, with a play/pause button, a time label, and an error panel
 * with a retry button. LoadAudio builds a fresh MediaPlayer and prepares it asynchronously;
 * onPrepared clears isLoading and shows the total length, and only after that will a click start
 * playback. A one-thread scheduler sends a message every 200 ms to a Handler on the UI thread,
 * which writes the current position into the time label while the player is playing. onStop
 * releases the player and onStart loads it again, and onDestroyView stops the scheduler. Errors
 * from the player or from setDataSource replace the button and label with the error panel.
 */
package br.com.quaverex.mobile.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.quaverex.mobile.QuaveRexApplication;
import br.com.quaverex.mobile.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PlaybackAudioFragment extends Fragment implements View.OnClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
	
	private Activity activity;
	private QuaveRexApplication app;
	
	private String path;
	
	private ImageButton btnPlayback;
	private TextView lblPlayback;
	
	MediaPlayer mediaPlayer;
	private TextView txtPlaybackTime;
	private ScheduledExecutorService myScheduledExecutorService;
	
	private LinearLayout pnlError;
	private Button btnErrorRetry;
	
	/**
	 * True from the start of LoadAudio until onPrepared runs; while it is set, clicks on the play
	 * button do nothing, because the player cannot be started before it is prepared.
	 */
	private boolean isLoading;

    /**
     * The path is also stored in the arguments under "path", so a copy the framework recreates
     * through the empty constructor gets it back in onCreate.
     */
    public PlaybackAudioFragment(String path) {
        this.path = path;
        Bundle args = new Bundle();
        args.putString("path", path);
        setArguments(args);
    }

    public PlaybackAudioFragment() {
        // Required empty public constructor
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    if (getArguments() != null) {
	    	path = getArguments().getString("path");
	    }
	}

	@Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView =  inflater.inflate(R.layout.fragment_playback_audio, container, false);
        
        activity = getActivity();
        app = (QuaveRexApplication)activity.getApplication();
        
        btnPlayback = (ImageButton) rootView.findViewById(R.id.btnPlayback);
        btnPlayback.setOnClickListener(this);
        lblPlayback = (TextView) rootView.findViewById(R.id.lblPlayback);
        
        txtPlaybackTime = (TextView) rootView.findViewById(R.id.txtPlaybackTime);
        
        pnlError = (LinearLayout) rootView.findViewById(R.id.pnlError);
        btnErrorRetry = (Button) rootView.findViewById(R.id.btnErrorRetry);
        btnErrorRetry.setOnClickListener(this);
        
        // Polls the playback position every 200 ms and updates the time label on the UI thread
        myScheduledExecutorService = Executors.newScheduledThreadPool(1);
        // The Handler is created here on the main thread, so handleMessage runs there and may
        // touch views, which the executor thread cannot do.
        Handler monitorHandler = new Handler() {
        	@Override
        	public void handleMessage(Message msg) {
        		mediaPlayerMonitor();
        	}
        };
        
        // With a fixed delay, the first tick comes after 200 ms and each later tick comes 200 ms
        // after the previous one has posted its message.
        myScheduledExecutorService.scheduleWithFixedDelay(new Runnable () {
        	@Override
        	public void run () {
        		monitorHandler.sendMessage(monitorHandler.obtainMessage());
        	}
        }, 200, 200, TimeUnit.MILLISECONDS);
        
        // This call must come after every findViewById above, because LoadAudio sets the
        // visibility of these views.
        LoadAudio();
        
        return rootView;
    }
	
	@Override
	public void onStart()
	{
		super.onStart();
		// onStop released the player: back on screen, it is loaded again.
		if (mediaPlayer == null) {
			LoadAudio();
		}
	}
	
	@Override
	public void onStop()
	{
		// Releasing frees the player's native resources, and setting the field to null is how
		// onStart knows it must reload; the reloaded player starts from position 0.
		mediaPlayer.release();
        mediaPlayer = null;
        
        super.onStop();
	}
	
	@Override
	public void onDestroyView()
	{
		// Stops further ticks; onCreateView creates a new scheduler when the view is built again.
		myScheduledExecutorService.shutdown();
		
		super.onDestroyView();
	}
	
	private void mediaPlayerMonitor () {

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
        	
        	int mediaPosition = mediaPlayer.getCurrentPosition();
        	
        	// Example: at position 75500 ms, 75 whole seconds give the text "1:15", which is
        	// parsed and then formatted as "01:15".
        	SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        	try {
        	Date date = sdf.parse(((mediaPosition / 1000) / 60) + ":" + ((mediaPosition / 1000) % 60));
        	txtPlaybackTime.setText(sdf.format(date));
        	} catch (ParseException e) {
        	       e.printStackTrace();
        	}
        }
    }
	
	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		// Returning true marks the error as handled, so the player does not also call the
		// completion listener.
		pnlError.setVisibility(View.VISIBLE);
		btnPlayback.setVisibility(View.GONE);
		lblPlayback.setVisibility(View.GONE);
		return true;
	}
	
	public void LoadAudio () {
		
		// Set first, so that a click during preparation cannot call start on a player that is not
		// ready.
		isLoading = true;
		
		pnlError.setVisibility(View.GONE);
		btnPlayback.setVisibility(View.VISIBLE);
		lblPlayback.setVisibility(View.VISIBLE);
		
		String url = path;
		// On a retry or a reload the old player is released first, so only one native player is
		// held at a time.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
        mediaPlayer = new MediaPlayer(); // initialize it here
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
       
                // Rewound, not stopped, so the next start() plays it again from the beginning.
                mp.seekTo(0);
                btnPlayback.setImageResource(R.drawable.ic_playvideo_post);
            }
        });
        
        try {
	        mediaPlayer.setOnPreparedListener(this);
	        mediaPlayer.setOnErrorListener(this);
	        mediaPlayer.setDataSource(url);
	        
	        // Returns at once; onPrepared or onError is called later on the main thread, where the
	        // player was created.
	        mediaPlayer.prepareAsync();
	        
        } catch (Exception e) {
        	// A failure here, such as a bad data source, shows the same error panel as onError, so
        	// the retry button is offered in both cases.
        	pnlError.setVisibility(View.VISIBLE);
    		btnPlayback.setVisibility(View.GONE);
		lblPlayback.setVisibility(View.GONE);
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnPlayback) {
			// The toggle follows the player's real state, not the icon, so pause and play stay in
			// step even after completion rewinds the player.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				btnPlayback.setImageResource(R.drawable.ic_playvideo_post);
			} else {
				if (!isLoading) {
					mediaPlayer.start();
					btnPlayback.setImageResource(R.drawable.ic_btn_pause);
				}
			}
		} else if (v == btnErrorRetry) {
			
			LoadAudio();
		}
		
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		
		isLoading = false;

        btnPlayback.setImageResource(R.drawable.ic_playvideo_post);
        
        txtPlaybackTime.setVisibility(View.VISIBLE);
        
        // The duration is in milliseconds; for example, 185000 gives "3:5", which is formatted as
        // "03:05", and the monitor later overwrites it with the current position.
        int mediaDuration = mp.getDuration();
        
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
    	try {
    	Date date = sdf.parse(((mediaDuration / 1000) / 60) + ":" + ((mediaDuration / 1000) % 60));
    	txtPlaybackTime.setText(sdf.format(date));
    	} catch (ParseException e) {
    	       e.printStackTrace();
    	}
        
	}

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
