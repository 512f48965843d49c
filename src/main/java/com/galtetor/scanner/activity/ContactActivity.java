/*
 * Builds a vCard 3.0 text from eight contact fields as the user types, shows it as a QR code
 * preview, and lets the user save or share the image, with a history row written after each
 * export. Every text watcher copies its field into a shared String and then calls regenerateVCard,
 * or updateMenuState when the field was cleared, so every rebuild reads the same eight Strings and
 * overwrites the one vcard buffer. regenerateVCard hands the text to QrBitmapTask, and its bitmap
 * comes back through showBitmap, which stores it and reveals the save and share items. A menu
 * click passes the current buffer text and the last bitmap to ImageSaver, whose callback
 * saveHistory parses the text back into a readable summary for the history row.
 */
package com.galtetor.scanner.activity;

import static app.qrcode.AppUtils.extractBetween;
import static app.qrcode.AppUtils.getDatabaseName;
import static app.qrcode.AppUtils.isEmpty;
import static app.qrcode.AppUtils.loadBannerAd;
import static app.qrcode.AppUtils.logException;
import static app.qrcode.AppUtils.resetView;
import static app.qrcode.AppUtils.showSavedToast;
import static app.qrcode.AppUtils.showToast;

import app.qrcode.ImageSaver;
import app.qrcode.QrBitmapTask;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.galtetor.scanner.R;
import com.galtetor.scanner.model.HistoryModel;
import com.google.android.material.textfield.TextInputEditText;

import app.data.HistoryRepository;

public class ContactActivity extends BaseActivity {
    public TextInputEditText titleInput, orgInput, phoneInput, urlInput, emailInput, addressInput,
            noteInput;
    public EditText nameInput;
    public ImageView outputImage;
    public MenuItem saveMenuItem, shareMenuItem;
    public Bitmap bitmap;
    /**
     * Starts with the 11-character header "BEGIN:VCARD"; regenerateVCard deletes from index 11
     * onward, so the header is written only here and survives every rebuild.
     */
    public final StringBuffer vcard = new StringBuffer("BEGIN:VCARD");
    /**
     * Reused by every save or share; saveHistory empties it with setLength(0) before writing a new
     * summary, so text from an earlier export never leaks into the next row.
     */
    public final StringBuffer details = new StringBuffer();
    /**
     * Copies of the input fields, written only by the text watchers; regenerateVCard and
     * updateMenuState read these instead of the views.
     */
    public String title, name, org, phone, url, email, address, note;

    /**
     * Each of the eight tags is written whether or not its value is set, so the layout is fixed:
     * with only name "Ann" and phone "123", the lines are BEGIN:VCARD, VERSION:3.0, N:Ann, ORG:,
     * TITLE:, TEL:123, URL:, EMAIL:, ADR:, NOTE:, END:VCARD.
     */
    private void regenerateVCard() {

        // keep the leading "BEGIN:VCARD" and rebuild the rest
        vcard.delete(11, vcard.length());
        vcard.append("\nVERSION:3.0\n");

        if (!isEmpty(name))
            vcard.append("N:").append(name).append("\n");
        else
            vcard.append("N:" + "\n");

        if (!isEmpty(org))
            vcard.append("ORG:").append(org).append("\n");
        else
            vcard.append("ORG:" + "\n");

        if (!isEmpty(title))
            vcard.append("TITLE:").append(title).append("\n");
        else
            vcard.append("TITLE:" + "\n");

        if (!isEmpty(phone))
            vcard.append("TEL:").append(phone).append("\n");
        else
            vcard.append("TEL:" + "\n");

        if (!isEmpty(url))
            vcard.append("URL:").append(url).append("\n");
        else
            vcard.append("URL:" + "\n");

        if (!isEmpty(email))
            vcard.append("EMAIL:").append(email).append("\n");
        else
            vcard.append("EMAIL:" + "\n");

        if (!isEmpty(address))
            vcard.append("ADR:").append(address).append("\n");
        else
            vcard.append("ADR:" + "\n");

        if (!isEmpty(note))
            vcard.append("NOTE:").append(note).append("\n");
        else
            vcard.append("NOTE:" + "\n");

        vcard.append("END:VCARD");

        // Each call starts a new task on the text just built, and its bitmap is delivered to
        // showBitmap.
        final QrBitmapTask qrBitmapTask = new QrBitmapTask();
        qrBitmapTask.prepareQrCode(vcard.toString(), activity);
        qrBitmapTask.setResultListener(this::showBitmap);
        qrBitmapTask.execute();
    }

