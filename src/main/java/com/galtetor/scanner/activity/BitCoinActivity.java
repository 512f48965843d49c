/*
 * Builds a cryptocurrency payment QR code from an account, amount, label and message, plus a coin
 * chosen in a spinner. Each text watcher copies its field into the matching string, and the
 * watchers and the spinner listener all run the same step. If isInputValid passes, generateQrCode
 * rewrites bitcoinUri or ethereumUri and renders it with a QrBitmapTask whose result onQrGenerated
 * shows; otherwise updateMenuVisibility hides the output. The save and share items pass the
 * current URI to saveQrCode, where ImageSaver writes the image and its callback runs saveHistory,
 * which on save parses the URI back into readable lines for a history entry.
 */
package com.galtetor.scanner.activity;

import app.qrcode.AppUtils;
import app.qrcode.ImageSaver;
import app.qrcode.QrBitmapTask;
import app.data.HistoryRepository;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import com.galtetor.scanner.R;
import com.galtetor.scanner.model.HistoryModel;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Arrays;
import java.util.List;

public class BitCoinActivity extends BaseActivity {

    /**
     * account, amount, label and message mirror the latest text of the matching input and are set
     * only by the watchers below.
     */
    public TextInputEditText accountInput, amountInput, labelInput, messageInput;
    public String account, amount, label, message, coinType;
    public Bitmap qrBitmap;
    public ImageView outputImage;
    public Spinner coinSpinner;
    public MenuItem saveMenuItem, shareMenuItem;
    /**
     * Keeps its 8-character "bitcoin:" scheme across rebuilds, because generateQrCode deletes
     * everything from index 8 on and then appends the current fields.
     */
    public final StringBuffer bitcoinUri = new StringBuffer("bitcoin:");
    /**
     * Reused for each saved entry and cleared at the start of saveHistory's bitcoin branch.
     */
    public final StringBuffer bitcoinHistory = new StringBuffer();

    /**
     * The same scheme-keeping buffer for Ethereum, with a 9-character "ethereum:" prefix.
     */
    public final StringBuffer ethereumUri = new StringBuffer("ethereum:");
    public final StringBuffer ethereumHistory = new StringBuffer();


    private void updateMenuVisibility() {
        if (saveMenuItem != null) {
            AppUtils.resetView(outputImage, saveMenuItem, shareMenuItem);
        }
    }

