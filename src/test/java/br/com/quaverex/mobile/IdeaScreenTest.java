/*
 * Covers IdeaActivity and the PlaybackActivity it starts for each kind of media: the read-more
 * text, an image, audio and video, including YouTube link forms, rotation and the audio's
 * lifecycle. Ideas are created in the stub store for bia, and their media files are uploaded
 * through fileUrl. play and playing both open the idea screen, wait in loaded, tap a media view
 * and return the started playback, either plainly or as an ActivityController that can be paused,
 * stopped or recreated. Every check reads the playback's single fragment through fragmentOf.
 */
package br.com.quaverex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import br.com.quaverex.mobile.fragment.PlaybackAudioFragment;
import br.com.quaverex.mobile.fragment.PlaybackImageFragment;
import br.com.quaverex.mobile.fragment.PlaybackTextFragment;
import br.com.quaverex.mobile.fragment.PlaybackVideoFragment;

import java.time.Duration;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.Ideas;
import stubserver.Store;
import stubserver.UploadRoutes;

public class IdeaScreenTest extends AppTestCase {

    /**
     * Set by signInWithAuthor, which each test calls first.
     */
    private Store.User bia;

    @Test
    public void theRowOpensTheIdeaScreenAndReadMorePlaysTheWholeText() {
        signInWithAuthor();
        // No idea exists with this id, so the screen must end on its error panel.
        IdeaActivity missing = open(IdeaActivity.class, ideaIntent(999));
        idleUntil(() -> missing.findViewById(R.id.pnlError).getVisibility() == View.VISIBLE);

        StringBuilder text = new StringBuilder();
        // The text is repeated until it reaches at least 400 characters. The idea screen's
        // description need only start with it, while the playback must show all of it.
        while (text.length() < 400) {
            text.append("Uma ideia longa. ");
        }
        textIdea(bia, "Ideia longa", text.toString());
        MainActivity main = open(MainActivity.class);
        // The new idea is the newest, so it is row 0 of the timeline.
        timeline(main).getChildAt(0).findViewById(R.id.pnlText).performClick();

        IdeaActivity idea = loaded(follow(main, IdeaActivity.class));
        assertEquals("Ideia longa", text(idea, R.id.txtIdeaTitle));
        assertEquals("bia", text(idea, R.id.txtAuthor));
        assertTrue(text(idea, R.id.txtIdeaDescription).startsWith("Uma ideia longa."));
        idea.findViewById(R.id.btnReadMore).performClick();

        PlaybackActivity playback = follow(idea, PlaybackActivity.class);
        PlaybackTextFragment fragment = (PlaybackTextFragment) fragmentOf(playback);
        // Both sides are trimmed, since the built text ends in a space.
        assertEquals(text.toString().trim(), text(fragment.getView(), R.id.txtContent).trim());
    }

