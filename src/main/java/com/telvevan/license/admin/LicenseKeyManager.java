/*
 * Runs the admin screen's Firestore work on the "key", "ime" and "device" collections and writes
 * each outcome straight into the activity's public lists and views instead of returning it. A key
 * document holds encrypt and label: an empty encrypt marks a new key, any other value an activated
 * one. Each public call issues one read or write, or a chain of them. Its completion listener
 * hides a loading view through failed, shows any error, and otherwise refills activity.keyEntries,
 * activatedKeys, newKeys or waitingRequests before redrawing the matching list. Reissue and delete
 * end by calling a reload method, so the shown lists follow the store.
 */
package com.telvevan.license.admin;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.telvevan.license.TNTKeyAdminActivity;
import com.telvevan.license.util.CipherUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The key-store work behind the admin screen: reads and writes the "key", "ime" and "device"
 * collections and shows each answer in the activity's views. The IfSafe and IfAllowed work runs
 * only while an admin is signed in.
 */
public class LicenseKeyManager {
    /**
     * Every listener writes its outcome into this activity's fields rather than returning it.
     */
    private TNTKeyAdminActivity activity;
    private FirebaseFirestore db = FirebaseFirestore.getInstance();

    public LicenseKeyManager(TNTKeyAdminActivity activity) {
        this.activity = activity;
    }

    /**
     * Passes for any signed-in account, whatever its email. When it fails, every guarded call
     * returns at once with no message and without touching a loading view.
     */
    private boolean isSafe() {
        return FirebaseAuth.getInstance().getCurrentUser() != null;
    }

    /**
     * Hides the loading indicator; a failed task's message goes into result and true is returned.
     */
    private boolean failed(Task<?> task, View loading, TextView result) {
        // The loading view is hidden before the success test, so it goes away on both outcomes.
        // Callers return on true and carry on only on false.
        loading.setVisibility(View.GONE);
        if (task.isSuccessful()) {
            return false;
        }
        result.setVisibility(View.VISIBLE);
        result.setText("Lỗi: " + task.getException().getMessage());
        return true;
    }

