package br.com.quaverex.mobile;

import static br.com.quaverex.mobile.MyProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Calendar;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;

public class EditProfileTest extends AppTestCase {

    private EditProfileActivity edit;

    @Test
    public void theFormShowsTheProfileChecksEmptyFieldsAndSavesWhatTheNextLoadShows() {
        signIn("ana", "segredo1");
        Store.User ana = server.store().userByName("ana");
        ana.cpfCnpj = "52998224725";
        ana.birthDate = "1990-05-10T12:00:00Z";
        ana.state = "São Paulo";
        ana.city = "Campinas";
        ana.country = "Brasil";
        ana.bio = "Olá, mundo";

        openForm("Campinas");
        assertEquals("ana", text(edit, R.id.lblUsername));
        assertEquals("Nome ana", text(edit, R.id.txtName));
        assertEquals("ana@example.com", text(edit, R.id.txtEmail));
        assertEquals("10/05/1990", text(edit, R.id.txtAnniversary));
        assertEquals("52998224725", text(edit, R.id.txtCPFCNPJ));
        assertEquals("São Paulo", spinner(R.id.spnState).getSelectedItem());
        assertEquals("Olá, mundo", text(edit, R.id.txtAbout));

        assertEquals("Informe seu nome.", saveWithout(R.id.txtName));
        assertEquals("Informe seu e-mail.", saveWithout(R.id.txtEmail));
        assertEquals("Informe sua data de nascimento.", saveWithout(R.id.txtAnniversary));
        assertEquals("Informe seu CPF ou CNPJ.", saveWithout(R.id.txtCPFCNPJ));

        field(R.id.txtName).setText("Ana Souza");
        field(R.id.txtAbout).setText("Conto histórias");
        field(R.id.txtZip).setText("35400000");
        select(R.id.spnState, "Minas Gerais");
        select(R.id.spnCity, "Ouro Preto");
        edit.findViewById(R.id.btnUpdateProfile).performClick();
        idleUntil(() -> "Perfil atualizado com sucesso.".equals(lastAlertMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idleUntil(() -> edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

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
        leo.birthDate = (Calendar.getInstance().get(Calendar.YEAR) - 15) + "-01-15T12:00:00Z";
        leo.parentName = "Paula";
        leo.parentEmail = "paula@example.com";
        leo.parentCpf = "52998224725";
        leo.cpfCnpj = "52998224725";
        leo.state = "Bahia";
        leo.city = "Salvador";

        openForm("Salvador");
        assertEquals(View.VISIBLE, edit.findViewById(R.id.pnlUnderAge).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.pnlCPFCNPJ).getVisibility());
        assertEquals("Paula", text(edit, R.id.txtParentName));
        assertEquals("52998224725", text(edit, R.id.txtParentCPF));

        field(R.id.txtParentName).setText("Paula Dias");
        field(R.id.txtParentEmail).setText("pauladias@example.com");
        edit.findViewById(R.id.btnUpdateProfile).performClick();
        idleUntil(() -> edit.getString(R.string.edit_profile_alert_success_underage).equals(lastAlertMessage()));
        assertEquals("Paula Dias", leo.parentName);
        assertEquals("pauladias@example.com", leo.parentEmail);
        assertEquals("52998224725", leo.cpfCnpj);
    }

    @Test
    public void aPictureFromTheGalleryIsUploadedAndBecomesTheAvatar() throws Exception {
        signIn("ana", "segredo1");
        Store.User ana = server.store().userByName("ana");
        ana.cpfCnpj = "52998224725";
        ana.birthDate = "1990-05-10T12:00:00Z";
        ana.state = "Bahia";
        ana.city = "Salvador";
        // The picture on the device, and the media store that tells where a picked picture lies.
        File picture = new File(app.getCacheDir(), "IMG_0042.jpg");
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        MediaStoreStandIn.path = picture.getAbsolutePath();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);

        openForm("Salvador");
        edit.findViewById(R.id.imgUser).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "42")));

        edit.findViewById(R.id.btnUpdateProfile).performClick();
        idleUntil(() -> "Perfil atualizado com sucesso.".equals(lastAlertMessage()));
        assertTrue(server.requests().stream().anyMatch(q -> q.startsWith("POST /files/upload?")
                && q.contains("fileName=IMG_0042.jpg") && q.contains("type=profile")));
        assertTrue(ana.avatar.length() > 0);

        // My profile shows the new picture, fetched from where the server keeps it.
        MyProfileActivity my = open(MyProfileActivity.class);
        idleUntil(() -> {
            ImageView avatar = my.findViewById(R.id.imgAvatar);
            return avatar != null && avatar.getDrawable() != null;
        });
        assertTrue(server.requests().contains("GET " + new URL(ana.avatar).getPath()));
    }

    /** The device's media store: every picked picture lies at path. */
    public static class MediaStoreStandIn extends ContentProvider {
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            cursor.addRow(new Object[] { path });
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Opens the edit screen and waits until the profile fills it and the city list shows city. */
    private void openForm(String city) {
        edit = open(EditProfileActivity.class);
        idleUntil(() -> city.equals(spinner(R.id.spnCity).getSelectedItem()) && text(edit, R.id.lblUsername).length() > 0);
    }

    /** Presses save with the field emptied; returns the alert's message and puts the text back. */
    private String saveWithout(int id) {
        String before = text(edit, id);
        field(id).setText("");
        ShadowAlertDialog.reset();
        edit.findViewById(R.id.btnUpdateProfile).performClick();
        field(id).setText(before);
        return lastAlertMessage();
    }

    /** Waits for the entry in the spinner's list, picks it as a user would and lets the spinner show it. */
    private void select(int id, String entry) {
        Spinner s = spinner(id);
        idleUntil(() -> position(s, entry) >= 0);
        s.setSelection(position(s, entry));
        idleUntil(() -> s.getSelectedView() != null && entry.equals(text(s.getSelectedView(), android.R.id.text1)));
    }

    private static int position(Spinner s, String entry) {
        for (int i = 0; i < s.getAdapter().getCount(); i++) {
            if (entry.equals(s.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    private EditText field(int id) {
        return edit.findViewById(id);
    }

    private Spinner spinner(int id) {
        return edit.findViewById(id);
    }
}
