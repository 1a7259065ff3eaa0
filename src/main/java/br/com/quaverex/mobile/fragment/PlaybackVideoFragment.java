/*
 * Plays a YouTube or Vimeo video by loading a player page in a WebView. The link passes from the
 * constructor through the arguments to onCreate, and onCreateView finds the WebView and calls
 * LoadVideo. LoadVideo keeps navigation inside the WebView, clears the cache and history, turns on
 * JavaScript, and loads the URL built by getVideoURL from the video id. onDestroy destroys the
 * WebView.
 */
package br.com.quaverex.mobile.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.com.quaverex.mobile.QuaveRexApplication;
import br.com.quaverex.mobile.R;

public class PlaybackVideoFragment extends Fragment {
	
	private Activity activity;
	private QuaveRexApplication app;
	
	private String videoPath;
	
	private WebView webViewVideo;

    /**
     * The link is also stored in the arguments, so a fragment recreated through the empty
     * constructor reads it back in onCreate.
     */
    public PlaybackVideoFragment(String path) {
        videoPath = path;
        Bundle args = new Bundle();
        args.putString("path", path);
        setArguments(args);
    }

    public PlaybackVideoFragment() {
        // Required empty public constructor
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    if (getArguments() != null) {
	    	videoPath = getArguments().getString("path");
	    }
	}

	@Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView =  inflater.inflate(R.layout.fragment_playback_video, container, false);
        
        activity = getActivity();
        app = (QuaveRexApplication)activity.getApplication();
        
        webViewVideo = (WebView) rootView.findViewById(R.id.webViewVideo);
        
        LoadVideo();
        
        return rootView;
    }
	
	@Override
	public void onDestroy() {
		// Frees the WebView's resources when the fragment goes away; the view was created in
		// onCreateView.
		webViewVideo.destroy();
		
	    super.onDestroy();
	}
	
	public void LoadVideo () {
		webViewVideo.setWebViewClient(new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	// Each link the page follows is loaded in this same WebView, and returning true
		    	// stops the system from handing it to another app.
		    	view.loadUrl(url);
		        return true;
		    }
		    
		    @Override
		    public void onPageFinished(WebView view, String url) {
		    }
		    
		    @Override
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		    }
		});
		
		// Clear HISTORY
		webViewVideo.clearCache(true);
		webViewVideo.clearHistory();
		
		webViewVideo.getSettings().setJavaScriptEnabled(true);
		webViewVideo.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		String videoURL = getVideoURL();
		
		webViewVideo.loadUrl(videoURL);
	}
	
	// Builds the mobile player URL from the video id, taken as the last path segment or as the value
	// of its v (or clip_id) parameter, without the parameters after it
	private String getVideoURL () {
		
		String url  = "";
		// If the link names neither service, the prefix stays empty and the bare id is loaded as
		// the URL.
		if(videoPath.toLowerCase().contains("youtube".toLowerCase()) || videoPath.toLowerCase().contains("youtu.be")) {
			url = "http://m.youtube.com/watch?v=";
		} else if (videoPath.toLowerCase().contains("vimeo".toLowerCase())) {
			url = "https://vimeo.com/";
		}
		
		String videoId;
		
		try {
			String[] splitURls = videoPath.split("/");
			videoId = splitURls[splitURls.length - 1];
			
			if (videoId.toLowerCase().contains("=")) {
				splitURls = videoId.split("[?&](v|clip_id)=");
				videoId = splitURls[splitURls.length - 1].split("[?&]")[0];
			}
		} catch (Exception e) {
			// This branch runs only if the split above throws, for instance when a link made only
			// of slashes leaves an empty array; then the text after the last "=" becomes the id.
			String[] splitURls = videoPath.split("=");
			videoId = splitURls[splitURls.length - 1];
		}
		
		url += videoId;
		return url;
	}

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
