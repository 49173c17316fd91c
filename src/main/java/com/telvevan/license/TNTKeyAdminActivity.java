/*
 * Drives a single-screen admin tool for license keys: a login panel backed by Firebase email
 * sign-in, then four tabs for the new-key store, activated keys, key generation and waiting
 * requests. onCreate binds every view and listener and leaves only the login panel visible; a
 * successful sign-in passes the device's ANDROID_ID to a LicenseKeyManager that is given this
 * activity. Each tab handler recolors the tabs, switches layouts and, for three of them, asks a
 * fresh LicenseKeyManager to reload data; the public lists and views are the shared state those
 * calls touch and the refresh methods render. Sold keys live as newline-separated text in sold.txt
 * under the app's external files directory, read once at creation and rewritten on each sold-key
 * update. An UpdateChecker is checked in onStart, released in onStop and given every activity
 * result.
 */
package com.telvevan.license;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.telvevan.license.util.UpdateChecker;
import com.telvevan.license.prefs.StartTimePrefs;
import com.telvevan.license.admin.DateUtil;
import com.telvevan.license.admin.LicenseEntry;
import com.telvevan.license.admin.LicenseItem;
import com.telvevan.license.admin.LicenseKeyManager;
import com.telvevan.license.admin.RequestAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

public class TNTKeyAdminActivity extends AppCompatActivity {
    private Button reNewKeyButton;
    private Button soldKeyUpdateButton;

    private Button deleteWaitRequestButton;
    private Button imeiSearchButton;

    private Button findActivatedKeyButton;
    private Button deleteActivatedKeyButton;
    private Button uploadKeyButton;

    private EditText keyIdInput;
    public EditText gpsAccountInput;
    private EditText passwordInput, emailInput;
    public EditText soldKeyInput;

    public TextView newKeysTab;
    public TextView activatedKeysTab;
    public TextView generateKeyTab;
    private TextView requestWaitTab;
    public TextView generateKeyButton;

    public LinearLayout newKeysLayout;
    private LinearLayout makeKeyLayout;
    public LinearLayout activatedKeyLayout;
    public LinearLayout waitRequestLayout;
    public LinearLayout bottomLayout;

    private RelativeLayout mainContentLayout;
    public RelativeLayout requestIdLayout;
    private Button loginActivatedButton;

    public EditText makeKeyInput;
    public TextView requestKeyDetailList;

    public TextView newKeyDetailList;
    public TextView activatedKeyDetailList;

    private TextView newKeyDetailTitle;
    public TextView activatedKeyDetailTitle;
    private TextView soldKeyCountText;

    public TextView keyStatusText;
    public TextView responseKeyText;
    public TextView requestIdInput;
    public TextView gpsAccountText;

    public ScrollView newKeyDetailScroll;
    public ScrollView activatedKeyScrollView;

    private LinearLayout mainActivatedLayout;
    private RelativeLayout activatedParentLayout;
    public RelativeLayout loadingMainActivatedLayout;
    public RelativeLayout loadingNewKeysLayout;
    public RelativeLayout loadingActivatedKeyLayout;
    public RelativeLayout loadingMakeKeyLayout;
    public RelativeLayout loadingRequestKeyLayout;

    /**
     * Holds only the batch from the latest generateKeys call, because each call clears it first;
     * uploadKeys passes this list on right after filling it.
     */
    private ArrayList<String> generatedKeys = new ArrayList<>();

    /**
     * Keys still in the new-key store. refreshNewKeyList renders it, the sold-key update button
     * prunes it, and the account button scans it for 7-character keys.
     */
    public List<String> newKeys= new ArrayList<>();
    /**
     * Never assigned or filled in this class, only read: by refreshActivatedList, removeSoldKeys,
     * the request-ID search and the account button.
     */
    public List<LicenseItem> activatedKeys = new ArrayList<>();
    /**
     * Read only by the find-activated-key button, which looks for an exact key match.
     */
    public List<LicenseItem> keyEntries = new ArrayList<>();
    /**
     * Backing list handed to waitingRequestAdapter in onCreate, so the request list view shows
     * this same list object.
     */
    public  ArrayList<LicenseEntry> waitingRequests = new ArrayList<>();

    private Context appContext;
    /**
     * getStartTime returns -1 when no start time is stored; initStartDate replaces that with the
     * current time.
     */
    public StartTimePrefs licenseStore;

    public RequestAdapter waitingRequestAdapter;
    private ListView requestKeyListView;

    private FirebaseAuth firebaseAuth;

    private UpdateChecker updateChecker;

