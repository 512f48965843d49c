/*
 * Builds a mailto link from recipient, cc, bcc, subject and body fields as the user types, shows
 * it as a QR code, and saves or shares the image. Watchers copy each field into a shared String
 * and, depending on the address checks, call regenerateMailto or updateMenuState; both paths end
 * in the one mailto buffer, whose QR bitmap comes back through showBitmap. Save and share re-check
 * the three addresses in exportEmail before handing the buffer text to ImageSaver. Only a save
 * reaches the history store: onExportResult splits the link back into address and query to build
 * the summary row, while a share just reports ImageSaver's result.
 */
package com.galtetor.scanner.activity;

import static app.qrcode.AppUtils.getDatabaseName;
import static app.qrcode.AppUtils.isEmpty;
import static app.qrcode.AppUtils.isValidEmail;
import static app.qrcode.AppUtils.loadBannerAd;
import static app.qrcode.AppUtils.logException;
import static app.qrcode.AppUtils.noOpMessage;
import static app.qrcode.AppUtils.resetView;
import static app.qrcode.AppUtils.showSavedToast;
import static app.qrcode.AppUtils.showToast;

import app.qrcode.ImageSaver;
import app.qrcode.QrBitmapTask;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.galtetor.scanner.R;
import com.galtetor.scanner.model.HistoryModel;
import com.google.android.material.textfield.TextInputEditText;

import app.data.HistoryRepository;

public class EmailActivity extends BaseActivity {
    public TextInputEditText emailInput, ccInput, bccInput, subjectInput, bodyInput;

    public ImageView outputImage;
    public MenuItem saveMenuItem, shareMenuItem;
    public Bitmap bitmap;
    /**
     * Keeps the 7-character prefix "mailto:"; regenerateMailto deletes from index 7 onward, so the
     * prefix is never rebuilt.
     */
    public final StringBuffer mailto = new StringBuffer("mailto:");
    public final StringBuffer details = new StringBuffer();
    /**
     * Copies of the input fields, written only by the watchers; rebuilds, checks and exports read
     * these rather than the views.
     */
    public String to, cc, bcc, subject, body;

    private void regenerateMailto() {

        // keep the leading "mailto:" and rebuild the rest
        mailto.delete(7, mailto.length());

        if (!isEmpty(to))
            mailto.append(to).append("?");
        else
            mailto.append("?");

        // Values are percent-encoded, so "&", "#", "?" and spaces in them stay part of the value
        // when the query is parsed back (Uri.getQueryParameter decodes them).
        if (!isEmpty(cc))
            mailto.append("cc=").append(Uri.encode(cc, "@"));

        if (!isEmpty(bcc))
            mailto.append("&bcc=").append(Uri.encode(bcc, "@"));

        if (!isEmpty(subject))
            mailto.append("&subject=").append(Uri.encode(subject));

        if (!isEmpty(body))
            mailto.append("&body=").append(Uri.encode(body));

        // Each call starts a new task on the link just built, and showBitmap receives its bitmap.
        final QrBitmapTask qrBitmapTask = new QrBitmapTask();
        qrBitmapTask.prepareQrCode(mailto.toString(), activity);
        qrBitmapTask.setResultListener(this::showBitmap);
        qrBitmapTask.execute();
    }

    private void addTextWatchers() {

        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

                // The value is stored before the pattern check, so a partly typed address is kept
                // and used the next time any field rebuilds the link. Only a matching address
                // rebuilds straight away, and an emptied field rebuilds the link from the fields
                // left (see updateMenuState); cc and bcc follow the same rule.
                to = s.toString();

                if (s.length() != 0) {
                    if (isValidEmail(s.toString()))
                        regenerateMailto();
                    else
                        updateMenuState();
                } else {
                    updateMenuState();
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });

        ccInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                cc = s.toString();

