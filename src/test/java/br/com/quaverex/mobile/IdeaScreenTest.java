package br.com.quaverex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import br.com.quaverex.mobile.fragment.PlaybackAudioFragment;
import br.com.quaverex.mobile.fragment.PlaybackImageFragment;
import br.com.quaverex.mobile.fragment.PlaybackTextFragment;
import br.com.quaverex.mobile.fragment.PlaybackVideoFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.Ideas;
import stubserver.Store;
import stubserver.UploadRoutes;

public class IdeaScreenTest extends AppTestCase {

    private Store.User bia;

    @Test
    public void theRowOpensTheIdeaScreenAndReadMorePlaysTheWholeText() {
        signInWithAuthor();
        IdeaActivity missing = open(IdeaActivity.class, ideaIntent(999));
        idleUntil(() -> missing.findViewById(R.id.pnlError).getVisibility() == View.VISIBLE);

        StringBuilder text = new StringBuilder();
        while (text.length() < 400) {
            text.append("Uma ideia longa. ");
        }
        textIdea(bia, "Ideia longa", text.toString());
        MainActivity main = open(MainActivity.class);
        timeline(main).getChildAt(0).findViewById(R.id.pnlText).performClick();

        IdeaActivity idea = loaded(follow(main, IdeaActivity.class));
        assertEquals("Ideia longa", text(idea, R.id.txtIdeaTitle));
        assertEquals("bia", text(idea, R.id.txtAuthor));
        assertTrue(text(idea, R.id.txtIdeaDescription).startsWith("Uma ideia longa."));
        idea.findViewById(R.id.btnReadMore).performClick();

        PlaybackActivity playback = follow(idea, PlaybackActivity.class);
        PlaybackTextFragment fragment = (PlaybackTextFragment) fragmentOf(playback);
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
        assertEquals(image, playback.getIntent().getStringExtra("path"));
        ImageView viewer = fragmentOf(playback).getView().findViewById(R.id.imgViewer);
        assertTrue(fragmentOf(playback) instanceof PlaybackImageFragment);
        idleUntil(() -> viewer.getDrawable() instanceof BitmapDrawable);

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(125000, 0));
        playback = play(audioId, R.id.imgAudioThumb);
        assertEquals(audio, playback.getIntent().getStringExtra("path"));
        PlaybackAudioFragment sound = (PlaybackAudioFragment) fragmentOf(playback);
        idleUntil(() -> "02:05".equals(text(sound.getView(), R.id.txtPlaybackTime)));
        ImageView play = sound.getView().findViewById(R.id.btnPlayback);
        play.performClick();
        assertEquals(R.drawable.ic_btn_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        playback = play(videoId, R.id.imgIdea);
        WebView web = ((PlaybackVideoFragment) fragmentOf(playback)).getView().findViewById(R.id.webViewVideo);
        assertEquals("http://m.youtube.com/watch?v=abc123", shadowOf(web).getLastLoadedUrl());
    }

    private void signInWithAuthor() {
        signIn("ana", "segredo1");
        bia = user("bia");
    }

    /** Opens the idea screen (as a notification or the explore grid does) and taps its media. */
    private PlaybackActivity play(int ideaId, int mediaView) {
        IdeaActivity idea = loaded(open(IdeaActivity.class, ideaIntent(ideaId)));
        idea.findViewById(mediaView).performClick();
        return follow(idea, PlaybackActivity.class);
    }

    private Intent ideaIntent(int id) {
        return new Intent(app, IdeaActivity.class).putExtra("ideaId", id);
    }

    private IdeaActivity loaded(IdeaActivity idea) {
        idleUntil(() -> idea.findViewById(R.id.pnlContent).getVisibility() == View.VISIBLE);
        return idea;
    }

    private static Fragment fragmentOf(PlaybackActivity playback) {
        return playback.getFragmentManager().findFragmentById(R.id.container);
    }

    /** The URL of a file on the upload server. */
    private String fileUrl(String extension, String contentType, byte[] bytes) {
        return UploadRoutes.add(server.store(), extension, contentType, bytes).url();
    }

    /** A 1x1 PNG. */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
}