    /**
     * The first argument applies to the login panel, the second to both the bottom tab bar and the
     * main content. So VISIBLE, GONE shows the login panel only, and GONE, VISIBLE shows the tabs
     * only.
     */
    public void setLoginVisibility(int loginVisibility, int keyVisibility) {
        bottomLayout.setVisibility(keyVisibility);
        mainContentLayout.setVisibility(keyVisibility);
        mainActivatedLayout.setVisibility(loginVisibility);
    }

    /**
     * Hides the activated, make-key and waiting layouts, shows the new-keys loading panel and
     * hides the list scroll until data comes back. It then asks a new LicenseKeyManager to reload
     * with true; showActivatedView makes the same call with false.
     */
    public void showNewKeysView() {
        LinearLayout activatedLayout = this.activatedKeyLayout;
        LinearLayout waitLayout = this.waitRequestLayout;
        LinearLayout makeLayout = this.makeKeyLayout;
        makeLayout.setVisibility(View.GONE);
        activatedLayout.setVisibility(View.GONE);
        waitLayout.setVisibility(View.GONE);
        this.loadingNewKeysLayout.setVisibility(View.VISIBLE);
        this.newKeyDetailScroll.setVisibility(View.GONE);
        hideKeyboard();
        StrictMath.abs(DateUtil.daysBetween(new Date(this.licenseStore.getStartTime()), Calendar.getInstance().getTime()));
        LicenseKeyManager keyManager = new LicenseKeyManager(this);
        keyManager.reloadMaIfSafe(true);
    }

    /**
     * Passes keyIdInput only for its window token. Before onCreate assigns keyIdInput, the null
     * check in hideSoftKeyboard makes this do nothing.
     */
    private void hideKeyboard() {
        hideSoftKeyboard(this.keyIdInput);
    }

    /**
     * Shows the activated layout with its loading panel over a hidden scroll view, hides the other
     * three layouts, then asks a new LicenseKeyManager to reload with false.
     */
    private void showActivatedView() {
        LinearLayout newLayout = this.newKeysLayout;
        LinearLayout activatedLayout = this.activatedKeyLayout;
        LinearLayout waitLayout = this.waitRequestLayout;
        LinearLayout makeLayout = this.makeKeyLayout;
        makeLayout.setVisibility(View.GONE);
        newLayout.setVisibility(View.GONE);
        activatedLayout.setVisibility(View.VISIBLE);

        this.loadingActivatedKeyLayout.setVisibility(View.VISIBLE);
        waitLayout.setVisibility(View.GONE);

        this.activatedKeyScrollView.setVisibility(View.GONE);
        hideKeyboard();
        StrictMath.abs(DateUtil.daysBetween(new Date(this.licenseStore.getStartTime()), Calendar.getInstance().getTime()));
        LicenseKeyManager keyManager = new LicenseKeyManager(this);
        keyManager.reloadMaIfSafe(false);
    }

