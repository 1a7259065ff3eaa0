/*
 * Covers the media path of an idea: the form gets a file from a MediaStore picker, from
 * RecordAudioActivity or from the camera's output URI, and publishing hands it to MainActivity,
 * which posts the file to the upload endpoint first and only then creates the idea. Picker and
 * camera results are given to the form with MediaStoreStandIn.pick or receiveResult, using the
 * intent that choose reads back from what the form started. Uploads are checked through the test
 * server's request log by query parts (fileName, contentType, mediaType), and stored files are
 * fetched back from their media_url. The last tests cover the upload panel's retry and cancel,
 * form recreation and a cancelled camera.
 */
package br.com.quaverex.mobile;

import static br.com.quaverex.mobile.MediaStoreStandIn.deviceFile;
import static br.com.quaverex.mobile.MediaStoreStandIn.jpeg;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import stubserver.Ideas;

/**
 * Audio and image ideas: the file comes from a picker, the recorder or the camera, MainActivity
 * uploads it and then creates the idea; and what the upload panel does when that fails. Picker
 * and camera apps are not run: each test hands the form the result they would give.
 */
public class CreateMediaIdeaTest extends IdeaFormTestCase {

    @Test
    public void anAudioFileFromThePickerIsUploadedAsAudio3gppAndPosted() throws Exception {
        // deviceFile places these bytes on the device under this name, and the upload's fileName
        // query part is taken from that name.
        File audio = deviceFile("Gravacao_feira.3gp", "som da feira".getBytes("UTF-8"));
        MainActivity main = signInAndOpenMain();
        CreateIdeaActivity form = openForm(main);
        type(form, R.id.txtTitle, "Som da feira");

        form.findViewById(R.id.btnAudio).performClick();
        // Item 0 of the audio chooser is the picker, whose intent targets the external audio
        // collection.
        Intent pick = choose(form, 0);
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // Answers the picker with a URI whose media-store row points at the file, as a real picker
        // would.
        MediaStoreStandIn.pick(form, pick, audio, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        assertEquals(View.VISIBLE, form.findViewById(R.id.pnlAudioInfo).getVisibility());

        publish(form, main);
        // The upload panel is visible from the moment Main takes the result until the idea
        // appears, as the later GONE check shows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.pnlUpload).getVisibility());
        View row = newestRow(main, "Som da feira");
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgAudioThumb).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.pnlUpload).getVisibility());
        // Query values are URL-encoded, so audio/3gpp appears as audio%2F3gpp; mediaType 1 on
        // upload matches content_type 1 on the idea.
        assertTrue(uploaded("fileName=Gravacao_feira.3gp", "contentType=audio%2F3gpp", "type=idea", "mediaType=1"));
        JSONObject idea = Ideas.of(server.store()).newestFirst().get(0);
        assertEquals(1, idea.getInt("content_type"));
        // The stored file is served back from the idea's URL, for playback.
        assertArrayEquals(Files.readAllBytes(audio.toPath()), fetch(idea.getString("media_url")));
    }

    @Test
    public void aRecordedAudioComesBackWithItsLengthAndIsPosted() throws Exception {
        MainActivity main = signInAndOpenMain();
        CreateIdeaActivity form = openForm(main);
        type(form, R.id.txtTitle, "Canto do sabiá");
        form.findViewById(R.id.btnAudio).performClick();
        // Item 1 of the audio chooser starts RecordAudioActivity rather than an outside app.
        Intent recorderStart = choose(form, 1);
        assertEquals(RecordAudioActivity.class.getName(), recorderStart.getComponent().getClassName());
        // Opened with the very intent the form started, so it gets whatever extras the form put in
        // it.
        RecordAudioActivity recorder = open(RecordAudioActivity.class, recorderStart);

        // The device's player reads the recording as 4 s long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        View record = recorder.findViewById(R.id.btnRecordControl);
        View play = recorder.findViewById(R.id.imgPlayRecord);
        // First tap starts recording and keeps play hidden; the second stops it and shows play.
        record.performClick();
        assertEquals(View.GONE, play.getVisibility());
        record.performClick();
        assertEquals(View.VISIBLE, play.getVisibility());
        // The 4000 ms the player reports is shown as minutes and seconds, 00:04.
        assertEquals("00:04", text(recorder, R.id.txtRecordTime));
        // Starts playback and taps again, so accepting happens after play was used.
        play.performClick();
        play.performClick();
        shadowOf(recorder).clickMenuItem(R.id.action_record_accept);
        assertTrue(recorder.isFinishing());
        Intent recording = shadowOf(recorder).getResultIntent();
        // audioTime carries the length in milliseconds back to the form, which shows it as 00:04
        // too.
        assertEquals(4000, recording.getIntExtra("audioTime", 0));
        // Robolectric's MediaRecorder writes no file: put there what the microphone would have recorded.
        Files.write(new File(recording.getData().toString()).toPath(), "sabiá".getBytes("UTF-8"));
        // The form gets the result for the same request intent, as it would on returning from the
        // recorder.
        shadowOf(form).receiveResult(recorderStart, shadowOf(recorder).getResultCode(), recording);
        assertEquals("00:04", text(form, R.id.txtAudioTime));

        publish(form, main);
        newestRow(main, "Canto do sabiá");
        // Only the prefix of the file name is matched because the recorder makes the rest of it.
        assertTrue(uploaded("fileName=3GP_", "contentType=audio%2F3gpp", "mediaType=1"));
    }

    @Test
    public void theRecorderPlaysAgainAfterTheEndOrLeavingAndKeepsARecordingLeftUnfinished() throws Exception {
        MainActivity main = signInAndOpenMain();
        CreateIdeaActivity form = openForm(main);
        form.findViewById(R.id.btnAudio).performClick();
        Intent recorderStart = choose(form, 1);
        // The device's player reads each recording as 4 s long and refuses calls its state does not allow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        // Every player made is kept so the end can prove each was released; EMULATE makes a call
        // in the wrong state fail as on a device.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(shadow);
        });
        // Threads running before the recorder opens, to compare with those left after it closes.
        Set<Thread> threads = executorThreads();
        // A controller is used instead of open so the test can pause, resume and destroy the
        // activity.
        ActivityController<RecordAudioActivity> recorder = Robolectric.buildActivity(RecordAudioActivity.class, recorderStart).setup();
        ImageButton record = recorder.get().findViewById(R.id.btnRecordControl);
        View play = recorder.get().findViewById(R.id.imgPlayRecord);

        record.performClick();
        record.performClick();
        play.performClick();
        // The newest player is the one checked, since more than one is made over the test.
        assertEquals(State.STARTED, players.get(players.size() - 1).getState());
        // Played to its end, a tap plays it again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        play.performClick();
        assertEquals(State.STARTED, players.get(players.size() - 1).getState());
        // The user leaves the app while it plays, comes back and taps play.
        recorder.pause().resume();
        play.performClick();
        assertEquals(State.STARTED, players.get(players.size() - 1).getState());
        // Left while recording, the recording ends there and can be played on return.
        record.performClick();
        recorder.pause().resume();
        // The record button back on its rec drawable shows the pause stopped the recording.
        assertEquals(R.drawable.ic_form_publicar_audio_btn_rec, shadowOf(record.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, play.getVisibility());

        // Closed, it has released every player it made and leaves no thread of its own running.
        recorder.pause().stop().destroy();
        // Every player must have reached END, which only release gives.
        players.forEach(p -> assertEquals(State.END, p.getState()));
        // Waits until every executor thread now running was already running before the recorder
        // opened.
        idleUntil(() -> threads.containsAll(executorThreads()));
    }

    @Test
    public void anImageFromTheGalleryIsUploadedAndTheTimelineShowsItsThumb() throws Exception {
        File picture = deviceFile("IMG_0042.jpg", jpeg(16, 12));
        MainActivity main = signInAndOpenMain();
        CreateIdeaActivity form = openForm(main);
        type(form, R.id.txtTitle, "Mural da escola");

        // A picture kept only in the cloud has no file path in the media store: no content yet.
        form.findViewById(R.id.btnPicture).performClick();
        // A null file gives a media-store row with no path, so nothing is attached and publish
        // reports missing content.
        MediaStoreStandIn.pick(form, choose(form, 0), null, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        publishAndExpectAlert(form, R.string.create_idea_alert_empty_content);

        form.findViewById(R.id.btnPicture).performClick();
        Intent pick = choose(form, 0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        MediaStoreStandIn.pick(form, pick, picture, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The preview shows only when the picture was attached.
        assertEquals(View.VISIBLE, form.findViewById(R.id.imgPreview).getVisibility());

        publish(form, main);
        View row = newestRow(main, "Mural da escola");
        assertTrue(uploaded("fileName=IMG_0042.jpg", "contentType=image%2Fjpeg", "mediaType=3"));
        assertEquals(3, Ideas.of(server.store()).newestFirst().get(0).getInt("content_type"));
        ImageView image = row.findViewById(R.id.imgIdea);
        // Width 16 matches jpeg(16, 12), so this waits until the row shows the decoded uploaded
        // image, not a placeholder.
        idleUntil(() -> bitmapOf(image) != null && bitmapOf(image).getWidth() == 16);
    }

    @Test
    public void aPhotoFromTheCameraIsUploadedAsJpeg() throws Exception {
        MediaStoreStandIn.withCamera();
        MainActivity main = signInAndOpenMain();
        CreateIdeaActivity form = openForm(main);
        type(form, R.id.txtTitle, "Pôr do sol");

        form.findViewById(R.id.btnPicture).performClick();
        Intent capture = choose(form, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera writes the photo where it was asked to (the media store's file) and answers OK with no data.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The form asks the camera to write into a media-store URI, and MediaStoreStandIn.path is
        // the file behind it.
        assertEquals(MediaStore.AUTHORITY, output.getAuthority());
        File file = new File(MediaStoreStandIn.path);
        byte[] photo = jpeg(20, 15);
        Files.write(file.toPath(), photo);
        // An empty Intent, because the camera answers OK with no data and the form must read the
        // photo from the path it gave.
        shadowOf(form).receiveResult(capture, Activity.RESULT_OK, new Intent());
        assertEquals(View.VISIBLE, form.findViewById(R.id.imgPreview).getVisibility());

        publish(form, main);
        newestRow(main, "Pôr do sol");
        // The upload's name is the name of the file the camera wrote.
        assertTrue(uploaded("fileName=" + file.getName(), "contentType=image%2Fjpeg"));
        assertArrayEquals(photo, fetch(Ideas.of(server.store()).newestFirst().get(0).getString("media_url")));
    }

    @Test
    public void aFailedUploadNeverCreatesTheIdeaAndRetrySendsItAgain() throws Exception {
        File picture = deviceFile("IMG_0043.jpg", jpeg(8, 6));
        MainActivity main = signInAndOpenMain();
        CreateIdeaActivity form = openForm(main);
        type(form, R.id.txtTitle, "Feira de trocas");
        form.findViewById(R.id.btnPicture).performClick();
        MediaStoreStandIn.pick(form, choose(form, 0), picture, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // The upload server refuses the upload (the token is withdrawn meanwhile).
        Runnable giveBack = withdrawToken();
        publish(form, main);
        View fail = main.findViewById(R.id.pnlUploadFail);
        idleUntil(() -> fail.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.timeline_publish_error), text(main, R.id.txtUploadStatus));
        // On failure the progress bar hides and the fail panel with retry and cancel shows in its
        // place.
        assertEquals(View.GONE, main.findViewById(R.id.pgUpload).getVisibility());
        // No create request after a failed upload, so there is never an idea without its file.
        assertFalse(server.requests().stream().anyMatch(q -> q.startsWith("POST /api/idea_create")));
        assertTrue(Ideas.of(server.store()).newestFirst().isEmpty());

        giveBack.run();
        main.findViewById(R.id.btnRetry).performClick();
        newestRow(main, "Feira de trocas");
        assertEquals(View.GONE, main.findViewById(R.id.pnlUpload).getVisibility());
        // Two uploads in all: the refused one and the one retry sent.
        assertEquals(2, server.requests().stream().filter(q -> q.startsWith("POST /files/upload?")).count());
    }

    @Test
    public void aFailedCreateShowsTheErrorAndCancelAsksBeforeHidingThePanel() {
        MainActivity main = signInAndOpenMain();
        CreateIdeaActivity form = openForm(main);
        type(form, R.id.txtTitle, "Biblioteca na praça");
        type(form, R.id.txtDescription, "Livros para trocar");
        // Barred from posting after the form opened: the server refuses the idea.
        user("ana").barredFromPosting = true;
        publish(form, main);
        View panel = main.findViewById(R.id.pnlUpload);
        View fail = main.findViewById(R.id.pnlUploadFail);
        idleUntil(() -> fail.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.timeline_publish_error), text(main, R.id.txtUploadStatus));

        // Cancel asks first; the negative answer closes the dialog and leaves the fail panel in
        // place.
        main.findViewById(R.id.btnCancel).performClick();
        assertEquals(main.getString(R.string.timeline_publish_cancel_message), lastAlertMessage());
        clickAlert(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(View.VISIBLE, panel.getVisibility());

        main.findViewById(R.id.btnCancel).performClick();
        // The positive answer hides the panel, and the refused idea is never stored.
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> panel.getVisibility() == View.GONE);
        assertTrue(Ideas.of(server.store()).newestFirst().isEmpty());
    }

    @Test
    public void aPhotoTakenWhileTheFormIsRecreatedIsAttached() throws Exception {
        MediaStoreStandIn.withCamera();
        MainActivity main = signInAndOpenMain();
        ShadowAlertDialog.reset();
        // Opened by hand instead of with openForm because recreate needs an ActivityController;
        // next reads the intent Main started.
        shadowOf(main).clickMenuItem(R.id.action_create_idea);
        ActivityController<CreateIdeaActivity> form = Robolectric.buildActivity(CreateIdeaActivity.class,
                next(main, CreateIdeaActivity.class)).setup();
        idleUntil(() -> !form.get().dialog.isShowing());
        type(form.get(), R.id.txtTitle, "Lua cheia");
        form.get().findViewById(R.id.btnPicture).performClick();
        Intent capture = choose(form.get(), 1);
        // The camera writes the photo before the form is recreated, as it would while in front.
        Files.write(new File(MediaStoreStandIn.path).toPath(), jpeg(20, 15));

        // The screen turns while the camera is in front: Android recreates the form, then hands it the photo.
        form.recreate();
        idleUntil(() -> !form.get().dialog.isShowing());
        // The result goes to the new instance, which must still know where it asked the camera to
        // write.
        shadowOf(form.get()).receiveResult(capture, Activity.RESULT_OK, new Intent());
        assertEquals(View.VISIBLE, form.get().findViewById(R.id.imgPreview).getVisibility());
        publish(form.get(), main);
        newestRow(main, "Lua cheia");
        // The camera file's name is made by the form, so only its JPEG_ prefix is matched.
        assertTrue(uploaded("fileName=JPEG_", "contentType=image%2Fjpeg", "mediaType=3"));
    }

    @Test
    public void aCancelledCameraKeepsThePictureChosenBefore() throws Exception {
        MediaStoreStandIn.withCamera();
        File picture = deviceFile("IMG_0044.jpg", jpeg(8, 6));
        MainActivity main = signInAndOpenMain();
        CreateIdeaActivity form = openForm(main);
        type(form, R.id.txtTitle, "Horta comunitária");
        form.findViewById(R.id.btnPicture).performClick();
        MediaStoreStandIn.pick(form, choose(form, 0), picture, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        form.findViewById(R.id.btnPicture).performClick();
        // A cancelled camera returns no data and must leave the earlier attachment alone.
        shadowOf(form).receiveResult(choose(form, 1), Activity.RESULT_CANCELED, null);
        // Back to the picture button, the user closes its chooser: the picture chosen before stays.
        form.findViewById(R.id.btnPicture).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(View.VISIBLE, form.findViewById(R.id.imgPreview).getVisibility());
        publish(form, main);
        newestRow(main, "Horta comunitária");
        assertTrue(uploaded("fileName=IMG_0044.jpg", "contentType=image%2Fjpeg"));
    }

    ////    HELPERS

    /** Picks item of the form's source chooser (0 file, 1 record or camera) and returns what it started. */
    private Intent choose(CreateIdeaActivity form, int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // Robolectric removes the intent it returns, so each call reads the next activity the form
        // started.
        return shadowOf(form).getNextStartedActivityForResult().intent;
    }

    /** True when an upload was posted whose query holds every part. */
    private boolean uploaded(String... parts) {
        // Each part is matched as a substring of the request line, so a prefix such as
        // fileName=3GP_ is enough.
        return server.requests().stream().anyMatch(q -> q.startsWith("POST /files/upload?")
                && java.util.Arrays.stream(parts).allMatch(q::contains));
    }

    private static byte[] fetch(String url) throws Exception {
        // Reads the whole body the URL serves, for comparing with the bytes written on the device.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
