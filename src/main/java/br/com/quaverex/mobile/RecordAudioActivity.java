/*
 * Records one audio clip from the microphone to a 3GP file on external storage, lets the user play
 * it back, and returns the file and its length to the caller. One button toggles recording and an
 * image toggles playback; onClick keeps the isStarted, isRecording and isPlaying flags and the
 * icons, then hands off to onRecord or onPlay. Stopping a recording at once prepares a MediaPlayer
 * on the new file, which measures its duration into mAudioTime. A single background thread posts a
 * message every 200 ms to a main-thread Handler, so the time label advances during playback. The
 * accept menu item returns the path and duration only when both are set.
 */
package br.com.quaverex.mobile;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RecordAudioActivity extends QuaveRexActivity implements View.OnClickListener {

    private static final String LOG_TAG = "AudioRecordTest";
    /**
     * Static, so the last path and length outlive the activity being recreated; onCreate clears
     * them only on a fresh start.
     */
    private static String mFileName = "";
    
    private MediaRecorder mRecorder = null;
    private MediaPlayer   mPlayer = null;
    /**
     * Duration in milliseconds from MediaPlayer.getDuration; -1 means nothing has been measured
     * yet, which keeps the accept item from returning.
     */
    private static int mAudioTime = -1;
    
    private boolean isRecording;
    private boolean isPlaying;
    /**
     * Set true at the first recording and never reset, so playback taps are ignored until
     * something has been recorded.
     */
    private boolean isStarted;
    
    private ImageButton btnRecordControl;
    private ImageView imgPlayRecord;
    private TextView txtRecordTime;
    private TextView lblPlayRecord;
    
    /**
     * Its one thread only posts messages; all view work happens in the Handler on the main thread.
     */
    private ScheduledExecutorService myScheduledExecutorService;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        setContentView(R.layout.activity_record_audio);   
        
        // A new screen starts with no recording; one recreated (turned) keeps it.
        if (savedInstanceState == null) {
            mFileName = "";
            mAudioTime = -1;
        }
        
        btnRecordControl = (ImageButton) findViewById(R.id.btnRecordControl);
        imgPlayRecord = (ImageView) findViewById(R.id.imgPlayRecord);
        txtRecordTime = (TextView) findViewById(R.id.txtRecordTime);
        lblPlayRecord = (TextView) findViewById(R.id.lblPlayRecord);
        
        // Playback stays hidden until a recording has finished.
        imgPlayRecord.setVisibility(View.GONE);
        
        btnRecordControl.setOnClickListener(this);
        imgPlayRecord.setOnClickListener(this);
        
        myScheduledExecutorService = 
         Executors.newScheduledThreadPool(1);
        
        //create a Handler to handle task in the Main Thread
        final Handler monitorHandler = new Handler(){
         @Override
         public void handleMessage(Message msg) {
        	 
        	 mediaPlayerMonitor();
         }
        };
 
        Runnable monitorService = new Runnable(){
 
         @Override
         public void run() {
          //send message to "monitorHandler"
          monitorHandler.sendMessage(monitorHandler.obtainMessage());
         }};
         
        // The first tick comes after 200 ms, then 200 ms after each one ends; ticks do nothing
        // unless the player is playing, and onDestroy stops them.
        myScheduledExecutorService.scheduleWithFixedDelay(
        monitorService, 
        200,
        200, 
        TimeUnit.MILLISECONDS);

    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_record_audio, menu);
        return true;
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	
        int id = item.getItemId();
        
        if (id == R.id.action_record_accept){
        	// With no recording or no measured length the item does nothing and the screen stays
        	// open; the data is the plain file path parsed as a Uri, and audioTime carries
        	// milliseconds.
        	if (!mFileName.isEmpty() && mAudioTime > 0){
	    		 Intent resultIntent = new Intent();        	
		         Uri uri = Uri.parse(mFileName);
		         resultIntent.setData(uri);
		         resultIntent.putExtra("audioTime", mAudioTime);
		         setResult(RESULT_OK, resultIntent);
		         finish();
        	
        	}
	    }
        
        // The accept item also reaches this check and super, but by then finish has already been
        // requested.
        if (item.getItemId() == android.R.id.home)
			this.finish();
        
        return super.onOptionsItemSelected(item);
    }

    private void mediaPlayerMonitor(){
    	// Skips work when no player exists or it is paused or stopped.
    	if (mPlayer != null && mPlayer.isPlaying()){
    		int mediaPosition = mPlayer.getCurrentPosition();
    		SimpleDateFormat sdf = new SimpleDateFormat("mm:ss"); 
    		try {
    			// Minutes and seconds come from integer division, then are parsed and reformatted
    			// to pad them: 75500 ms gives 75500/1000/60 = 1 and 75500/1000%60 = 15, so "1:15"
    			// is shown as "01:15".
    			Date date = sdf.parse((mediaPosition / 1000 /60) + ":" + (mediaPosition / 1000 % 60));
    			txtRecordTime.setText(sdf.format(date));
    		} catch (ParseException e) {
    			e.printStackTrace();
    		}
    	    	
    	}
    }
    
    private void onRecord(boolean start) {
        if (start) {
        	// Each take gets a new timestamped name in the storage root, so earlier takes stay on
        	// disk and only the newest path is kept in mFileName.
        	String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new java.util.Date());   
        	String audioFileName = "/3GP_" + timeStamp + ".3gp";
        	mFileName = Environment.getExternalStorageDirectory().getAbsolutePath();
        	mFileName += audioFileName;
            startRecording();
        } else {
            stopRecording();
        }
    }

    private void onPlay(boolean start) {
        if (start) {
            preparePlay();
        	startPlaying();
        } else {
            stopPlaying();
        }
    }

    /**
     * Any earlier player is released before a new one is made, so at most one player holds the
     * file.
     */
    private void preparePlay(){
    	if (mPlayer != null) {
    		mPlayer.release();
    	}
    	mPlayer = new MediaPlayer();
        // At the end of playback the icon and isPlaying return to the play state, so the next tap
        // starts over with a fresh player from preparePlay.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.stop();
				imgPlayRecord.setImageResource(R.drawable.ic_playvideo_post);
				isPlaying = false;
			}
		});
        
    	try {
    		mPlayer.setDataSource(mFileName);
    		// prepare is synchronous, so getDuration is valid right after it; since every play
    		// prepares again, mAudioTime is re-read each time and the label first shows the full
    		// length.
    		mPlayer.prepare();
    		mAudioTime = mPlayer.getDuration();
    		txtRecordTime.setVisibility(View.VISIBLE);
    		SimpleDateFormat sdf = new SimpleDateFormat("mm:ss"); 
    		try {
    			Date date = sdf.parse((mAudioTime / 1000 /60) + ":" + (mAudioTime / 1000 % 60));
    			txtRecordTime.setText(sdf.format(date));
    		} catch (ParseException e) {
    			e.printStackTrace();
    		}
    	} catch (IOException e) {
    		Log.e(LOG_TAG, "prepare() failed");
    		mPlayer.release();
    		mPlayer = null;
    		isPlaying = false;
    		imgPlayRecord.setImageResource(R.drawable.ic_playvideo_post);
    	}
    }
    
    private void startPlaying() {
    	if (mPlayer != null) {
    		mPlayer.start();
    	}
    }

    private void stopPlaying() {
        // Releasing rather than pausing means the next play starts from the beginning, since
        // preparePlay builds a new player.
        mPlayer.release();
        mPlayer = null;
    }

    private void startRecording() {
        mRecorder = new MediaRecorder();
        // The setters run in the order MediaRecorder requires before prepare: source, then output
        // format, then file and encoder.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            mRecorder.prepare();
            mRecorder.start();
            // The time label is hidden while recording, because the monitor only updates it during
            // playback.
            txtRecordTime.setVisibility(View.GONE);
        } catch (IOException e) {
            // On failure the flag and icon go back to idle, so the next tap tries to record again.
            Log.e(LOG_TAG, "prepare() failed");
            mRecorder.release();
            mRecorder = null;
            isRecording = false;
            btnRecordControl.setImageResource(R.drawable.ic_form_publicar_audio_btn_rec);
        }
    }

    private void stopRecording() {
        mRecorder.stop();
        mRecorder.release();
        mRecorder = null;
        // Preparing right away measures the new clip, so mAudioTime is ready for accept and the
        // label shows its length.
        preparePlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving ends a recording or a playback as its button does, so the screen shows it ended
        // on return and the recording is kept.
        if (isRecording) onClick(btnRecordControl);
        if (isPlaying) onClick(imgPlayRecord);
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }

        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // No further ticks are scheduled after shutdown, so no more messages reach the Handler
        // once the screen is gone.
        myScheduledExecutorService.shutdown();
        super.onDestroy();
    }

	@Override
	public void onClick(View view) {
		 if (view == btnRecordControl){
			 if (!isRecording){
				 isStarted = true;
				 isRecording = true;
				 btnRecordControl.setImageResource(R.drawable.ic_form_publicar_audio_btn_rec_stop);
				 imgPlayRecord.setVisibility(View.GONE);
				 lblPlayRecord.setVisibility(View.GONE);
				 onRecord(isRecording);
			 } 
			 else if (isRecording && isStarted){
					 // A second tap stops the recording and reveals the playback controls;
					 // stopRecording also prepares the player.
					 isRecording = false;
					 btnRecordControl.setImageResource(R.drawable.ic_form_publicar_audio_btn_rec);
					 onRecord(isRecording);
					 if (isStarted)  imgPlayRecord.setVisibility(View.VISIBLE);
					 if (isStarted)  lblPlayRecord.setVisibility(View.VISIBLE);
					 
			 }		    
		 }
		 else if (view == imgPlayRecord){
				 // Taps are ignored before the first recording; a tap while playing releases the
				 // player, so the next play starts from the beginning.
				 if (isStarted && !isPlaying){
					imgPlayRecord.setImageResource(R.drawable.ic_btn_pause);
					isPlaying = true;
					onPlay(isPlaying);
				 }
				 else if (isStarted && isPlaying){
					 imgPlayRecord.setImageResource(R.drawable.ic_playvideo_post);
					 isPlaying = false;
					 onPlay(isPlaying);
				 }
		 }
	}
}
