/*
 * Drives the whole admin activity under Robolectric against the in-memory Firebase stubs, by
 * typing into views, clicking, and reading back view texts and store documents. Each test begins
 * with an empty store, an admin account in the auth stub and a fresh activity. The helpers drain
 * the main looper after each action, so task listeners have run before any assertion. Together the
 * tests cover the start screen, sign-in checks, key generation, reissuing and deleting requests,
 * deleting activated keys, the saved sold-key list and account creation for new keys.
 */
package com.telvevan.license;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.telvevan.license.util.CipherUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import androidx.appcompat.app.AlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TNTKeyAdminActivityTest {
    private static final FirebaseFirestore db = FirebaseFirestore.getInstance();
    private TNTKeyAdminActivity activity;

    @Before
    public void emptyStore() {
        // Removes every document of the three collections, so one test never sees another's keys,
        // requests or devices.
        for (String collection : new String[] {"key", "ime", "device"}) {
            for (DocumentSnapshot document : result(db.collection(collection).get()).getDocuments()) {
                db.collection(collection).document(document.getId()).delete();
            }
        }
        // If the account already exists, the stub just returns a failed task, which is ignored
        // here.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("keyadmin@gmail.com", "admin123");
        activity = Robolectric.buildActivity(TNTKeyAdminActivity.class).setup().get();
    }

    private static <T> T result(Task<T> task) {
        // Runs everything queued on the main looper before the result is read, so the task has
        // completed.
        shadowOf(getMainLooper()).idle();
        return task.getResult();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private void click(int id) {
        view(id).performClick();
        // Idling after the click lets the asynchronous work the click started finish before the
        // test reads anything.
        shadowOf(getMainLooper()).idle();
    }

    private void signIn(String email, String password) {
        type(R.id.edittextrequestmail, email);
        type(R.id.edittextrequestactivated, password);
        click(R.id.btnLoginActivated);
    }

    /**
     * Opens the generate panel, types the amount and uploads that many new keys.
     */
    private void generate(String amount) {
        click(R.id.buttonGenerateKey);
        type(R.id.makekeydetaillist, amount);
        click(R.id.btnUploadKey);
    }

    private void putRequest(String requestId, String license) {
        Map<String, Object> request = new HashMap<>();
        request.put("license", license);
        db.collection("ime").document(requestId).set(request);
    }

    /** A device's request, re-issued by the admin; returns the key it got. */
    private String activate(String requestId, String license) {
        putRequest(requestId, license);
        click(R.id.buttonRequestWait);
        type(R.id.edittextrequestidlayout, requestId);
        click(R.id.btnReNewKey);
        click(R.id.buttonActivated);
        // Reads index 0, so callers rely on this being the only activated key in the store.
        return activity.activatedKeys.get(0).getKey();
    }

    private void confirmDelete(String key) {
        type(R.id.edittextkeyidlayout, key);
        click(R.id.btnDeleteActivatedKey);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void startShowsOnlyTheLoginPanelAndKeepsTheFirstStartTime() throws Exception {
        assertEquals(View.VISIBLE, view(R.id.mainactivatedlayout).getVisibility());
        assertEquals(View.GONE, view(R.id.maincontentlayout).getVisibility());
        assertEquals(View.GONE, view(R.id.bottomlayout).getVisibility());
        // The first start records a start time, and a later start must keep it.
        long start = activity.licenseStore.getStartTime();
        assertTrue(start > 0);

        File sold = new File(activity.getExternalFilesDir(null), "sold.txt");
        // The padded line and the blank line show that the sold list is read back trimmed and
        // without empty lines: " abc1234 \n\nzzz9999\n" becomes "abc1234\nzzz9999\n".
        Files.write(sold.toPath(), " abc1234 \n\nzzz9999\n".getBytes());
        // Rebuilding the activity stands for an app restart.
        activity = Robolectric.buildActivity(TNTKeyAdminActivity.class).setup().get();
        assertEquals(start, activity.licenseStore.getStartTime());
        assertEquals("abc1234\nzzz9999\n", activity.soldKeyInput.getText().toString());
    }

    @Test
    public void signInChecksFieldsAddressAndPasswordThenOpensNewKeys() {
        signIn("", "");
        // Empty fields put the prompt into the email field itself.
        assertEquals("Nhập email", text(R.id.edittextrequestmail));
        signIn("someone", "admin123");
        assertNull(ShadowToast.getLatestToast());
        assertEquals(View.VISIBLE, view(R.id.activatedparentlayout).getVisibility());

        signIn("keyadmin", "wrong");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Đăng nhập lỗi"));
        assertEquals(View.VISIBLE, view(R.id.mainactivatedlayout).getVisibility());
        assertEquals(View.GONE, view(R.id.maincontentlayout).getVisibility());

        signIn("keyadmin@gmail.com", "admin123");
        assertEquals(View.GONE, view(R.id.mainactivatedlayout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.newkeyslayout).getVisibility());
        // The store is empty after sign-in, so the new-key panel reports that no keys are left.
        assertEquals("Kho mã mới đã hết.", text(R.id.newkeydetailtitle));
        // A successful sign-in also records the signed-in email under this device's id.
        assertEquals("keyadmin@gmail.com",
                result(db.collection("device").document(activity.getAndroidId()).get()).getString("email"));
    }

    @Test
    public void generatedKeysShowAsNewKeys() {
        signIn("keyadmin", "admin123");
        click(R.id.buttonGenerateKey);
        type(R.id.makekeydetaillist, "3");
        ((EditText) view(R.id.makekeydetaillist)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(getMainLooper()).idle();
        assertEquals("Đã tải lên 3 mã mới", text(R.id.btnGenerateKey));
        click(R.id.buttonNewKeys);
        assertEquals("Số lượng mã mới trong kho 3", text(R.id.newkeydetailtitle));
        assertEquals(3, text(R.id.newkeydetaillist).split("\n").length);
        // Generated keys are seven characters long.
        assertEquals(7, activity.newKeys.get(0).length());
    }

    @Test
    public void requestIsReissuedFromItsRowAgainByIdAndFoundAsActivated() throws Exception {
        signIn("keyadmin", "admin123");
        generate("2");
        putRequest("r1", "an,0900,pixel,1/1/2026");
        click(R.id.buttonRequestWait);
        assertEquals("Số lượng yêu cầu 1", text(R.id.requestkeydetaillist));
        ListView list = (ListView) view(R.id.listviewrequestkey);
        View row = list.getAdapter().getView(0, null, list);
        String encrypted = CipherUtil.encrypt("r1");
        // A request row shows the last 8 characters of the encrypted request id, then ", " and the
        // license.
        assertEquals(encrypted.substring(encrypted.length() - 8) + ", an,0900,pixel,1/1/2026",
                ((TextView) row.findViewById(R.id.textviewCaplaim)).getText().toString());
        // The row's own button reissues the request, which deletes it, so the count drops to 0.
        row.findViewById(R.id.btCaplaima).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Số lượng yêu cầu 0", text(R.id.requestkeydetaillist));
        click(R.id.buttonActivated);
        String key = activity.activatedKeys.get(0).getKey();
        assertEquals("Đã cấp mã: " + key + "(an,0900,pixel,1/1/2026,r1)", text(R.id.edittextresponsekeylayout));
        assertEquals(encrypted, activity.activatedKeys.get(0).getEncrypt());

        // A new request with the same id is matched by label to the same key, and the key's label
        // takes the new license.
        putRequest("r1", "an,0900,pixel,2/1/2026");
        click(R.id.buttonRequestWait);
        type(R.id.edittextrequestidlayout, "r1");
        click(R.id.btnReNewKey);
        assertEquals("Đã cấp mã: " + key + "(an,0900,pixel,2/1/2026,r1)", text(R.id.edittextresponsekeylayout));
        // The request was deleted by the first reissue, so a second press finds nothing.
        click(R.id.btnReNewKey);
        assertEquals("Không tìm thấy yêu cầu: r1", text(R.id.edittextresponsekeylayout));

        click(R.id.buttonActivated);
        assertEquals("Số lượng mã đã kích hoạt 1", text(R.id.activatedkeydetailtitle));
        assertEquals(key + "\n", text(R.id.activatedkeydetaillist));
        // With r1 still typed in the request field, the search finds the key that was issued for
        // that request.
        click(R.id.btnImeiSearch);
        assertEquals("Kết quả tìm kiếm: " + key + "(an,0900,pixel,2/1/2026,r1)", text(R.id.edittextresponsekeylayout));
    }

    @Test
    public void reissueWithNoNewKeyLeftSaysSo() {
        signIn("keyadmin", "admin123");
        putRequest("r2", "b,1,m,d");
        click(R.id.buttonRequestWait);
        type(R.id.edittextrequestidlayout, "r2");
        click(R.id.btnReNewKey);
        assertEquals("Kho mã mới đã hết.", text(R.id.edittextresponsekeylayout));
        // When no new key is left, the request is not deleted.
        assertTrue(result(db.collection("ime").document("r2").get()).exists());
    }

    @Test
    public void requestIsDeletedFromItsRowAndById() {
        signIn("keyadmin", "admin123");
        putRequest("r1", "a,b,c,d");
        putRequest("r2", "e,f,g,h");
        click(R.id.buttonRequestWait);
        ListView list = (ListView) view(R.id.listviewrequestkey);
        // Rows follow the store's id order, so row 0 is r1, as the final check confirms.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnXoayeucau).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Số lượng yêu cầu 1", text(R.id.requestkeydetaillist));
        type(R.id.edittextrequestidlayout, "r2");
        click(R.id.btnDeleteWaitRequest);
        assertEquals("Số lượng yêu cầu 0", text(R.id.requestkeydetaillist));
        assertFalse(result(db.collection("ime").document("r1").get()).exists());
    }

    @Test
    public void activatedKeyIsFoundAndDeletedAfterTheConfirmDialog() {
        signIn("keyadmin", "admin123");
        generate("1");
        String key = activate("r1", "a,b,c,d");
        type(R.id.edittextkeyidlayout, key);
        click(R.id.btnfindOneActivatedKey);
        assertEquals("Kết quả tìm kiếm: " + key + "(a,b,c,d,r1)", text(R.id.textviewkeystatus));

        // An unknown key passes the dialog but is reported as not found, and the activated count
        // stays 1.
        confirmDelete("nokey00");
        assertEquals("Không tìm thấy mã: nokey00", text(R.id.textviewkeystatus));
        assertEquals("Số lượng mã đã kích hoạt 1", text(R.id.activatedkeydetailtitle));
        confirmDelete(key);
        assertEquals("Đã xóa mã: " + key, text(R.id.textviewkeystatus));
        assertEquals("Chưa có mã nào được kích hoạt", text(R.id.activatedkeydetailtitle));
        assertFalse(result(db.collection("key").document(key).get()).exists());
    }

    @Test
    public void soldKeysUpdateDropsSoldNewKeysAndActivatedSoldKeysAndIsSaved() throws Exception {
        signIn("keyadmin", "admin123");
        generate("3");
        String activated = activate("r1", "a,b,c,d");
        click(R.id.buttonNewKeys);
        String sold = activity.newKeys.get(0);
        String kept = activity.newKeys.get(1);

        // The typed list mixes one new key and the activated key. After the update the sold new
        // key leaves the new list, the activated key leaves the sold text, and only the sold key
        // is counted.
        type(R.id.editsoldkey, sold + "\n" + activated + "\n");
        click(R.id.btnsoldkeyupdate);
        assertEquals(kept + "\n", text(R.id.newkeydetaillist));
        assertEquals(sold + "\n", text(R.id.editsoldkey));
        assertEquals("Số lượng mã đã cấp (1)", text(R.id.soldkeylayout));
        // After a restart the saved sold list is shown again.
        activity = Robolectric.buildActivity(TNTKeyAdminActivity.class).setup().get();
        assertEquals(sold + "\n", text(R.id.editsoldkey));
    }

    @Test
    public void gpsAccountsAreCreatedThenReportedAsExisting() {
        signIn("keyadmin", "admin123");
        generate("2");
        click(R.id.buttonNewKeys);
        click(R.id.buttonGenerateKey);
        // With the account field still empty, pressing the button only shows a prompt.
        click(R.id.btnGPSAccount);
        assertEquals("Nhập danh sách tài khoản", text(R.id.textviewGPSAccount));
        type(R.id.edittextGPSAccount, "gps");
        // With "gps" typed, one account is made for each of the two new keys.
        click(R.id.btnGPSAccount);
        assertEquals("Đã tạo 2 tài khoản, đã có 0 tài khoản", text(R.id.textviewGPSAccount));
        click(R.id.btnGPSAccount);
        // A second run makes nothing, because the auth stub refuses an email that already exists.
        assertEquals("Đã tạo 0 tài khoản, đã có 2 tài khoản", text(R.id.textviewGPSAccount));
        String key = activity.newKeys.get(0);
        // Each account's email is the key followed by @gmail.com, and its password is the key
        // itself.
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword(key + "@gmail.com", key).isSuccessful());
    }
}