    /**
     * Builds a whole key document. set replaces the stored document, so a field not named here is
     * dropped; keyFields("", "") makes a new key.
     */
    private Map<String, Object> keyFields(String encrypt, String label) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("encrypt", encrypt);
        fields.put("label", label);
        return fields;
    }

    /**
     * Not guarded by isSafe: it must run only after a successful sign-in, since it reads the
     * current user's email. The device id is the document id, so signing in again from one device
     * overwrites its record.
     */
    public void registerDeviceAuth(String androidId) {
        Map<String, Object> device = new HashMap<>();
        device.put("email", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        db.collection("device").document(androidId).set(device).addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                activity.showLoginError(" : " + task.getException().getMessage());
                return;
            }
            activity.loadingMainActivatedLayout.setVisibility(View.GONE);
            activity.showKeyTabs();
        });
    }

    /**
     * Reads every key; those with an encrypt value are activated, the others new. true shows the
     * new keys, false the activated ones.
     */
    public void reloadMaIfSafe(boolean showNew) {
        if (!isSafe()) {
            return;
        }
        db.collection("key").get().addOnCompleteListener(task -> {
            // showNew only picks which loading view is hidden and where an error goes. On success
            // both lists are refilled either way.
            if (showNew ? failed(task, activity.loadingNewKeysLayout, activity.newKeyDetailList)
                    : failed(task, activity.loadingActivatedKeyLayout, activity.activatedKeyDetailList)) {
                return;
            }
            // All three lists are cleared first, so a reload replaces their contents instead of
            // appending to them.
            activity.keyEntries.clear();
            activity.activatedKeys.clear();
            activity.newKeys.clear();
            for (DocumentSnapshot document : task.getResult().getDocuments()) {
                LicenseItem item = new LicenseItem();
                item.setKey(document.getId());
                item.setEncrypt(document.getString("encrypt"));
                item.setLabel(document.getString("label"));
                activity.keyEntries.add(item);
                // Example: encrypt "" puts only the id into newKeys, while an encrypted value puts
                // the whole item into activatedKeys. keyEntries gets every key.
                if (item.getEncrypt().length() > 0) {
                    activity.activatedKeys.add(item);
                } else {
                    activity.newKeys.add(item.getKey());
                }
            }
            if (showNew) {
                activity.refreshNewKeyList();
                activity.newKeysLayout.setVisibility(View.VISIBLE);
                activity.newKeyDetailScroll.setVisibility(View.VISIBLE);
            } else {
                activity.refreshActivatedList();
                activity.activatedKeyScrollView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void reloadImeIfSafe() {
        if (!isSafe()) {
            return;
        }
        db.collection("ime").get().addOnCompleteListener(task -> {
            if (failed(task, activity.loadingRequestKeyLayout, activity.requestKeyDetailList)) {
                return;
            }
            activity.waitingRequests.clear();
            for (DocumentSnapshot document : task.getResult().getDocuments()) {
                LicenseEntry entry = new LicenseEntry();
                entry.setKey(document.getId());
                entry.setLicense(document.getString("license"));
                activity.waitingRequests.add(entry);
            }
            // The adapter is told only after the list is refilled in place. For two requests the
            // count line reads "Số lượng yêu cầu 2".
            activity.waitingRequestAdapter.notifyDataSetChanged();
            activity.requestKeyDetailList.setText("Số lượng yêu cầu " + activity.waitingRequests.size());
        });
    }

    /**
     * Writes each key that the collection does not hold yet as a new key.
     */
    public void uploadKeysIfAllowed(String collection, ArrayList<String> keys) {
        if (!isSafe()) {
            return;
        }
        // A copy, so the caller's list is left alone. Example: keys A, B, C with B already stored
        // leave A and C, and the button reads "Đã tải lên 2 mã mới".
        List<String> toUpload = new ArrayList<>(keys);
        db.collection(collection).get().addOnCompleteListener(read -> {
            if (failed(read, activity.loadingMakeKeyLayout, activity.generateKeyButton)) {
                return;
            }
            for (DocumentSnapshot document : read.getResult().getDocuments()) {
                toUpload.remove(document.getId());
            }
            List<Task<Void>> writes = new ArrayList<>();
            for (String key : toUpload) {
                writes.add(db.collection(collection).document(key).set(keyFields("", "")));
            }
            // whenAll succeeds only if every write does. With nothing to write it completes at
            // once and the button reports 0.
            Tasks.whenAll(writes).addOnCompleteListener(task -> {
                if (failed(task, activity.loadingMakeKeyLayout, activity.generateKeyButton)) {
                    return;
                }
                activity.generateKeyButton.setVisibility(View.VISIBLE);
                activity.generateKeyButton.setText("Đã tải lên " + toUpload.size() + " mã mới");
            });
        });
    }

    /**
     * Gives the request the activated key whose label already names it, else the first new key,
     * then deletes the request.
     */
    public void lookupReissueIfSafe(String requestId) {
        if (!isSafe()) {
            return;
        }
        db.collection("ime").document(requestId).get().addOnCompleteListener(request -> {
            if (failed(request, activity.loadingRequestKeyLayout, activity.responseKeyText)) {
                return;
            }
            if (!request.getResult().exists()) {
                activity.responseKeyText.setText("Không tìm thấy yêu cầu: " + requestId);
                return;
            }
            // Example: license "an,0900,pixel,1/1/2026" and id r1 give
            // "(an,0900,pixel,1/1/2026,r1)", which split on commas has "r1)" at index 4.
            String label = "(" + request.getResult().getString("license") + "," + requestId + ")";
            db.collection("key").get().addOnCompleteListener(read -> {
                if (failed(read, activity.loadingRequestKeyLayout, activity.responseKeyText)) {
                    return;
                }
                String key = null;
                // A key whose label names this request wins and stops the scan, so a device that
                // asks again gets its old key back. Otherwise the first key with an empty encrypt
                // is remembered while the scan goes on. The index-4 match holds only when the
                // license has exactly four comma fields. A new key's empty label splits into a
                // single field and never matches.
                for (DocumentSnapshot document : read.getResult().getDocuments()) {
                    String[] labelInfos = document.getString("label").split(",");
                    if (labelInfos.length > 4 && labelInfos[4].compareTo(requestId + ")") == 0) {
                        key = document.getId();
                        break;
                    }
                    if (key == null && document.getString("encrypt").length() == 0) {
                        key = document.getId();
                    }
                }
                // With no match and no new key left, the request stays in the store for a later
                // try.
                if (key == null) {
                    activity.responseKeyText.setText("Kho mã mới đã hết.");
                    return;
                }
                String encrypt;
                try {
                    // The encrypted request id becomes the key's encrypt value, which is what
                    // marks the key as activated on the next reload.
                    encrypt = CipherUtil.encrypt(requestId);
                } catch (Exception e) {
                    activity.responseKeyText.setText("Lỗi: " + e.getMessage());
                    return;
                }
                String issuedKey = key;
                // onSuccessTask runs the delete only after the write succeeds, and a failure of
                // either step reaches the listener. A failed write therefore leaves the request in
                // place.
                db.collection("key").document(key).set(keyFields(encrypt, label))
                        .onSuccessTask(written -> db.collection("ime").document(requestId).delete())
                        .addOnCompleteListener(task -> {
                            if (failed(task, activity.loadingRequestKeyLayout, activity.responseKeyText)) {
                                return;
                            }
                            activity.responseKeyText.setText("Đã cấp mã: " + issuedKey + label);
                            reloadImeIfSafe();
                        });
            });
        });
    }

    public void removeImeEntryIfSafe(String requestId, boolean reload) {
        if (!isSafe()) {
            return;
        }
        db.collection("ime").document(requestId).delete().addOnCompleteListener(task -> {
            if (failed(task, activity.loadingRequestKeyLayout, activity.responseKeyText)) {
                return;
            }
            activity.responseKeyText.setText("Đã xóa yêu cầu: " + requestId);
            if (reload) {
                reloadImeIfSafe();
            }
        });
    }

    public void removeMaEntryIfSafe(String key) {
        if (!isSafe()) {
            return;
        }
        // The read comes first because a Firestore delete of a missing document still succeeds;
        // without it, an unknown key would be reported as deleted. Both outcomes reload the
        // activated list.
        db.collection("key").document(key).get().addOnCompleteListener(read -> {
            if (failed(read, activity.loadingActivatedKeyLayout, activity.keyStatusText)) {
                return;
            }
            if (!read.getResult().exists()) {
                activity.keyStatusText.setText("Không tìm thấy mã: " + key);
                reloadMaIfSafe(false);
                return;
            }
            db.collection("key").document(key).delete().addOnCompleteListener(task -> {
                if (failed(task, activity.loadingActivatedKeyLayout, activity.keyStatusText)) {
                    return;
                }
                activity.keyStatusText.setText("Đã xóa mã: " + key);
                reloadMaIfSafe(false);
            });
        });
    }

    /**
     * Gives each key of the list, one a line, a sign-in account (key@gmail.com, password the key)
     * unless it has one.
     */
    public void ensureAccountCreated(String keys) {
        // Not guarded by isSafe. Blank lines are skipped, so "a\n\nb" makes two create calls.
        List<Task<?>> creates = new ArrayList<>();
        for (String key : keys.split("\n")) {
            if (key.length() > 0) {
                creates.add(FirebaseAuth.getInstance().createUserWithEmailAndPassword(key + "@gmail.com", key));
            }
        }
        // whenAllComplete waits for every task even when some fail, and each failed create counts
        // as an existing account. Running the same two keys twice therefore reports 0 made and 2
        // existing.
        Tasks.whenAllComplete(creates).addOnCompleteListener(task -> {
            int created = 0;
            for (Task<?> create : creates) {
                if (create.isSuccessful()) {
                    created++;
                }
            }
            activity.loadingMakeKeyLayout.setVisibility(View.GONE);
            activity.gpsAccountText.setText("Đã tạo " + created + " tài khoản, đã có "
                    + (creates.size() - created) + " tài khoản");
        });
    }
}