    @Test
    public void playbackOpensTheImageAudioAndVideoFragments() {
        signInWithAuthor();
        Ideas ideas = Ideas.of(server.store());
        String image = fileUrl("png", "image/png", PNG);
        String audio = fileUrl("3gp", "audio/3gpp", new byte[64]);
        String video = "https://www.youtube.com/watch?v=abc123";
        int imageId = ideas.add(bia, "Foto", "", 3, image, null, null).optInt("id");
        int audioId = ideas.add(bia, "Som", "", 1, audio, null, null).optInt("id");
        int videoId = ideas.add(bia, "Vídeo", "", 2, video, fileUrl("png", "image/png", PNG), null).optInt("id");

        PlaybackActivity playback = play(imageId, R.id.imgIdea);
        // The playback receives the media's URL as its path extra.
        assertEquals(image, playback.getIntent().getStringExtra("path"));
        ImageView viewer = fragmentOf(playback).getView().findViewById(R.id.imgViewer);
        assertTrue(fragmentOf(playback) instanceof PlaybackImageFragment);
        idleUntil(() -> viewer.getDrawable() instanceof BitmapDrawable);

        // Robolectric's media player needs media info registered for a data source before it can
        // prepare it. 125000 ms is 2 min 5 s, which shows as 02:05.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(125000, 0));
        playback = play(audioId, R.id.imgAudioThumb);
        assertEquals(audio, playback.getIntent().getStringExtra("path"));
        PlaybackAudioFragment sound = (PlaybackAudioFragment) fragmentOf(playback);
        idleUntil(() -> "02:05".equals(text(sound.getView(), R.id.txtPlaybackTime)));
        ImageView play = sound.getView().findViewById(R.id.btnPlayback);
        // A tap on play switches the button to the pause drawable.
        play.performClick();
        assertEquals(R.drawable.ic_btn_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        playback = play(videoId, R.id.imgIdea);
        WebView web = ((PlaybackVideoFragment) fragmentOf(playback)).getView().findViewById(R.id.webViewVideo);
        // The watch link is loaded through m.youtube.com over http, keeping the same v parameter.
        assertEquals("http://m.youtube.com/watch?v=abc123", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aRotatedPlaybackShowsTheSameTextImageAndVideo() {
        signInWithAuthor();
        Ideas ideas = Ideas.of(server.store());
        String image = fileUrl("png", "image/png", PNG);
        int textId = textIdea(bia, "Poema", "Versos livres");
        int imageId = ideas.add(bia, "Foto", "", 3, image, null, null).optInt("id");
        // A Vimeo link is not rewritten; the rotated playback loads it unchanged.
        int videoId = ideas.add(bia, "Vídeo", "", 2, "https://vimeo.com/76979871", image, null).optInt("id");

        // Each controller is recreated to imitate a rotation, and the text, image and video must
        // come back in the new fragment.
        PlaybackActivity playback = rotated(playing(textId, R.id.btnReadMore));
        assertEquals("Versos livres", text(fragmentOf(playback).getView(), R.id.txtContent).trim());
        ImageView viewer = fragmentOf(rotated(playing(imageId, R.id.imgIdea))).getView().findViewById(R.id.imgViewer);
        idleUntil(() -> viewer.getDrawable() instanceof BitmapDrawable);
        assertEquals("https://vimeo.com/76979871", lastLoadedUrl(rotated(playing(videoId, R.id.imgIdea))));
    }

    @Test
    public void aVideoLinkWithMoreParametersOrTheShortHostPlaysItsVideo() {
        signInWithAuthor();
        Ideas ideas = Ideas.of(server.store());
        String thumb = fileUrl("png", "image/png", PNG);
        // Extra parameters after v, and the youtu.be short form, must both reduce to the same
        // m.youtube.com watch URL carrying only the id.
        int longId = ideas.add(bia, "Aula", "", 2, "https://www.youtube.com/watch?v=abc123&t=30s", thumb, null).optInt("id");
        int shortId = ideas.add(bia, "Show", "", 2, "https://youtu.be/abc123?t=30", thumb, null).optInt("id");

        assertEquals("http://m.youtube.com/watch?v=abc123", lastLoadedUrl(play(longId, R.id.imgIdea)));
        assertEquals("http://m.youtube.com/watch?v=abc123", lastLoadedUrl(play(shortId, R.id.imgIdea)));
    }

    @Test
    public void theAudioPlaysAgainAfterItsEndAfterLeavingTheAppAndAfterRotation() {
        signInWithAuthor();
        String audio = fileUrl("3gp", "audio/3gpp", new byte[64]);
        int audioId = Ideas.of(server.store()).add(bia, "Som", "", 1, audio, null, null).optInt("id");
        // A 4000 ms length shows as 00:04, and it lets a 5 s idle play the track to its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(4000, 0));
        // The device's player refuses calls its state does not allow, as Android's does.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(
                ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // Records the executor threads alive before playback; after destroy, no thread outside
        // this set may remain.
        Set<Thread> threads = executorThreads();
        ActivityController<PlaybackActivity> playback = playing(audioId, R.id.imgAudioThumb);

        // Played to its end, a tap plays it again.
        View sound = playWhenLoaded(playback.get());
        // Idling 5 s runs past the 4 s track, so the player reaches completion before the next
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        sound.findViewById(R.id.btnPlayback).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertPlays(sound);
        // The user leaves the app and comes back to it.
        playback.pause().stop().restart().resume();
        assertPlays(playWhenLoaded(playback.get()));
        // Rotated, it loads the same audio.
        playback.recreate();
        assertPlays(playWhenLoaded(playback.get()));

        // Closed, it leaves no thread of its own running.
        playback.pause().stop().destroy();
        // The threads may take a moment to end. The test therefore waits until every current
        // executor thread is one that existed before playback.
        idleUntil(() -> threads.containsAll(executorThreads()));
    }

    private void signInWithAuthor() {
        signIn("ana", "segredo1");
        bia = user("bia");
    }

    /** Opens the idea screen (as a notification or the explore grid does) and taps its media. */
    private PlaybackActivity play(int ideaId, int mediaView) {
        // loaded waits for the content panel, so the media view is filled in before the tap.
        IdeaActivity idea = loaded(open(IdeaActivity.class, ideaIntent(ideaId)));
        idea.findViewById(mediaView).performClick();
        return follow(idea, PlaybackActivity.class);
    }

    /** Opens the idea screen, taps its media and opens the playback it starts, keeping its controller. */
    private ActivityController<PlaybackActivity> playing(int ideaId, int mediaView) {
        IdeaActivity idea = loaded(open(IdeaActivity.class, ideaIntent(ideaId)));
        idea.findViewById(mediaView).performClick();
        // Robolectric builds the started intent into a controller and runs it through setup, so
        // the test can later pause, stop or recreate it.
        return Robolectric.buildActivity(PlaybackActivity.class, next(idea, PlaybackActivity.class)).setup();
    }

    /** The playback after the screen turns: Android recreates it and its fragment. */
    private static PlaybackActivity rotated(ActivityController<PlaybackActivity> playback) {
        // recreate keeps the same controller, so later calls through it reach the new activity.
        return playback.recreate().get();
    }

    /**
     * Reads, through the shadow, the last URL the video fragment's WebView was told to load.
     */
    private static String lastLoadedUrl(PlaybackActivity playback) {
        return shadowOf((WebView) fragmentOf(playback).getView().findViewById(R.id.webViewVideo)).getLastLoadedUrl();
    }

    /** Waits until the audio shows its length (4 s), then taps play; returns the audio's view. */
    private View playWhenLoaded(PlaybackActivity playback) {
        View sound = fragmentOf(playback).getView();
        // The length text is the sign that the audio is ready, and the tap comes only after it
        // shows.
        idleUntil(() -> "00:04".equals(text(sound, R.id.txtPlaybackTime)));
        sound.findViewById(R.id.btnPlayback).performClick();
        // Idling the main looper runs the work the tap posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return sound;
    }

    /**
     * Playing means the error panel is hidden and the play button shows the pause drawable.
     */
    private static void assertPlays(View sound) {
        assertEquals(View.GONE, sound.findViewById(R.id.pnlError).getVisibility());
        ImageView play = sound.findViewById(R.id.btnPlayback);
        assertEquals(R.drawable.ic_btn_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    private Intent ideaIntent(int id) {
        return new Intent(app, IdeaActivity.class).putExtra("ideaId", id);
    }

    private IdeaActivity loaded(IdeaActivity idea) {
        idleUntil(() -> idea.findViewById(R.id.pnlContent).getVisibility() == View.VISIBLE);
        return idea;
    }

    private static Fragment fragmentOf(PlaybackActivity playback) {
        // Each playback holds one fragment in R.id.container, and its class depends on the kind of
        // media.
        return playback.getFragmentManager().findFragmentById(R.id.container);
    }

    /** The URL of a file on the upload server. */
    private String fileUrl(String extension, String contentType, byte[] bytes) {
        // Stores the bytes with their extension and content type in the stub store, and returns
        // the URL they are served at.
        return UploadRoutes.add(server.store(), extension, contentType, bytes).url();
    }

    /** A 1x1 PNG. */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
}
