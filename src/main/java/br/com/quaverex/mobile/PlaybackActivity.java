/*
 * Shows a single media item. It reads the path, media type, item type and title from the intent
 * extras, shortens long titles for the action bar, and adds one playback fragment, picked by media
 * type, to the container. The Up button closes the screen.
 */
package br.com.quaverex.mobile;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import br.com.quaverex.mobile.fragment.PlaybackAudioFragment;
import br.com.quaverex.mobile.fragment.PlaybackImageFragment;
import br.com.quaverex.mobile.fragment.PlaybackTextFragment;
import br.com.quaverex.mobile.fragment.PlaybackVideoFragment;

public class PlaybackActivity extends Activity {
    private boolean isIdea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        // A transparent icon hides the logo but keeps the Up arrow.
        getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.lightblue)));

        setContentView(R.layout.activity_playback);

        Bundle extras = getIntent().getExtras();

        // Without extras the screen stays empty.
        if (extras != null) {
            String path = extras.getString("path");
            int id = extras.getInt("id");
            int mediaType = extras.getInt("mediaType");
            String type = extras.getString("type");
            String title = extras.getString("title");

            if (title != null) {
                // Titles of 25 characters or more are cut: a 30-character title shows its first 25
                // characters plus "...", while a 24-character title is shown whole.
                if (title.length() < 25) {
                    getActionBar().setTitle(title);
                }
                else {
                    String resumedText = title.substring(0, 25);
                    resumedText += "...";
                    getActionBar().setTitle(resumedText);
                }
            }

            // isIdea is true only when the type extra is exactly "idea".
            if (type.equals("idea")) {
                isIdea = true;
            }
            else {
                isIdea = false;
            }

            // After a recreate the fragment manager restores the fragment that was already added,
            // so adding it again would stack a second one.
            if (savedInstanceState == null) {
                // Media type 3 is an image, 2 a video and 1 audio; any other value, including a
                // missing extra read as 0, falls through to the text fragment.
                if (mediaType == 3) {
                    getFragmentManager().beginTransaction()
                            .add(R.id.container, new PlaybackImageFragment(path)).commit();
                }
                else if (mediaType == 2) {
                    getFragmentManager().beginTransaction()
                            .add(R.id.container, new PlaybackVideoFragment(path)).commit();
                }
                else if (mediaType == 1) {
                    getFragmentManager().beginTransaction()
                            .add(R.id.container, new PlaybackAudioFragment(path)).commit();
                }
                else {
                    getFragmentManager().beginTransaction()
                            .add(R.id.container, new PlaybackTextFragment(path)).commit();
                }
            }
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen, and the item is still passed on to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