    /**
     * Dereferences the input views, so it must run after initViews has found them.
     */
    private void addTextWatchers() {

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The value is stored before the length test, so a cleared field leaves an empty
                // String that the next rebuild writes as a bare tag.
                name = s.toString();

                // Clearing a field rebuilds the card from the fields left; the preview and menu
                // reset only once all eight fields are empty. The other seven watchers follow the
                // same rule.
                if (s.length() != 0) {
                    regenerateVCard();
                } else {
                    updateMenuState();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        orgInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                org = s.toString();

                if (s.length() != 0) {
                    regenerateVCard();
                } else {
                    updateMenuState();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                title = s.toString();

                if (s.length() != 0) {
                    regenerateVCard();
                } else {
                    updateMenuState();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                phone = s.toString();

                if (s.length() != 0) {
                    regenerateVCard();
                } else {
                    updateMenuState();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        urlInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                url = s.toString();

                if (s.length() != 0) {
                    regenerateVCard();
                } else {
                    updateMenuState();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                email = s.toString();

                if (s.length() != 0) {
                    regenerateVCard();
                } else {
                    updateMenuState();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        addressInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                address = s.toString();

                if (s.length() != 0) {
                    regenerateVCard();
                } else {
                    updateMenuState();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        noteInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                note = s.toString();

                if (s.length() != 0) {
                    regenerateVCard();
                } else {
                    updateMenuState();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Reached only from a watcher whose field was just cleared. When all eight values are empty,
     * the preview and both menu items are handed to resetView, and the null check covers a field
     * cleared before onCreateOptionsMenu has run. Otherwise the card is rebuilt so the cleared tag
     * shows up empty.
     */
    private void updateMenuState() {
        if (isEmpty(title) && isEmpty(name) && isEmpty(phone) && isEmpty(address) &&
                isEmpty(note) && isEmpty(url) && isEmpty(email) && isEmpty(org)) {
            if (saveMenuItem != null) resetView(outputImage, saveMenuItem, shareMenuItem);
        } else {
            regenerateVCard();
        }
    }

    private void initViews() {
        // Must come before the lookups below, since each findViewById reads the layout inflated
        // here.
        setContentView(R.layout.activity_contact);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        titleInput = findViewById(R.id.txtTitle);
        nameInput = findViewById(R.id.txtName);
        orgInput = findViewById(R.id.txtOrg);
        phoneInput = findViewById(R.id.txtPhone);
        urlInput = findViewById(R.id.txtUrl);
        emailInput = findViewById(R.id.txtEmail);
        addressInput = findViewById(R.id.txtAddress);
        noteInput = findViewById(R.id.txtNote);
        outputImage = findViewById(R.id.outputBitmap);

        loadBannerAd(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must exist before addTextWatchers attaches listeners to them.
        initViews();
        setupToolbar(R.string.strContact);
        addTextWatchers();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.nav_items, menu);

        // Kept in fields for showBitmap and updateMenuState, which check for null because they can
        // run before this method does.
        saveMenuItem = menu.findItem(R.id.nav_save);
        shareMenuItem = menu.findItem(R.id.nav_share);

        saveMenuItem.setOnMenuItemClickListener(this::onSaveClicked);
        shareMenuItem.setOnMenuItemClickListener(this::onShareClicked);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The text and bitmap are read at click time, so they are whatever the last rebuild and the
     * last delivered bitmap left. Returning false leaves the click unconsumed, so
     * onOptionsItemSelected still sees it.
     */
    private boolean onSaveClicked(final MenuItem item) {
        exportVCard(false, vcard.toString(), bitmap);
        return false;
    }

    public final boolean onShareClicked(final MenuItem item) {
        exportVCard(true, vcard.toString(), bitmap);
        return false;
    }

    /**
     * The saving toast appears only for a save; a share goes straight to ImageSaver. In both cases
     * the callback passes the exported text and ImageSaver's result to saveHistory.
     */
    private void exportVCard(final boolean isShared, final String qrData, final Bitmap bmp) {

        if (!isShared) {
            showToast(appContext, getString(R.string.saving));
        }

        final ImageSaver imageSaver = new ImageSaver(qrData, bmp, activity, isShared);
        imageSaver.setCallback(result -> saveHistory(qrData, result));
        imageSaver.execute();
    }

    /**
     * The vcard parameter shadows the field. Here vcard is the text handed to ImageSaver, not the
     * live buffer, and result is the path ImageSaver reports. This runs after both save and share.
     */
    public final void saveHistory(final String vcard, final String result) {
        try {
            showSavedToast(appContext);
            details.setLength(0);
            // Both header lines contain the text "N:", so they are removed first; otherwise a
            // search for the name tag could stop inside a header instead of at the N: line.
            final String temp = vcard.replace("BEGIN:VCARD", "").replace("VERSION:3.0", "");
            final String _name = extractBetween(temp, "N:", "\n");
            final String _org = extractBetween(temp, "ORG:", "\n");
            final String _title = extractBetween(temp, "TITLE:", "\n");
            final String _phone = extractBetween(temp, "TEL:", "\n");
            final String _url = extractBetween(temp, "URL:", "\n");
            final String _email = extractBetween(temp, "EMAIL:", "\n");
            final String _address = extractBetween(temp, "ADR:", "\n");
            final String _note = extractBetween(temp, "NOTE:", "\n");
            // Only tags with a value reach the summary: for the Ann example, details becomes "Name
            // : Ann\nPhone : 123\n".
            if (!isEmpty(_name))
                details.append("Name : ").append(_name).append("\n");
            if (!isEmpty(_org))
                details.append("Org : ").append(_org).append("\n");
            if (!isEmpty(_title))
                details.append("Title : ").append(_title).append("\n");
            if (!isEmpty(_phone))
                details.append("Phone : ").append(_phone).append("\n");
            if (!isEmpty(_url))
                details.append("Url : ").append(_url).append("\n");
            if (!isEmpty(_email))
                details.append("Email : ").append(_email).append("\n");
            if (!isEmpty(_address))
                details.append("Address : ").append(_address).append("\n");
            if (!isEmpty(_note))
                details.append("Note : ").append(_note).append("\n");

            // The insert has its own catch, so a database failure is logged after the toast and
            // summary are done, while the outer catch covers the parsing steps.
            try {
                HistoryRepository.getInstance(appContext, getDatabaseName())
                        .insert(new HistoryModel(details.toString(), getString(R.string.strContact),
                                        getResources().getResourceName(R.drawable.ic_bgcontact), vcard),
                                "GenerateHistory");
            } catch (final Exception e) {
                logException(e);
            }
        } catch (final Exception e) {
            logException(e);
        }
    }

    /**
     * Stores the bitmap for the next save or share. If the menu is not built yet, only the preview
     * changes and the items keep their inflated state.
     */
    public final void showBitmap(final Bitmap bmp) {
        this.bitmap = bmp;
        outputImage.setImageBitmap(bmp);
        if (saveMenuItem != null && !isEmpty(vcard)) {
            saveMenuItem.setVisible(true);
            shareMenuItem.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        // Only the toolbar home button is handled here, by closing the screen; the save and share
        // items fall through to super after their own listeners return false.
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