    /**
     * Unlike the other tab views, this one only switches layouts. It does not hide the keyboard
     * and does not reload anything, and its loading panel stays hidden until uploadKeys shows it.
     */
    private void showMakeKeyView() {
        LinearLayout newLayout = this.newKeysLayout;
        LinearLayout activatedLayout = this.activatedKeyLayout;
        LinearLayout waitLayout = this.waitRequestLayout;
        LinearLayout makeLayout = this.makeKeyLayout;
        activatedLayout.setVisibility(View.GONE);
        newLayout.setVisibility(View.GONE);
        waitLayout.setVisibility(View.GONE);
        makeLayout.setVisibility(View.VISIBLE);
        this.loadingMakeKeyLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the request loading panel before calling reloadImeIfSafe, whereas the new-key and
     * activated views show their loading panels first.
     */
    private void showWaitingRequestView() {
        LinearLayout newLayout = this.newKeysLayout;
        LinearLayout activatedLayout = this.activatedKeyLayout;
        LinearLayout waitLayout = this.waitRequestLayout;
        LinearLayout makeLayout = this.makeKeyLayout;
        activatedLayout.setVisibility(View.GONE);
        newLayout.setVisibility(View.GONE);
        makeLayout.setVisibility(View.GONE);

        this.loadingRequestKeyLayout.setVisibility(View.GONE);
        waitLayout.setVisibility(View.VISIBLE);
        hideKeyboard();
        StrictMath.abs(DateUtil.daysBetween(new Date(this.licenseStore.getStartTime()), Calendar.getInstance().getTime()));
        LicenseKeyManager keyManager = new LicenseKeyManager(this);
        keyManager.reloadImeIfSafe();
    }

    /**
     * Builds a random UUID string, strips its four dashes and lowercases it, which gives 32 hex
     * characters.
     */
    public String generateRandomKey() throws Exception {
        return UUID.randomUUID().toString().replaceAll("-", "").toLowerCase();
    }

    /**
     * Fills generatedKeys with up to the count typed into makeKeyInput, each key being the first
     * seven hex characters of a random UUID. A duplicate is skipped rather than retried, so the
     * batch can come out shorter than asked: an input of 5 with one repeat yields 4 keys.
     */
    private void generateKeys() throws Exception {
        generatedKeys.clear();
        int amount = 0;
        try {
            // Empty or non-numeric text leaves amount at 0. Zero or a negative count runs the loop
            // no times, so the batch is empty.
            amount = Integer.parseInt(makeKeyInput.getText().toString());
        } catch (Exception e) {}
        for (int i = 0; i < amount; i++) {
            String key = generateRandomKey();
            // The UUID text is always 32 characters long, so the first seven are always taken; for
            // example, 3f2a9c0e plus the rest becomes 3f2a9c0.
            if (key.length() > 0) {
                key = key.substring(0, 7);
            }
            key = key.toLowerCase();
            if (!generatedKeys.contains(key)) {
                generatedKeys.add(key);
            }
        }
    }

    /**
     * Writes data into fileName in the app's external files directory and replaces any earlier
     * content. It returns true only when opening, writing and closing all succeed; an IOException
     * is printed and yields false. The bytes are encoded with the platform default charset.
     */
    public boolean saveToFile(String fileName, String data) {
        FileOutputStream fos = null;
        boolean result = false;
        File dirs = getBaseContext().getExternalFilesDir(null);
        File file =  new File(dirs,fileName);
        try{
            fos = new FileOutputStream(file);
            fos.write(data.getBytes());
            fos.close();
            result = true;
        } catch(IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void refreshNewKeyList() {
        // An empty store hides the list and shows a fixed empty message. Otherwise the list is
        // shown and the title carries the count, for example 3 for three keys.
        if (newKeys.size() == 0) {
            newKeyDetailTitle.setText("Kho mã mới đã hết.");
            newKeyDetailList.setVisibility(View.GONE);
        } else {
            newKeyDetailList.setVisibility(View.VISIBLE);
            newKeyDetailTitle.setText("Số lượng mã mới trong kho " + newKeys.size());
        }
        // Joins the keys one per line with a trailing newline, so three keys become three lines;
        // an empty store gives empty text.
        String list = "";
        for (String entry: newKeys) {
            list += entry + "\n";
        }
        newKeyDetailList.setText(list);
    }

    public void refreshActivatedList() {
        // Works like refreshNewKeyList, but lists only each activated item's key; labels are left
        // out of the list text.
        if (activatedKeys.size() == 0) {
            activatedKeyDetailTitle.setText("Chưa có mã nào được kích hoạt");
            activatedKeyDetailList.setVisibility(View.GONE);
        } else {
            activatedKeyDetailList.setVisibility(View.VISIBLE);
            activatedKeyDetailTitle.setText("Số lượng mã đã kích hoạt " + activatedKeys.size());
        }
        String list = "";
        for (LicenseItem entry: activatedKeys) {
            list += entry.getKey() + "\n";
        }
        activatedKeyDetailList.setText(list);
    }

    /**
     * Rewrites soldKeyInput to keep only the lines that exactly equal no activated key, then shows
     * how many lines were kept. For lines a, b and c where b is activated, a and c remain and the
     * count is 2. Empty text is left as it is and the count shows 0.
     */
    public void removeSoldKeys() {
        int keyCount = 0;
        if (soldKeyInput.getText().toString().length() > 0) {
            // split drops trailing empty strings, so a final newline adds no line. A blank line in
            // the middle is kept, written back and counted.
            String[] items = soldKeyInput.getText().toString().split("\n");
            if (items != null && items.length > 0) {
                String keys = "";
                for (int i = 0; i < items.length; i++) {
                    String key = items[i];
                    boolean isSold = false;
                    for (LicenseItem licenseItem: activatedKeys) {
                        // compareTo returning 0 means exact, case-sensitive string equality.
                        if (licenseItem.getKey().compareTo(key) == 0) {
                            isSold = true;
                            break;
                        }
                    }
                    if (!isSold) {
                        keyCount++;
                        keys += key + "\n";
                    }
                }
                soldKeyInput.setText(keys);
            }
        }

        soldKeyCountText.setText("Số lượng mã đã cấp (" + keyCount + ")");
    }

    /**
     * Shows the make-key loading panel and hides the generate button, then builds a new batch from
     * the current makeKeyInput value. The batch is passed to uploadKeysIfAllowed with the label
     * key, so an empty batch is still passed on.
     */
    private void uploadKeys() throws Exception {
        this.loadingMakeKeyLayout.setVisibility(View.VISIBLE);
        generateKeyButton.setVisibility(View.GONE);
        generateKeys();

        LicenseKeyManager keyManager = new LicenseKeyManager(this);
        keyManager.uploadKeysIfAllowed("key", generatedKeys);
    }

    /**
     * Settings.Secure.getString can return null; that case becomes an empty string, so
     * registerDeviceAuth always gets a non-null value.
     */
    public String getAndroidId() {
        String result = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (result == null) {
            result = "";
        }
        return result;
    }

    /**
     * Undoes the loading state that login set up: it hides the spinner and brings back the login
     * panel and its parent. msg is appended directly to the toast text, so any separator has to
     * come from the caller.
     */
    public void showLoginError(String msg) {
        loadingMainActivatedLayout.setVisibility(View.GONE);
        this.setLoginVisibility(View.VISIBLE, View.GONE);
        this.activatedParentLayout.setVisibility(View.VISIBLE);
        Toast.makeText(this, "Đăng nhập lỗi" + msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Hides the login panel, shows the key tabs and loads the new-keys view.
     */
    public void showKeyTabs() {
        this.setLoginVisibility(View.GONE, View.VISIBLE);
        this.activatedParentLayout.setVisibility(View.VISIBLE);
        showNewKeysView();
    }

    private void login() {
        hideKeyboard();
        // An empty field has prompt text written into it and login stops at that point, so a
        // sign-in is attempted only when both fields hold text.
        if (emailInput.getText().toString().contentEquals("")) {
            emailInput.setText("Nhập email");
            return;
        }
        if (passwordInput.getText().toString().contentEquals("")) {
            passwordInput.setText("Nhập mật khẩu");
            return;
        }

        String email = emailInput.getText().toString();
        if (email.indexOf("@gmail.com") == -1) {
            email = email + "@gmail.com";
        }
        // Only one fixed address gets through. Any other address returns silently, with no
        // message, no spinner and no sign-in.
        if (email.compareTo("keyadmin@gmail.com") != 0) {
            return;
        }

        String password = passwordInput.getText().toString();

        // Shows the spinner and hides the login parent before the asynchronous sign-in starts;
        // showLoginError reverses both on failure.
        loadingMainActivatedLayout.setVisibility(View.VISIBLE);
        activatedParentLayout.setVisibility(View.GONE);
        Task<AuthResult> task = firebaseAuth.signInWithEmailAndPassword(email, password);
        // Because this listener is registered with the activity, Play Services removes it when the
        // activity stops, so a result that arrives after onStop is not handled here.
        task.addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                String errMsg = "";
                // Moves on only when isSuccessful() is true and getCurrentUser() is non-null. Every
                // other outcome shows the error, with getException()'s message appended when
                // getException() is non-null.
                if (task.isSuccessful()) {
                    if (firebaseAuth.getCurrentUser() != null) {
                        // On success the ANDROID_ID goes to registerDeviceAuth and the listener
                        // returns. This listener does not show the tabs itself.
                        LicenseKeyManager lkm = new LicenseKeyManager(TNTKeyAdminActivity.this);
                        lkm.registerDeviceAuth(getAndroidId());
                        return;
                    }
                } else if (task.getException() != null) {
                    errMsg = " : " + task.getException().getMessage();
                }
                showLoginError(errMsg);
            }
        });
        // Unlike the complete listener, this one is not tied to the activity. It passes the
        // exception message without the colon prefix that the complete listener adds.
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                showLoginError(e.getMessage());
            }
        });
    }

    /**
     * Stores the current time as start time if none is stored yet.
     */
    private void initStartDate() {
        long startAppTime = this.licenseStore.getStartTime();
        // Only -1 counts as unset; any other stored value, including 0, is kept, so the start time
        // is written once and never moved forward.
        if (startAppTime == -1) {
            Date today = Calendar.getInstance().getTime();
            long todayInMillisecond = today.getTime();
            this.licenseStore.setStartTime(todayInMillisecond);
        }
    }

    /**
     * Hides the soft keyboard for the given view.
     * @param view
     */
    private void hideSoftKeyboard(View view) {
        // A null view is ignored. Otherwise the input method manager taken from appContext is
        // asked to hide the keyboard for that view's window, with flags 0.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Assigned and given its click listener in initGpsAccount.
     */
    private Button btnGPSAccount;

    /**
     * Forwards every result to updateChecker after the default handling, whatever the request
     * code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        updateChecker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setStatusBarColor exists only from API 21, hence the version check. The system-bar flag
        // lets the window draw the bar background, so the color shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#0051a2"));
        }
        // requestWindowFeature must run before any content is added, so both window calls come
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#bd2130")));
            getSupportActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#bd2130")));
            getSupportActionBar().hide();
        }

        // Requests write permission with request code 110 when it is not yet granted. The request
        // is asynchronous, so onCreate carries on whatever the answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    110);
        }

        // appContext has to be set here, before any hideSoftKeyboard call, because that method
        // uses it to look up the input method service.
        appContext = getBaseContext();
        licenseStore = StartTimePrefs.getInstance(appContext);
        firebaseAuth = FirebaseAuth.getInstance();

        TextView requestKeyDetailTitle = (TextView) findViewById(R.id.requestkeydetailtitle);

        requestKeyDetailList = (TextView) findViewById(R.id.requestkeydetaillist);
        requestIdInput = (TextView) findViewById(R.id.edittextrequestidlayout);
        imeiSearchButton = (Button) findViewById(R.id.btnImeiSearch);
        deleteWaitRequestButton = (Button) findViewById(R.id.btnDeleteWaitRequest);

        responseKeyText = (TextView) findViewById(R.id.edittextresponsekeylayout);

        soldKeyInput = (EditText) findViewById(R.id.editsoldkey);

        // key status
        keyStatusText = (TextView) findViewById(R.id.textviewkeystatus);
        this.keyStatusText.setVisibility(View.VISIBLE);

        soldKeyCountText =  (TextView) findViewById(R.id.soldkeylayout);
        soldKeyCountText.setText("Số lượng mã đã cấp (0)");
        soldKeyUpdateButton = (Button) findViewById(R.id.btnsoldkeyupdate);
        soldKeyUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops from newKeys every key that appears anywhere in the sold text, even inside
                // a longer line. It then redraws the store, strips activated keys from the sold
                // text and writes what is left to sold.txt.
                List<String> tempSoldNewKeys = new ArrayList<>();
                for (String key: newKeys) {
                    if (soldKeyInput.getText().toString().indexOf(key) == -1) {
                        tempSoldNewKeys.add(key);
                    }
                }
                newKeys.clear();
                newKeys.addAll(tempSoldNewKeys);
                refreshNewKeyList();

                removeSoldKeys();

                // Save to file
                saveToFile("sold.txt", soldKeyInput.getText().toString());
            }
        });

        // Runs before loadingMakeKeyLayout is assigned further down; the listener it installs
        // reads that field only on a click, which comes after onCreate has finished.
        this.initGpsAccount();

        // load sold keys
        String soldKeysText = "";
        // Rebuilds the sold text from sold.txt with each line trimmed and blank lines dropped. A
        // missing file leaves the text empty, and so does a FileNotFoundException.
        File dirs = getBaseContext().getExternalFilesDir(null);
        File myFile =  new File(dirs,"sold.txt");
        if(myFile.exists()){
            try {
                Scanner s = new Scanner(myFile);
                while (s.hasNextLine()){
                    String line = s.nextLine();
                    if (line != null) {
                        line = line.trim();
                        if (line.length() > 0) {
                            soldKeysText += line + "\n";
                        }
                    }
                }
                s.close();
            } catch (FileNotFoundException e) {
            }

        }
        soldKeyInput.setText(soldKeysText);

        // Built over waitingRequests with the waitingrequestitem row layout before the list view
        // is looked up and given the adapter.
        waitingRequestAdapter = new RequestAdapter(this, R.layout.waitingrequestitem, waitingRequests);
        requestIdLayout = (RelativeLayout) findViewById(R.id.requestidlayout);
        requestKeyListView = (ListView) findViewById(R.id.listviewrequestkey);
        requestKeyListView.setAdapter(waitingRequestAdapter);


        imeiSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input does nothing. Otherwise the first activated key whose label's fifth
                // comma-separated field equals the input plus a closing parenthesis is shown; for
                // input 123 the field must be exactly 123). Labels with fewer than five fields are
                // skipped.
                if (requestIdInput.getText().toString().length() > 0) {
                    boolean findItem = false;
                    for (LicenseItem licenseItem: activatedKeys) {
                        String label = licenseItem.getLabel();
                        String[] labelInfos = label.split(",");
                        if (labelInfos.length > 4) {
                            if (labelInfos[4].compareTo(requestIdInput.getText().toString() + ")") == 0) {
                                responseKeyText.setText("Kết quả tìm kiếm: " + licenseItem.getKey() + licenseItem.getLabel());
                                findItem = true;
                                break;
                            }
                        }
                    }
                    if (!findItem) {
                        responseKeyText.setText("Không tìm thấy mã: " + requestIdInput.getText().toString());
                    }
                }
            }
        });

        reNewKeyButton = (Button) findViewById(R.id.btnReNewKey);
        reNewKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input does nothing. Otherwise the request loading panel is shown and
                // lookupReissueIfSafe receives the typed request ID.
                if (requestIdInput.getText().toString().length() > 0) {
                    loadingRequestKeyLayout.setVisibility(View.VISIBLE);

                    LicenseKeyManager lkm = new LicenseKeyManager(TNTKeyAdminActivity.this);
                    lkm.lookupReissueIfSafe(requestIdInput.getText().toString());
                }
            }
        });

        deleteWaitRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard and loading panel as the reissue button, but this one calls
                // removeImeEntryIfSafe with true.
                if (requestIdInput.getText().toString().length() > 0) {
                    loadingRequestKeyLayout.setVisibility(View.VISIBLE);

                    LicenseKeyManager lkm = new LicenseKeyManager(TNTKeyAdminActivity.this);
                    lkm.removeImeEntryIfSafe(requestIdInput.getText().toString(), true);
                }
            }
        });

        uploadKeyButton = (Button) findViewById(R.id.btnUploadKey);
        uploadKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any exception from generating or uploading is caught and dropped here, with
                    // no message shown.
                    StrictMath.abs(DateUtil.daysBetween(new Date(licenseStore.getStartTime()), Calendar.getInstance().getTime()));
                    uploadKeys();
                } catch (Exception e){
                }
            }
        });

        generateKeyButton = (TextView) findViewById(R.id.btnGenerateKey);
        // Hidden at start; uploadKeys hides it again, and no code in this class makes it visible.
        generateKeyButton.setVisibility(View.GONE);

        findActivatedKeyButton = (Button) findViewById(R.id.btnfindOneActivatedKey);
        findActivatedKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input does nothing. Otherwise keyEntries is searched for an exact key
                // match; the first hit shows its key followed by its label, and no hit shows a
                // not-found message with the typed text.
                if (keyIdInput.getText().toString().length() > 0) {
                    boolean findItem = false;
                    for (LicenseItem licenseItem: keyEntries) {
                        if (licenseItem.getKey().compareTo(keyIdInput.getText().toString()) == 0) {
                            keyStatusText.setVisibility(View.VISIBLE);
                            keyStatusText.setText("Kết quả tìm kiếm: " + licenseItem.getKey() + licenseItem.getLabel());
                            findItem = true;
                            break;
                        }
                    }
                    if (!findItem) {
                        keyStatusText.setVisibility(View.VISIBLE);
                        keyStatusText.setText("Không tìm thấy mã: " + keyIdInput.getText().toString());
                    }
                }
            }
        });
        deleteActivatedKeyButton = (Button) findViewById(R.id.btnDeleteActivatedKey);
        deleteActivatedKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion happens only after the Yes button in this confirmation dialog; the
                // other button just cancels the dialog.
                final AlertDialog.Builder builder = new AlertDialog.Builder(TNTKeyAdminActivity.this);
                builder.setTitle("Xóa mã");
                builder.setMessage("Có chắc chắn xóa mã không?");
                builder.setPositiveButton("Có", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int id) {
                        try{
                            // The key is read when Yes is pressed, not when the dialog opens.
                            // Empty input does nothing, and any exception from removeMaEntryIfSafe
                            // is dropped.
                            if (keyIdInput.getText().toString().length() > 0) {
                                loadingActivatedKeyLayout.setVisibility(View.VISIBLE);
                                activatedKeyScrollView.setVisibility(View.GONE);

                                LicenseKeyManager keyManager = new LicenseKeyManager(TNTKeyAdminActivity.this);
                                keyManager.removeMaEntryIfSafe(keyIdInput.getText().toString());
                            }
                        } catch (Exception e) {

                        }
                    }
                });
                builder.setNegativeButton("Bỏ qua", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //  Action for 'NO' Button
                        dialog.cancel();
                    }
                });

                builder.show();
            }
        });

        keyIdInput = (EditText)findViewById(R.id.edittextkeyidlayout);
        // Returning false leaves the touch unconsumed, so normal focus and cursor handling still
        // happens.
        keyIdInput.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                return false;
            }
        });

        this.bottomLayout = (LinearLayout) findViewById(R.id.bottomlayout);
        this.mainContentLayout = (RelativeLayout) findViewById(R.id.maincontentlayout);

        newKeysTab = (TextView)findViewById(R.id.buttonNewKeys);
        // Every tab handler follows the same pattern: the clicked tab gets main_page_content_color
        // text and the edit_selected background, the other three get settings_status_bar text and
        // background resource 0, which clears it, and then the tab's view method runs.
        newKeysTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activatedKeysTab.setTextColor(getResources().getColor(R.color.settings_status_bar));
                generateKeyTab.setTextColor(getResources().getColor(R.color.settings_status_bar));
                requestWaitTab.setTextColor(getResources().getColor(R.color.settings_status_bar));
                requestWaitTab.setBackgroundResource(0);

                newKeysTab.setTextColor(getResources().getColor(R.color.main_page_content_color));
                generateKeyTab.setBackgroundResource(0);
                activatedKeysTab.setBackgroundResource(0);
                newKeysTab.setBackgroundResource(R.drawable.edit_selected);

                showNewKeysView();
            }
        });
        activatedKeysTab = (TextView)findViewById(R.id.buttonActivated);
        activatedKeysTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newKeysTab.setTextColor(getResources().getColor(R.color.settings_status_bar));
                generateKeyTab.setTextColor(getResources().getColor(R.color.settings_status_bar));

                activatedKeysTab.setTextColor(getResources().getColor(R.color.main_page_content_color));
                requestWaitTab.setTextColor(getResources().getColor(R.color.settings_status_bar));
                requestWaitTab.setBackgroundResource(0);

                generateKeyTab.setBackgroundResource(0);
                newKeysTab.setBackgroundResource(0);
                activatedKeysTab.setBackgroundResource(R.drawable.edit_selected);
                showActivatedView();
            }
        });
        generateKeyTab = (TextView)findViewById(R.id.buttonGenerateKey);
        generateKeyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newKeysTab.setTextColor(getResources().getColor(R.color.settings_status_bar));
                activatedKeysTab.setTextColor(getResources().getColor(R.color.settings_status_bar));
                generateKeyTab.setTextColor(getResources().getColor(R.color.main_page_content_color));
                requestWaitTab.setTextColor(getResources().getColor(R.color.settings_status_bar));
                requestWaitTab.setBackgroundResource(0);

                newKeysTab.setBackgroundResource(0);
                activatedKeysTab.setBackgroundResource(0);
                generateKeyTab.setBackgroundResource(R.drawable.edit_selected);
                showMakeKeyView();
            }
        });

        // Assigned after the other three tab handlers are registered, which is fine because they
        // read requestWaitTab only when clicked; the initial coloring further down needs all four
        // tabs already assigned.
        requestWaitTab = (TextView)findViewById(R.id.buttonRequestWait);
        requestWaitTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newKeysTab.setTextColor(getResources().getColor(R.color.settings_status_bar));
                activatedKeysTab.setTextColor(getResources().getColor(R.color.settings_status_bar));
                generateKeyTab.setTextColor(getResources().getColor(R.color.settings_status_bar));

                activatedKeysTab.setBackgroundResource(0);
                newKeysTab.setBackgroundResource(0);
                generateKeyTab.setBackgroundResource(0);


                requestWaitTab.setTextColor(getResources().getColor(R.color.main_page_content_color));
                requestWaitTab.setBackgroundResource(R.drawable.edit_selected);

                showWaitingRequestView();
            }
        });

        // Runs after licenseStore is set above, so the stored start time exists before any tab
        // view reads getStartTime.
        initStartDate();

        // Created here because onStart, which calls checkForUpdate on it, always runs after
        // onCreate.
        updateChecker = new UpdateChecker(this);

        loadingNewKeysLayout = (RelativeLayout) findViewById(R.id.loadingnewkeysLayout);
        // All loading panels start hidden; the tab views and button handlers show them while work
        // is in progress.
        this.loadingNewKeysLayout.setVisibility(View.GONE);

        loadingActivatedKeyLayout = (RelativeLayout) findViewById(R.id.loadingactivatedkeyLayout);
        waitRequestLayout = (LinearLayout) findViewById(R.id.weaitrequestlayout);

        loadingActivatedKeyLayout.setVisibility(View.GONE);
        loadingMakeKeyLayout = (RelativeLayout) findViewById(R.id.loadingmakekeyLayout);
        this.loadingMakeKeyLayout.setVisibility(View.GONE);

        loadingRequestKeyLayout = (RelativeLayout) findViewById(R.id.loadingrequestkeyLayout);
        this.loadingRequestKeyLayout.setVisibility(View.GONE);

        RelativeLayout keyInfoLayout = (RelativeLayout) findViewById(R.id.keyinfolayout);
        newKeyDetailScroll = (ScrollView) findViewById(R.id.newkeydetailscrollview);
        activatedKeyScrollView = (ScrollView) findViewById(R.id.activatedkeyscrollview);

        ScrollView makeKeyScrollView = (ScrollView) findViewById(R.id.makekeyscrollview);

        newKeyDetailTitle = (TextView) findViewById(R.id.newkeydetailtitle);
        activatedKeyDetailTitle = (TextView) findViewById(R.id.activatedkeydetailtitle);
        TextView keyIdInputLabel = (TextView) findViewById(R.id.textviewkeyidlayout);

        newKeyDetailList = (TextView) findViewById(R.id.newkeydetaillist);
        activatedKeyDetailList = (TextView) findViewById(R.id.activatedkeydetaillist);
        makeKeyInput = (EditText) findViewById(R.id.makekeydetaillist);
        makeKeyInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done, Send, Search and Next all hide the keyboard, generate a batch and upload
                // it. Any exception is swallowed and the action is consumed by returning true;
                // other actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_SEND ||
                        actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_NEXT) {
                    hideKeyboard();
                    try {
                        StrictMath.abs(DateUtil.daysBetween(new Date(licenseStore.getStartTime()), Calendar.getInstance().getTime()));
                        uploadKeys();
                    } catch (Exception e){
                    }
                    return true;
                }
                return false;
            }
        });


        LinearLayout makeKeyNumberLayout = (LinearLayout) findViewById(R.id.makekeynumberlayout);


        makeKeyLayout = (LinearLayout) findViewById(R.id.makekeylayout);

        activatedKeyLayout = (LinearLayout) findViewById(R.id.activatedkeylayout);
        newKeysLayout = (LinearLayout) findViewById(R.id.newkeyslayout);
        // Sets the opening look with the new-keys tab selected, matching the colors its click
        // handler applies.
        activatedKeysTab.setTextColor(getResources().getColor(R.color.settings_status_bar));
        generateKeyTab.setTextColor(getResources().getColor(R.color.settings_status_bar));
        newKeysTab.setTextColor(getResources().getColor(R.color.main_page_content_color));

        generateKeyTab.setBackgroundResource(0);
        activatedKeysTab.setBackgroundResource(0);
        newKeysTab.setBackgroundResource(R.drawable.edit_selected);
        requestWaitTab.setTextColor(getResources().getColor(R.color.settings_status_bar));
        requestWaitTab.setBackgroundResource(0);


        mainActivatedLayout = (LinearLayout) findViewById(R.id.mainactivatedlayout);
        loadingMainActivatedLayout = (RelativeLayout) findViewById(R.id.loadingmainactivatedlayout);
        activatedParentLayout = (RelativeLayout) findViewById(R.id.activatedparentlayout);

        passwordInput = (EditText) findViewById(R.id.edittextrequestactivated);

        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done, Send, Search and Next on the password field start login, the same as the
                // login button, and consume the action.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_SEND ||
                        actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_NEXT) {
                    login();
                    return true;
                }
                return false;
            }
        });

        emailInput = (EditText) findViewById(R.id.edittextrequestmail);

        loginActivatedButton = (Button) findViewById(R.id.btnLoginActivated);
        loginActivatedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        // The screen opens with only the login panel visible; showKeyTabs later swaps it for the
        // tabs.
        setLoginVisibility(View.VISIBLE, View.GONE);
    }

    /**
     * The typed text only decides whether anything happens: it must be non-empty after trimming.
     * The string passed to ensureAccountCreated is built from activated keys and then new keys
     * that are exactly 7 characters long, the length generateKeys produces, one per line with a
     * trailing newline.
     */
    private void initGpsAccount() {
        btnGPSAccount = (Button) findViewById(R.id.btnGPSAccount);
        gpsAccountInput = (EditText) findViewById(R.id.edittextGPSAccount);

        gpsAccountText = (TextView) findViewById(R.id.textviewGPSAccount);
        btnGPSAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String gpsAccount = gpsAccountInput.getText().toString().trim();
                if (gpsAccount.length() > 0) {
                    String keys = "";
                    loadingMakeKeyLayout.setVisibility(View.VISIBLE);

                    LicenseKeyManager lkm = new LicenseKeyManager(TNTKeyAdminActivity.this);

                    for (LicenseItem licenseItem: activatedKeys) {
                        if (licenseItem.getKey().length() == 7) {
                            keys += licenseItem.getKey() + "\n";
                        }
                    }
                    for (String key: newKeys) {
                        if (key.length() == 7) {
                            keys += key + "\n";
                        }
                    }

                    lkm.ensureAccountCreated(keys);
                } else {
                    // Whitespace-only or empty input writes a prompt into gpsAccountText and shows
                    // no loading panel.
                    gpsAccountText.setText("Nhập danh sách tài khoản");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the update check each time the activity becomes visible; onStop releases the
        // checker's listener, so the two calls pair up across repeated start and stop cycles.
        updateChecker.checkForUpdate();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters the listener that checkForUpdate relies on, after the default stop handling.
        updateChecker.unregisterListener();
    }

}
