/*
 * Tests EditProfileActivity against the test server: each test sets fields of the stored user,
 * opens the form, waits until the profile and the state and city spinners have loaded, then edits
 * and saves. A save is checked either by reopening the form or by reading the stored user
 * directly. The field edit always holds the form opened last, since openForm replaces it, and
 * every helper acts on it. Picture tests go through the avatar chooser and look for a type=profile
 * upload in the request log.
 */
package br.com.quaverex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import java.io.File;
import java.net.URL;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;

public class EditProfileTest extends AppTestCase {

    /**
     * The form under test, replaced each time openForm or open runs.
     */
    private EditProfileActivity edit;

    @Test
    public void theFormShowsTheProfileChecksEmptyFieldsAndSavesWhatTheNextLoadShows() {
        signInAndOpenForm();
        assertEquals("ana", text(edit, R.id.lblUsername));
        assertEquals("Nome ana", text(edit, R.id.txtName));
        assertEquals("ana@example.com", text(edit, R.id.txtEmail));
        // The stored ISO birth date is shown as day/month/year.
        assertEquals("10/05/1990", text(edit, R.id.txtAnniversary));
        assertEquals("52998224725", text(edit, R.id.txtCPFCNPJ));
        assertEquals("São Paulo", spinner(R.id.spnState).getSelectedItem());
        assertEquals("Olá, mundo", text(edit, R.id.txtAbout));

        // Each call empties one required field and puts it back, so every alert comes from that
        // field alone.
        assertEquals("Informe seu nome.", saveWithout(R.id.txtName));
        assertEquals("Informe seu e-mail.", saveWithout(R.id.txtEmail));
        assertEquals("Informe sua data de nascimento.", saveWithout(R.id.txtAnniversary));
        assertEquals("Informe seu CPF ou CNPJ.", saveWithout(R.id.txtCPFCNPJ));

        type(edit, R.id.txtName, "Ana Souza");
        type(edit, R.id.txtAbout, "Conto histórias");
        type(edit, R.id.txtZip, "35400000");
        select(spinner(R.id.spnState), "Minas Gerais");
        select(spinner(R.id.spnCity), "Ouro Preto");
        // The cities list holds Ouro Preto only after Minas Gerais is selected, hence the order of
        // the two selects.
        edit.findViewById(R.id.btnUpdateProfile).performClick();
        // Saving goes to the server, so the test waits for the success alert instead of reading it
        // on the click.
        idleUntil(() -> "Perfil atualizado com sucesso.".equals(lastAlertMessage()));
        clickAlert(DialogInterface.BUTTON_NEUTRAL);
        idleUntil(() -> edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // Reopening reads everything again from the server, so the values below prove they were
        // saved; the birth date was not touched and keeps its value.
        openForm("Ouro Preto");
        assertEquals("Ana Souza", text(edit, R.id.txtName));
        assertEquals("Minas Gerais", spinner(R.id.spnState).getSelectedItem());
        assertEquals("Conto histórias", text(edit, R.id.txtAbout));
        assertEquals("35400000", text(edit, R.id.txtZip));
        assertEquals("10/05/1990", text(edit, R.id.txtAnniversary));
    }

    @Test
    public void aMinorEditsTheParentFieldsInsteadOfTheCpf() {
        signIn("leo", "segredo1");
        Store.User leo = server.store().userByName("leo");
        // Fifteen years before the current year keeps the user under age whenever the test runs.
        leo.birthDate = (Calendar.getInstance().get(Calendar.YEAR) - 15) + "-01-15T12:00:00Z";
        leo.parentName = "Paula";
        leo.parentEmail = "paula@example.com";
        leo.parentCpf = "52998224725";
        leo.cpfCnpj = "52998224725";
        leo.state = "Bahia";
        leo.city = "Salvador";

        openForm("Salvador");
        // Under age, the parent panel replaces the CPF or CNPJ field.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.pnlUnderAge).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.pnlCPFCNPJ).getVisibility());
        assertEquals("Paula", text(edit, R.id.txtParentName));
        assertEquals("52998224725", text(edit, R.id.txtParentCPF));

        type(edit, R.id.txtParentName, "Paula Dias");
        type(edit, R.id.txtParentEmail, "pauladias@example.com");
        edit.findViewById(R.id.btnUpdateProfile).performClick();
        idleUntil(() -> edit.getString(R.string.edit_profile_alert_success_underage).equals(lastAlertMessage()));
        // The stored user gets the new parent fields while its own cpfCnpj stays as it was.
        assertEquals("Paula Dias", leo.parentName);
        assertEquals("pauladias@example.com", leo.parentEmail);
        assertEquals("52998224725", leo.cpfCnpj);
    }

    @Test
    public void aPictureFromTheGalleryIsUploadedAndBecomesTheAvatar() throws Exception {
        File picture = MediaStoreStandIn.deviceFile("IMG_0042.jpg", MediaStoreStandIn.jpeg(8, 6));
        Store.User ana = signInAndOpenForm();
        edit.findViewById(R.id.imgUser).performClick();
        // Item 0 of the avatar chooser is the gallery pick.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        MediaStoreStandIn.pick(edit, pick, picture, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        edit.findViewById(R.id.btnUpdateProfile).performClick();
        idleUntil(() -> "Perfil atualizado com sucesso.".equals(lastAlertMessage()));
        assertTrue(server.requests().stream().anyMatch(q -> q.startsWith("POST /files/upload?")
                && q.contains("fileName=IMG_0042.jpg") && q.contains("type=profile")));

        // My profile shows the new picture, fetched from where the server keeps it.
        MyProfileActivity my = open(MyProfileActivity.class);
        idleUntil(() -> {
            ImageView avatar = my.findViewById(R.id.imgAvatar);
            return avatar != null && avatar.getDrawable() != null;
        });
        // Saving sets the user's avatar URL, and My profile must have fetched exactly that path
        // from the server.
        assertTrue(server.requests().contains("GET " + new URL(ana.avatar).getPath()));
    }

    @Test
    public void aCancelledPhotoOrAPictureWithNoFileSavesTheProfileWithoutAnUpload() throws Exception {
        MediaStoreStandIn.withCamera();
        signInAndOpenForm();
        edit.findViewById(R.id.imgUser).performClick();
        // Item 1 is the camera; cancelling it leaves no picture to upload.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent capture = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        shadowOf(edit).receiveResult(capture, Activity.RESULT_CANCELED, null);
        saveWithoutAnUpload();

        // A picture kept only in the cloud has no file path in the media store.
        openForm("Campinas");
        edit.findViewById(R.id.imgUser).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // A null file gives a media-store row with no path, so the save goes ahead with no upload.
        MediaStoreStandIn.pick(edit, shadowOf(edit).getNextStartedActivityForResult().intent, null, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        saveWithoutAnUpload();
    }

    @Test
    public void statesOrCitiesThatFailToLoadShowTheLoadingFailureAndCloseTheForm() throws Exception {
        signInAndOpenForm();
        // With the state's cities removed, selecting it makes the city load fail.
        server.store().state("Minas Gerais").remove("cities");
        select(spinner(R.id.spnState), "Minas Gerais");
        String failed = edit.getString(R.string.edit_profile_alert_fail_loading);
        idleUntil(() -> failed.equals(lastAlertMessage()));
        clickAlert(DialogInterface.BUTTON_NEUTRAL);
        // Dismissing the failure alert closes the form.
        assertTrue(edit.isFinishing());

        // Removing the states makes the load fail as the form opens, before any city is asked for.
        server.store().seed.remove("states");
        ShadowAlertDialog.reset();
        edit = open(EditProfileActivity.class);
        idleUntil(() -> failed.equals(lastAlertMessage()));
    }

    /** Presses save, waits until the profile is saved, and checks that no picture was uploaded. */
    private void saveWithoutAnUpload() {
        // Cleared so the success alert waited on belongs to this save, not an earlier one.
        ShadowAlertDialog.reset();
        edit.findViewById(R.id.btnUpdateProfile).performClick();
        idleUntil(() -> "Perfil atualizado com sucesso.".equals(lastAlertMessage()));
        assertFalse(server.requests().stream().anyMatch(q -> q.startsWith("POST /files/upload")));
    }

    /** Signs ana in with a complete profile in Campinas and opens the form. */
    private Store.User signInAndOpenForm() {
        signIn("ana", "segredo1");
        Store.User ana = user("ana");
        ana.cpfCnpj = "52998224725";
        // Stored as an ISO instant at noon, which the form shows as 10/05/1990.
        ana.birthDate = "1990-05-10T12:00:00Z";
        ana.state = "São Paulo";
        ana.city = "Campinas";
        ana.bio = "Olá, mundo";
        openForm("Campinas");
        return ana;
    }

    /** Opens the edit screen and waits until the profile fills it and the city list shows city. */
    private void openForm(String city) {
        edit = open(EditProfileActivity.class);
        // Waits on both, since the profile's text and the city spinner fill in from separate
        // loads.
        idleUntil(() -> city.equals(spinner(R.id.spnCity).getSelectedItem()) && text(edit, R.id.lblUsername).length() > 0);
    }

    /** Presses save with the field emptied; returns the alert's message and puts the text back. */
    private String saveWithout(int id) {
        String before = text(edit, id);
        type(edit, id, "");
        ShadowAlertDialog.reset();
        edit.findViewById(R.id.btnUpdateProfile).performClick();
        // The text goes back before the alert is read; the empty-field alert already showed on the
        // click, with no server call.
        type(edit, id, before);
        return lastAlertMessage();
    }

    private Spinner spinner(int id) {
        return edit.findViewById(id);
    }
}