                if (s.length() != 0) {
                    if (isValidEmail(s.toString()))
                        regenerateMailto();
                    else
                        updateMenuState();
                } else {
                    updateMenuState();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        bccInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                bcc = s.toString();

                if (s.length() != 0) {
                    if (isValidEmail(s.toString()))
                        regenerateMailto();
                    else
                        updateMenuState();
                } else {
                    updateMenuState();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        subjectInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                subject = s.toString();

                // Subject and body rebuild without checking the addresses, so a partly typed
                // address still held in to, cc or bcc goes into this rebuild; exportEmail checks
                // the addresses again before anything is written.
                if (s.length() != 0) {
                    regenerateMailto();
                } else {
                    updateMenuState();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        bodyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                body = s.toString();

                if (s.length() != 0) {
                    regenerateMailto();
                } else {
                    updateMenuState();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void updateMenuState() {
        // The menu items exist only after onCreateOptionsMenu, hence the null check. While any
        // field has text the link is rebuilt, unless an address left in a field is partly typed.
        if (isEmpty(to) && isEmpty(cc) && isEmpty(bcc) &&
                isEmpty(subject) && isEmpty(body)) {
            if (saveMenuItem != null) resetView(outputImage, saveMenuItem, shareMenuItem);
        } else if ((isEmpty(to) || isValidEmail(to)) && (isEmpty(cc) || isValidEmail(cc))
                && (isEmpty(bcc) || isValidEmail(bcc))) {
            regenerateMailto();
        }
    }

    private void initViews() {
        // Must come before the lookups below, since each findViewById reads the layout inflated
        // here.
        setContentView(R.layout.activity_email);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        emailInput = findViewById(R.id.txtEmail);
        ccInput = findViewById(R.id.txtCC);
        bccInput = findViewById(R.id.txtBCC);
        subjectInput = findViewById(R.id.txtSubject);
        bodyInput = findViewById(R.id.txtBody);
        outputImage = findViewById(R.id.outputBitmap);

        loadBannerAd(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must exist before addTextWatchers attaches listeners to them.
        initViews();
        setupToolbar(R.string.strEmail);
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
     * Stores the bitmap for the next save or share. If the menu is not built yet, only the preview
     * changes.
     */
    private void showBitmap(final Bitmap bmp) {
        this.bitmap = bmp;
        outputImage.setImageBitmap(bmp);
        if (saveMenuItem != null && !isEmpty(mailto)) {
            saveMenuItem.setVisible(true);
            shareMenuItem.setVisible(true);
        }
    }

    /**
     * The text and bitmap are read at click time, so they are whatever the last rebuild and the
     * last delivered bitmap left; returning false leaves the click unconsumed.
     */
    private boolean onSaveClicked(final MenuItem item) {
        exportEmail(false, mailto.toString(), bitmap);
        return false;
    }

    private boolean onShareClicked(final MenuItem item) {
        exportEmail(true, mailto.toString(), bitmap);
        return false;
    }

    /**
     * The addresses are checked in the order to, cc, bcc, and the first one that fails stops the
     * export with its own message, before the saving toast or any file work. An empty address
     * passes.
     */
    private void exportEmail(final boolean isShared, final String qrData, final Bitmap bmp) {

        if ((!isEmpty(to)) && (!isValidEmail(to))) {
            showToast(appContext, getString(R.string.msgEmail));
            return;
        }

        if ((!isEmpty(cc)) && (!isValidEmail(cc))) {
            showToast(appContext, getString(R.string.msgCCEmail));
            return;
        }

        if ((!isEmpty(bcc)) && (!isValidEmail(bcc))) {
            showToast(appContext, getString(R.string.msgBCCEmail));
            return;
        }

        if (!isShared) {
            showToast(appContext, getString(R.string.saving));
        }

        final ImageSaver imageSaver = new ImageSaver(qrData, bmp, activity, isShared);
        // isShared is captured so onExportResult can tell a share from a save.
        imageSaver.setCallback(result -> onExportResult(isShared, qrData, result));
        imageSaver.execute();
    }

    private void onExportResult(final boolean isShared, final String qrData, final String result) {
        // A share ends with noOpMessage on ImageSaver's result and writes no history row.
        if (isShared) {
            noOpMessage(activity, result);
            return;
        }
        try {
            showSavedToast(appContext);
            details.setLength(0);
            // Removing the prefix and splitting on "?" separates the address from the query; the
            // query values are percent-encoded, so no "?" inside them splits it further.
            final String temp = qrData.replace("mailto:", "");
            final String[] parts = temp.split("\\?");
            if (parts.length > 0) {
                final String _to = parts[0];
                // The address line ends with a newline and each later line starts with one, so a
                // recipient plus a subject gives the To line, a blank line, then the Subject line.
                if (!isEmpty(_to))
                    details.append(getString(R.string.strTo)).append(": ").append(_to).append("\n");
                if (parts.length > 1 && !isEmpty(parts[1])) {
                    // placeholder base URL so the query part can be parsed
                    final Uri uri = Uri.parse("https://mail.example?" + parts[1]);
                    if (!uri.getQueryParameterNames().isEmpty()) {
                        if (!isEmpty(uri.getQueryParameter("cc")))
                            details.append("\n").append(getString(R.string.strCC)).append(": ").append(uri.getQueryParameter("cc"));
                        if (!isEmpty(uri.getQueryParameter("bcc")))
                            details.append("\n").append(getString(R.string.strBCC)).append(": ").append(uri.getQueryParameter("bcc"));
                        if (!isEmpty(uri.getQueryParameter("subject")))
                            details.append("\n").append(getString(R.string.strSubject)).append(": ").append(uri.getQueryParameter("subject"));
                        if (!isEmpty(uri.getQueryParameter("body")))
                            details.append("\n").append(getString(R.string.strBody)).append(": ").append(uri.getQueryParameter("body"));
                    }
                }

                // The insert has its own catch, so a database failure is logged once the summary
                // is built, while the outer catch covers the parsing steps.
                try {
                    HistoryRepository.getInstance(appContext, getDatabaseName())
                            .insert(new HistoryModel(details.toString(), getString(R.string.strEmail),
                                            getResources().getResourceName(R.drawable.ic_bgmail), qrData),
                                    "GenerateHistory");
                } catch (final Exception e) {
                    logException(e);
                }
            }
        } catch (final Exception e) {
            logException(e);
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
