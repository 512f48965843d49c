package com.galtetor.scanner.activity;

import app.qrcode.AppUtils;
import app.qrcode.ImageSaver;
import app.qrcode.QrBitmapTask;

import android.graphics.Bitmap;
import android.net.Uri;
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

import java.util.regex.Pattern;

import app.data.HistoryRepository;

public class PaymentActivity extends BaseActivity {

    // UPI input fields, QR preview and action buttons
    public EditText vpaInput;
    public EditText currencyInput;
    public EditText amountInput;
    public EditText payeeInput;
    public EditText noteInput;
    public ImageView qrImageView;
    /**
     * Null until onCreateOptionsMenu runs, so showQr and updateMenuVisibility check it before
     * touching either item.
     */
    public MenuItem saveMenuItem;
    public MenuItem shareMenuItem;
    public Bitmap qrBitmap;

    // UPI data fields and string buffers
    public String address, payeeName, transactionNote, amount, currency;
    public final StringBuffer upiUri = new StringBuffer("upi://pay?");
    /**
     * Cleared at the start of each save and refilled with one labelled line per URI parameter for
     * the history entry text.
     */
    public final StringBuffer historyBuffer = new StringBuffer();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        initViews();
        setupToolbar(R.string.strPayment);
        setupTextWatchers();
    }

    private void initViews() {
        setContentView(R.layout.activity_payment);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        qrImageView = findViewById(R.id.outputBitmap);
        vpaInput = findViewById(R.id.txtVAddress);
        payeeInput = findViewById(R.id.txtPayeeName);
        amountInput = findViewById(R.id.txtAmount);
        noteInput = findViewById(R.id.txtTransactionNote);
        currencyInput = findViewById(R.id.txtCurrency);
        AppUtils.loadBannerAd(activity);
    }

    /**
     * Accepts an address only when it contains "@" and the segment after the first "@" is three or
     * more letters and nothing else: "name@bank" passes, "name@ab" fails on length, "name@b4nk"
     * fails on the letter rule. It also refreshes currency from its field, the only place that
     * field is read, so a currency edit alone reaches the QR once another watched field changes.
     */
    public final boolean isValidVpa() {
        currency = currencyInput.getText().toString().trim();
        if (AppUtils.isEmpty(address) || !address.contains("@")) {
            return false;
        }
        String[] vpaParts = address.split("@");
        if (vpaParts.length < 2) {
            return false;
        }
        // Returns false here only when the domain has three or more characters including a
        // non-letter; a shorter domain falls through to the length test below, which rejects it.
        if (!(vpaParts[1].length() < 3 || Pattern.matches("^[a-zA-Z]*$", vpaParts[1]))) {
            return false;
        }
        return vpaParts[1].length() >= 3;
    }

    public boolean isPaymentReady() {
        if (!isValidVpa()) return false;
        if (AppUtils.isEmpty(payeeName)) return false;
        if (AppUtils.isEmpty(transactionNote)) return false;
        if (AppUtils.isEmpty(amount)) return false;

        // The amount must be a number such as "25" or "12.5". A zero or negative value, or text
        // that is no number such as "-", keeps the QR hidden.
        return AppUtils.isPositiveNumber(amount);
    }

    /**
     * All four watchers share one pattern: store the new text, then redraw the QR or reset it and
     * the menu items. The work sits in onTextChanged, so the stored value is the text after the
     * edit.
     */
    public void setupTextWatchers() {
        vpaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                address = s.toString();
                if (isPaymentReady()) {
                    generateQr();
                } else {
                    updateMenuVisibility();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        payeeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                payeeName = s.toString();
                if (isPaymentReady()) {
                    generateQr();
                } else {
                    updateMenuVisibility();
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
                transactionNote = s.toString();
                if (isPaymentReady()) {
                    generateQr();
                } else {
                    updateMenuVisibility();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                amount = s.toString();
                if (isPaymentReady()) {
                    generateQr();
                } else {
                    updateMenuVisibility();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void generateQr() {
        // keep only the "upi://pay?" prefix; payee name and note are percent-encoded
        upiUri.delete(10, upiUri.length());
        if (!AppUtils.isEmpty(address)) upiUri.append("pa=").append(address);
        if (!AppUtils.isEmpty(payeeName)) upiUri.append("&pn=").append(Uri.encode(payeeName));
        if (!AppUtils.isEmpty(transactionNote)) upiUri.append("&tn=").append(Uri.encode(transactionNote));
        if (!AppUtils.isEmpty(amount) && AppUtils.isPositiveNumber(amount)) {
            // Currency is added only together with the amount, so "&cu=" never appears without
            // "&am=".
            upiUri.append("&am=").append(amount).append("&cu=").append(currency);
        }

        QrBitmapTask qrTask = new QrBitmapTask();
        qrTask.prepareQrCode(upiUri.toString(), activity);
        qrTask.setResultListener(this::showQr);
        qrTask.execute();
    }

    private void showQr(Bitmap bitmap) {
        qrBitmap = bitmap;
        qrImageView.setImageBitmap(qrBitmap);
        // shareMenuItem is assigned alongside saveMenuItem in onCreateOptionsMenu, so one null
        // check covers both.
        if (saveMenuItem != null && !AppUtils.isEmpty(upiUri)) {
            saveMenuItem.setVisible(true);
            shareMenuItem.setVisible(true);
        }
    }

    /**
     * Runs when the fields stop forming a payable request; before the menu exists nothing is
     * reset.
     */
    private void updateMenuVisibility() {
        if (saveMenuItem != null) {
            AppUtils.resetView(qrImageView, saveMenuItem, shareMenuItem);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nav_items, menu);
        saveMenuItem = menu.findItem(R.id.nav_save);
        shareMenuItem = menu.findItem(R.id.nav_share);

        // Returning false leaves the click unconsumed, so onOptionsItemSelected still runs and
        // passes these ids to the superclass. Each click reads upiUri and qrBitmap as they are at
        // that moment.
        saveMenuItem.setOnMenuItemClickListener(item -> {
            saveOrShare(false, upiUri.toString(), qrBitmap);
            return false;
        });
        shareMenuItem.setOnMenuItemClickListener(item -> {
            saveOrShare(true, upiUri.toString(), qrBitmap);
            return false;
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Checks only that each field is non-empty, in the order address, payee, note, amount, and
     * stops at the first gap with that field's toast; the isPaymentReady rules are not applied
     * here.
     */
    private void saveOrShare(boolean shareFlag, String upiData, Bitmap bitmap) {
        if (AppUtils.isEmpty(address)) {
            AppUtils.showToast(appContext, getString(R.string.msgAdress));
            return;
        }
        if (AppUtils.isEmpty(payeeName)) {
            AppUtils.showToast(appContext, getString(R.string.msgPayeeName));
            return;
        }
        if (AppUtils.isEmpty(transactionNote)) {
            AppUtils.showToast(appContext, getString(R.string.msgTranscationNote));
            return;
        }
        if (AppUtils.isEmpty(amount)) {
            AppUtils.showToast(appContext, getString(R.string.msgAmount));
            return;
        }
        if (!shareFlag) {
            AppUtils.showToast(appContext, getString(R.string.saving));
        }
        ImageSaver imageSaver = new ImageSaver(upiData, bitmap, activity, shareFlag);
        imageSaver.setCallback(result -> onQrSaved(shareFlag, upiData, result));
        imageSaver.execute();
    }

    /**
     * A share hands the resulting path to AppUtils.noOpMessage and records nothing; a save shows
     * the saved toast and writes one history row.
     */
    private void onQrSaved(boolean shareFlag, String upiData, String resultImagePath) {
        if (shareFlag) {
            AppUtils.noOpMessage(activity, resultImagePath);
        } else {
            try {
                AppUtils.showSavedToast(appContext);
                historyBuffer.setLength(0);
                String cleanedUri = upiData.replace("upi://pay?pa=", "");
                String[] dataLines = cleanedUri.split("&");
                if (dataLines.length > 0) {
                    String upiId = dataLines[0];
                    if (!AppUtils.isEmpty(upiId)) {
                        historyBuffer.append(getString(R.string.strAdd)).append(": ").append(upiId).append("\n");
                    }
                    if (dataLines.length > 1 && !AppUtils.isEmpty(dataLines[1])) {
                        String[] payeeNameLine = dataLines[1].split("=");
                        // Assumes all five segments are present. A URI without "&am=" and "&cu="
                        // (amount of zero) throws here, and the outer catch skips the history
                        // insert. Each value is element 1 of its "key=value" split; payee name and
                        // note are decoded back to the typed text, and an empty currency stays "".
                        String[] noteLine = dataLines[2].split("=");
                        String[] amountLine = dataLines[3].split("=");
                        String[] currencyLine = dataLines[4].split("=", -1);
                        historyBuffer.append(getString(R.string.strpayeeName)).append(": ").append(Uri.decode(payeeNameLine[1])).append("\n");
                        historyBuffer.append(getString(R.string.strTransactionNote)).append(": ").append(Uri.decode(noteLine[1])).append("\n");
                        historyBuffer.append(getString(R.string.strAmount)).append(": ").append(amountLine[1]).append("\n");
                        historyBuffer.append(getString(R.string.strCurrency)).append(": ").append(currencyLine[1]).append("\n");
                    }
                    // Kept in its own try, so a failed insert is only logged after the saved toast
                    // has already shown. The row holds the readable text, the payment label, the
                    // icon's resource name and the raw URI, tagged "GenerateHistory".
                    try {
                        HistoryModel historyModel = new HistoryModel(historyBuffer.toString(),
                                getString(R.string.strPayment),
                                getResources().getResourceName(R.drawable.ic_bgpayment),
                                upiData);
                        HistoryRepository.getInstance(appContext, AppUtils.getDatabaseName())
                                .insert(historyModel, "GenerateHistory");
                    } catch (Exception e) {
                        AppUtils.logException(e);
                    }
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen; any other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
