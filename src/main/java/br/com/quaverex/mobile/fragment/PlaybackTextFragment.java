/*
 * Renders a string as HTML-styled text in a TextView. The string passes from the constructor
 * through the arguments to onCreate, and onCreateView calls LoadText once the TextView has been
 * found.
 */
package br.com.quaverex.mobile.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.quaverex.mobile.QuaveRexApplication;
import br.com.quaverex.mobile.R;

public class PlaybackTextFragment extends Fragment {
	
	private Activity activity;
	private QuaveRexApplication app;
	
	private String path;
	
	private TextView txtContent;

    /**
     * The string is kept in the arguments under "path", so a fragment recreated through the empty
     * constructor has it again in onCreate.
     */
    public PlaybackTextFragment(String path) {
        this.path = path;
        Bundle args = new Bundle();
        args.putString("path", path);
        setArguments(args);
    }

    public PlaybackTextFragment() {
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
        View rootView =  inflater.inflate(R.layout.fragment_playback_text, container, false);
        
        activity = getActivity();
        app = (QuaveRexApplication)activity.getApplication();
        
        txtContent = (TextView) rootView.findViewById(R.id.txtContent);
        
        LoadText();
        
        return rootView;
    }
	
	public void LoadText () {
		
		// The field named path holds markup, not a location: it is parsed as HTML, and the
		// resulting styled text is shown.
		Spanned desc = Html.fromHtml(path);
        txtContent.setText(desc);
	}

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
