/*
 * Shows one image whose location is passed in as a string. The constructor stores that string in
 * the arguments, onCreate reads it back, and onCreateView inflates the layout, finds the
 * CustomImageView and calls LoadImage. LoadImage hands the path and the view to ImageLoaderHelper,
 * which does the displaying.
 */
package br.com.quaverex.mobile.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.quaverex.mobile.QuaveRexApplication;
import br.com.quaverex.mobile.R;
import br.com.quaverex.util.CustomImageView;
import br.com.quaverex.util.ImageLoaderHelper;

public class PlaybackImageFragment extends Fragment implements View.OnClickListener {
	
	private Activity activity;
	private QuaveRexApplication app;
	
	private String imgPath;
	
	private CustomImageView imgViewer;

    /**
     * The path goes into the arguments as well as the field, so a fragment recreated through the
     * empty constructor still gets it in onCreate.
     */
    public PlaybackImageFragment(String path) {
    	imgPath = path;
    	Bundle args = new Bundle();
    	args.putString("path", path);
    	setArguments(args);
    }

    public PlaybackImageFragment() {
        // Required empty public constructor
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    if (getArguments() != null) {
	    	imgPath = getArguments().getString("path");
	    }
	}

	@Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView =  inflater.inflate(R.layout.fragment_playback_image, container, false);
        
        activity = getActivity();
        app = (QuaveRexApplication)activity.getApplication();
        
        imgViewer = (CustomImageView) rootView.findViewById(R.id.imgViewer);
        
        LoadImage();
        
        return rootView;
    }

	@Override
	public void onClick(View view) {
		
	}
	
	public void LoadImage () {
		
		// A new helper is made on each call, with the activity found in onCreateView, so this must
		// run after the view is created.
		ImageLoaderHelper imgHelper = new ImageLoaderHelper(activity);
        imgHelper.DisplayImage(imgPath, imgViewer);
	}

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