    /**
     * Each watcher stores its text, then makes the same validate-then-build-or-hide decision, so
     * editing any field rebuilds the whole URI.
     */
    private void setupListeners() {
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                account = s.toString();
                if (isInputValid()) {
                    generateQrCode();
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
                if (isInputValid()) {
                    generateQrCode();
                } else {
                    updateMenuVisibility();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        labelInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                label = s.toString();
                if (isInputValid()) {
                    generateQrCode();
                } else {
                    updateMenuVisibility();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                message = s.toString();
                if (isInputValid()) {
                    generateQrCode();
                } else {
                    updateMenuVisibility();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initViews() {
        setSupportActionBar(findViewById(R.id.toolbar));
        accountInput = findViewById(R.id.txtAccount);
        amountInput = findViewById(R.id.txtAmount);
        labelInput = findViewById(R.id.txtLabel);
        messageInput = findViewById(R.id.txtMessage);
        outputImage = findViewById(R.id.outputBitmap);
        coinSpinner = findViewById(R.id.spinner);
        AppUtils.loadBannerAd(activity);
    }

    private void saveQrCode(boolean isShare, String input, Bitmap bitmap) {
        // Account and amount are checked again before anything is written; a missing one shows its
        // own toast and stops the save.
        if (AppUtils.isEmpty(account)) {
            AppUtils.showToast(appContext, getString(R.string.msgAccount));

        } else if (AppUtils.isEmpty(amount)) {
            AppUtils.showToast(appContext, getString(R.string.msgAmount));

        } else {
            if (!isShare) {
                AppUtils.showToast(appContext, getString(R.string.saving));
            }
            ImageSaver imageSaver = new ImageSaver(input, bitmap, activity, isShare);
            imageSaver.setCallback(imgPath -> {
                saveHistory(isShare, input, imgPath);
            });
            imageSaver.execute();
        }

    }

    public boolean isInputValid() {
        if (AppUtils.isEmpty(account)) {
            return false;
        } else {
            // Valid only with a non-empty account and an amount that parses to a number above
            // zero, such as "2" or "0.5". "0" and text that is no number hide the menu.
            return !AppUtils.isEmpty(amount) && AppUtils.isPositiveNumber(amount);
        }
    }

    public final void generateQrCode() {
        if (isBitcoin()) {
            // Example: account "abc", amount "5", label "x" gives "bitcoin:abc?amount=5&label=x".
            // Label and message are percent-encoded, so "a b&c" is written "a%20b%26c".
            bitcoinUri.delete(8, bitcoinUri.length());
            if (!AppUtils.isEmpty(account)) {
                // The "?" is written only after an account. Through the listeners, isInputValid
                // has already required an account and an amount, so the query part is present
                // there.
                bitcoinUri.append(account).append("?");
            }
            if (!AppUtils.isEmpty(amount)) {
                bitcoinUri.append("amount=").append(amount);
            }
            if (!AppUtils.isEmpty(label)) {
                bitcoinUri.append("&").append("label=").append(Uri.encode(label));
            }
            if (!AppUtils.isEmpty(message)) {
                bitcoinUri.append("&").append("message=").append(Uri.encode(message));
            }

        } else {
            // Ethereum carries only account and value: account "abc" and amount "5" give
            // "ethereum:abc?value=5", and label and message are left out.
            ethereumUri.delete(9, ethereumUri.length());
            if (!AppUtils.isEmpty(account)) {
                ethereumUri.append(account).append("?");
            }
            if (!AppUtils.isEmpty(amount)) {
                ethereumUri.append("value=").append(amount);
            }
        }

        QrBitmapTask qrBitmapTask = new QrBitmapTask();
        if (isBitcoin()) {
            qrBitmapTask.prepareQrCode(bitcoinUri.toString(), activity);
        } else {
            qrBitmapTask.prepareQrCode(ethereumUri.toString(), activity);
        }
        qrBitmapTask.setResultListener(this::onQrGenerated);
        qrBitmapTask.execute();
    }

    public boolean isBitcoin() {
        // Any coinType other than strBTC, including strETH, is treated as Ethereum. coinType is
        // set only by the spinner listener, so it is still null while restored text fires the
        // watchers after a recreation; the spinner's selection then rebuilds the code.
        if (getResources().getString(R.string.strBTC).equals(coinType)) {
            return true;
        } else if (getResources().getString(R.string.strETH).equals(coinType)) {
            return false;
        }
        return false;
    }

    /**
     * Stores the bitmap that the save and share handlers later pass to ImageSaver, and shows it
     * even before the menu exists.
     */
    public final void onQrGenerated(Bitmap bitmap) {
        qrBitmap = bitmap;
        outputImage.setImageBitmap(bitmap);
        // The items are shown only when the menu exists and the current coin's buffer is not
        // empty.
        if (isBitcoin()) {
            if (saveMenuItem != null && !AppUtils.isEmpty(bitcoinUri)) {
                saveMenuItem.setVisible(true);
                shareMenuItem.setVisible(true);
            }
        } else {
            if (saveMenuItem != null && !AppUtils.isEmpty(ethereumUri)) {
                saveMenuItem.setVisible(true);
                shareMenuItem.setVisible(true);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views. The spinner is wired last,
        // after the watchers, and its selection callback also reads the fields and may call
        // generateQrCode.
        setContentView(R.layout.activity_bit_coin);
        initViews();
        setupToolbar(R.string.strCryptoCurrency);
        setupListeners();
        setupCoinSpinner();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nav_items, menu);

        saveMenuItem = menu.findItem(R.id.nav_save);
        shareMenuItem = menu.findItem(R.id.nav_share);
        saveMenuItem.setOnMenuItemClickListener(this::onSaveMenuClick);
        shareMenuItem.setOnMenuItemClickListener(this::onShareMenuClick);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Save and share use the URI of the coin selected now, together with the last rendered bitmap.
     */
    public final boolean onSaveMenuClick(MenuItem item) {
        if (isBitcoin()) {
            saveQrCode(false, bitcoinUri.toString(), qrBitmap);
        } else {
            saveQrCode(false, ethereumUri.toString(), qrBitmap);
        }

        // Returning false leaves the click unconsumed, so onOptionsItemSelected also receives it.
        return false;
    }

    public final boolean onShareMenuClick(MenuItem item) {
        if (isBitcoin()) {
            saveQrCode(true, bitcoinUri.toString(), qrBitmap);
        } else {
            saveQrCode(true, ethereumUri.toString(), qrBitmap);
        }

        return false;
    }

    public final void saveHistory(boolean isShare, String input, String imgPath) {
        if (isShare) {
            AppUtils.noOpMessage(activity, imgPath);
        } else {
            try {
                AppUtils.showSavedToast(appContext);
                if (isBitcoin()) {
                    // The buffer is shared across saves, so it is emptied before the new entry is
                    // built.
                    bitcoinHistory.setLength(0);
                    // Example: "bitcoin:abc?amount=5&label=x%20y" loses its scheme and splits on
                    // "&" into "abc?amount=5" and "label=x%20y". The first part gives account
                    // "abc" and, after "?" and "=", amount "5". Because label and message were
                    // percent-encoded, a typed "&" or "=" cannot add extra parts.
                    String[] word = input.replace("bitcoin:", "").split("&");
                    if (word.length > 0) {
                        String strAccount = word[0].split("\\?")[0];
                        String strAmount = word[0].split("\\?")[1].split("=")[1];
                        bitcoinHistory.append(getString(R.string.strAccount)).append(": ").append(strAccount).append("\n");
                        bitcoinHistory.append(getString(R.string.strAmount)).append(": ").append(strAmount).append("\n");

                    }
                    // Label and message are found by prefix, so their order in the URI does not
                    // matter, and decoded back to the typed text.
                    for (String s : word) {
                        if (s.startsWith("label=")) {
                            String strLabel = Uri.decode(s.split("=")[1]);
                            bitcoinHistory.append(getString(R.string.strNote)).append(": ").append(strLabel).append("\n");
                        }
                        if (s.startsWith("message=")) {
                            String strMessage = Uri.decode(s.split("=")[1]);
                            bitcoinHistory.append(getString(R.string.strMessage)).append(": ").append(strMessage).append("\n");
                        }
                    }
                    try {
                        // The entry gets the parsed lines, the coin name, the bitcoin drawable's
                        // resource name and the full URI; a failed insert is only logged.
                        HistoryRepository.getInstance(appContext, AppUtils.getDatabaseName())
                                .insert(new HistoryModel(bitcoinHistory.toString(),
                                getString(R.string.strBitCoin), getResources().getResourceName(R.drawable.ic_bgbitcoin), input), "GenerateHistory");
                    } catch (Exception e) {
                        AppUtils.logException(e);
                    }
                } else {
                    ethereumHistory.setLength(0);
                    // Example: "ethereum:abc?value=5" splits on "?" into "abc" and "value=5",
                    // giving account "abc" and amount "5".
                    final String[] word = input.replace("ethereum:", "").split("\\?");
                    final String strAccount = word[0].split("\\?")[0];
                    final String strAmount = word[1].split("=")[1];
                    ethereumHistory.append(getString(R.string.strAccount)).append(": ").append(strAccount).append("\n");
                    ethereumHistory.append(getString(R.string.strAmount)).append(": ").append(strAmount).append("\n");
                    try {
                        HistoryRepository.getInstance(appContext, AppUtils.getDatabaseName())
                                .insert(new HistoryModel(ethereumHistory.toString(),
                                getString(R.string.strEthereum), getResources().getResourceName(R.drawable.ic_bgethereum), input), "GenerateHistory");
                    } catch (Exception e) {
                        AppUtils.logException(e);
                    }


                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }
    }

    public final void setupCoinSpinner() {
        // The adapter and stringList are built from the same cryptoList array, so a selected
        // position indexes the matching name in stringList.
        ArrayAdapter<String> coinAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.cryptoList));

        coinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        coinSpinner.setAdapter(coinAdapter);
        coinAdapter.notifyDataSetChanged();

        final List<String> stringList = Arrays.asList(getResources().getStringArray(R.array.cryptoList));
        coinSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Changing the coin re-runs validation and rebuilds the code into the other coin's
                // buffer from the current fields.
                coinType = stringList.get(position);
                if (isInputValid()) {
                    generateQrCode();
                } else {
                    updateMenuVisibility();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
