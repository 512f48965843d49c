/*
 * Builds a PayPal payment link from form fields, renders it as a QR code, and saves or shares the
 * image while recording a history entry. Each text watcher and spinner listener copies its value
 * into a field, then calls isFormValid. When the form passes, generateQrCode rebuilds urlBuilder
 * through one of three build methods and hands the link to QrBitmapTask, whose bitmap arrives in
 * showQrBitmap. Save and share menu clicks re-check the fields and run ImageSaver, whose callback,
 * handleSaveResult, parses the saved link back into readable details for the history store.
 * urlBuilder and detailsBuilder are single buffers shared by all of these calls.
 */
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galtetor.scanner.R;
import com.galtetor.scanner.model.HistoryModel;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.List;

import app.data.HistoryRepository;

/**
 * Screen state lives in public fields that the listeners write and the URL builders read, so a new
 * input needs a field, a watcher and a builder line to take effect.
 */
public class PayPalActivity extends BaseActivity {
    public TextInputEditText emailInput;
    public TextInputEditText itemNameInput;
    public TextInputEditText itemIdInput;
    public TextInputEditText priceInput;
    public TextInputEditText shippingInput;
    public TextInputEditText taxRateInput;
    public TextView currencyCodeText;
    public ImageView outputImage;

    /**
     * The watchers store these values as raw text, untrimmed; an empty string means the user
     * cleared the field.
     */
    public String businessEmail;
    public String itemName;
    public String price;
    public String currencyCode;
    public String shipping;
    public String taxRate;
    /**
     * Set only by the payment spinner's selection listener; isFormValid and validateAndSave call
     * equals on it directly, so they rely on a selection having been made first.
     */
    public String paymentType;
    /**
     * Initialised with the 42-character prefix that ends in "cmd="; generateQrCode cuts the buffer
     * back to those 42 characters before each rebuild, so the prefix text and that count must
     * change together.
     */
    public final StringBuffer urlBuilder = new StringBuffer("https://www.paypal.com/cgi-bin/webscr?cmd=");
    /**
     * Reused for every save: handleSaveResult clears it and then fills it with one "label: value"
     * line per parameter.
     */
    public final StringBuffer detailsBuilder = new StringBuffer();
    public Spinner paymentTypeSpinner;
    public Spinner currencySpinner;
    public Bitmap qrBitmap;
    /**
     * Both menu fields stay null until onCreateOptionsMenu runs, which is why updateMenuItems and
     * showQrBitmap check saveMenuItem for null first.
     */
    public MenuItem saveMenuItem;
    public MenuItem shareMenuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before bindViews, because every findViewById call there
        // depends on it.
        setContentView(R.layout.activity_pay_pal);
        // bindViews makes the toolbar the support action bar before setupToolbar runs on the next
        // line.
        bindViews();
        setupToolbar(R.string.strPayPal);
        // The spinners are created before the text watchers are attached; the payment spinner's
        // listener is the only code that sets paymentType.
        setupSpinners();
        addFieldListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nav_items, menu);
        // The two items are kept in fields so that later code can show them once a QR code exists,
        // or reset them when the form becomes invalid.
        saveMenuItem = menu.findItem(R.id.nav_save);
        shareMenuItem = menu.findItem(R.id.nav_share);
        // Both click handlers return false, so the click is not consumed here and normal menu
        // handling continues through onOptionsItemSelected.
        saveMenuItem.setOnMenuItemClickListener(this::onSaveClicked);
        shareMenuItem.setOnMenuItemClickListener(this::onShareClicked);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is routed to the back dispatcher, so it behaves like the system
        // back action.
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void bindViews() {
        setSupportActionBar(findViewById(R.id.toolbar));
        emailInput = findViewById(R.id.txtEmail);
        itemNameInput = findViewById(R.id.txtItemName);
        itemIdInput = findViewById(R.id.txtItemId);
        priceInput = findViewById(R.id.txtPrice);
        shippingInput = findViewById(R.id.txtShipping);
        currencyCodeText = findViewById(R.id.txtCurrencyCode);
        taxRateInput = findViewById(R.id.txtTaxRate);
        outputImage = findViewById(R.id.outputBitmap);
        paymentTypeSpinner = findViewById(R.id.spinnerPaymentType);
        currencySpinner = findViewById(R.id.spinnerPaymentCurrency);
        // The banner ad is loaded through the shared activity reference once the views are bound.
        AppUtils.loadBannerAd(activity);
    }

    private void addFieldListeners() {
        // Each watcher follows the same pattern: store the new text in onTextChanged, then
        // regenerate the QR code if the form is valid, or otherwise reset the image and menu
        // items.
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The value is stored before validation, so isFormValid and the URL builders see
                // the keystroke that just arrived.
                businessEmail = s.toString();
                if (isFormValid()) {
                    generateQrCode();
                } else {
                    updateMenuItems();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        itemNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                itemName = s.toString();
                if (isFormValid()) {
                    generateQrCode();
                } else {
                    updateMenuItems();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The item id text is never copied into a field or added to the URL; an edit here only
        // re-runs validation and regeneration using the values already stored.
        itemIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isFormValid()) {
                    generateQrCode();
                } else {
                    updateMenuItems();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        priceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The price is kept as the typed string; isFormValid checks it with
                // AppUtils.isPositiveNumber, and the builders insert it unchanged as the amount.
                price = s.toString();
                if (isFormValid()) {
                    generateQrCode();
                } else {
                    updateMenuItems();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        shippingInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shipping and tax rate are not part of any validity rule; they only appear in the
                // cart and Buy Now links when non-empty.
                shipping = s.toString();
                if (isFormValid()) {
                    generateQrCode();
                } else {
                    updateMenuItems();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        taxRateInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                taxRate = s.toString();
                if (isFormValid()) {
                    generateQrCode();
                } else {
                    updateMenuItems();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Rules per payment type: Buy Now needs only a valid email; the cart needs a valid email, an
     * item name, a positive price and a currency code; any other type, which means Donations,
     * needs a valid email, a positive price and a currency code.
     */
    private boolean isFormValid() {
        if (paymentType.equals(getString(R.string.strBuyNow)))
            return AppUtils.isValidEmail(businessEmail);
        else if (paymentType.equals(getString(R.string.strAddToCard)))
            return AppUtils.isValidEmail(businessEmail) && !AppUtils.isEmpty(itemName) && !AppUtils.isEmpty(price) && AppUtils.isPositiveNumber(price) && !AppUtils.isEmpty(currencyCode);
        else
            return AppUtils.isValidEmail(businessEmail) && !AppUtils.isEmpty(price) && AppUtils.isPositiveNumber(price) && !AppUtils.isEmpty(currencyCode);
    }

    /**
     * This does nothing until the options menu exists; after that it passes the image view and
     * both menu items to AppUtils.resetView.
     */
    private void updateMenuItems() {
        if (saveMenuItem != null)
            AppUtils.resetView(outputImage, saveMenuItem, shareMenuItem);
    }

    private void generateQrCode() {
        // Keep only the base URL prefix before appending the parameters again
        urlBuilder.delete(42, urlBuilder.length());
        if (!AppUtils.isEmpty(paymentType) && paymentType.equals(getString(R.string.strBuyNow)))
            buildBuyNowUrl();
        else if (!AppUtils.isEmpty(paymentType) && paymentType.equals(getString(R.string.strAddToCard)))
            buildCartUrl();
        else if (!AppUtils.isEmpty(paymentType) && paymentType.equals(getString(R.string.strDonations)))
            buildDonationUrl();

        // A new task is built on each call; the finished bitmap comes back through showQrBitmap.
        QrBitmapTask task = new QrBitmapTask();
        task.prepareQrCode(urlBuilder.toString(), activity);
        task.setResultListener(this::showQrBitmap);
        task.execute();
    }

    private void showQrBitmap(Bitmap bitmap) {
        // The bitmap is kept so that the save and share handlers can pass it to ImageSaver.
        qrBitmap = bitmap;
        outputImage.setImageBitmap(bitmap);
        // The menu items are only shown once the menu has been inflated; before that, the image is
        // displayed but no save or share action is available.
        if (saveMenuItem != null && !AppUtils.isEmpty(urlBuilder)) {
            saveMenuItem.setVisible(true);
            shareMenuItem.setVisible(true);
        }
    }

    private boolean onSaveClicked(MenuItem menuItem) {
        // Passes the current link text along with the bitmap, so the history entry describes the
        // same link the QR image holds.
        validateAndSave(false, urlBuilder.toString(), qrBitmap);
        return false;
    }

    private boolean onShareClicked(MenuItem menuItem) {
        validateAndSave(true, urlBuilder.toString(), qrBitmap);
        return false;
    }

    /**
     * Re-checks the fields before writing, showing a toast and stopping at the first failure. An
     * empty email passes here, and only a non-empty invalid one is rejected. Buy Now checks only
     * the email, the cart also checks the item name and then the price, and the remaining type
     * checks the price; the currency code is not checked in any branch.
     */
    private void validateAndSave(boolean isShare, String text, Bitmap image) {
        if (paymentType.equals(getString(R.string.strBuyNow))) {
            if (!AppUtils.isEmpty(businessEmail) && !AppUtils.isValidEmail(businessEmail)) {
                AppUtils.showToast(appContext, getString(R.string.msgEmail));
                return;
            }
        } else if (paymentType.equals(getString(R.string.strAddToCard))) {
            if (!AppUtils.isEmpty(businessEmail) && !AppUtils.isValidEmail(businessEmail)) {
                AppUtils.showToast(appContext, getString(R.string.msgEmail));
                return;
            } else if (AppUtils.isEmpty(itemName)) {
                AppUtils.showToast(appContext, getString(R.string.msgItemName));
                return;
            } else if (AppUtils.isEmpty(price) || !AppUtils.isPositiveNumber(price)) {
                AppUtils.showToast(appContext, getString(R.string.msgPrice));
                return;
            }
        } else {
            if (!AppUtils.isEmpty(businessEmail) && !AppUtils.isValidEmail(businessEmail)) {
                AppUtils.showToast(appContext, getString(R.string.msgEmail));
                return;
            } else if (AppUtils.isEmpty(price) || !AppUtils.isPositiveNumber(price)) {
                AppUtils.showToast(appContext, getString(R.string.msgPrice));
                return;
            }
        }

        // Only a save gets the "saving" toast; a share goes straight to ImageSaver.
        if (!isShare) {
            AppUtils.showToast(appContext, getString(R.string.saving));
        }
        ImageSaver imageSaver = new ImageSaver(text, image, activity, isShare);
        // isShare and the link text are captured in the callback, so handleSaveResult knows which
        // path ran and what to parse.
        imageSaver.setCallback(message -> handleSaveResult(isShare, text, message));
        imageSaver.execute();
    }

    private void handleSaveResult(boolean isShare, String text, String message) {
        if (isShare) {
            AppUtils.noOpMessage(activity, message);
        } else {
            try {
                AppUtils.showSavedToast(appContext);
                // The literal must match the prefix urlBuilder starts with; otherwise the first
                // piece would not equal any command and no details would be written.
                String urlWithoutPrefix = text.replace("https://www.paypal.com/cgi-bin/webscr?cmd=", "");
                // The built parameters contain no "?" once the prefix is removed, so urlItems[0]
                // normally holds the whole parameter string.
                String[] urlItems = urlWithoutPrefix.split("\\?");
                if (urlItems.length > 0) {
                    String[] secondPart = urlItems[0].split("&");

                    // Each item is read as key=value with split("=")[1]. The item name is
                    // percent-encoded by the build methods and decoded here.
                    String firstItem = secondPart[0].split("&")[0];

                    // Clears the text left by the previous save before the new details are
                    // appended.
                    detailsBuilder.setLength(0);
                    // The branch is chosen from the command value, ignoring case; the keys each
                    // branch looks for match what the corresponding build method can emit.
                    if (firstItem.equalsIgnoreCase("_xclick")) {
                        detailsBuilder.append(getString(R.string.strPaymentType)).append(": ").append(getString(R.string.strBuyNow)).append("\n");
                        for (String item : secondPart) {
                            if (item.startsWith("business=")) {
                                // split("=")[1] takes the text between the first and second "=";
                                // the builders only append a key when its value is non-empty, so a
                                // value is present.
                                String businessEmail = item.split("=")[1];
                                detailsBuilder.append(getString(R.string.strEmail)).append(": ").append(businessEmail).append("\n");
                            } else if (item.startsWith("item_name=")) {
                                // The item name is the only value that the builders
                                // percent-encode, so it is the only one decoded; encoding it keeps
                                // an "&" or "=" in the name from breaking this split.
                                String itemName = Uri.decode(item.split("=")[1]);
                                detailsBuilder.append(getString(R.string.strItemName)).append(": ").append(itemName).append("\n");
                            } else if (item.startsWith("amount=")) {
                                String amountNo = item.split("=")[1];
                                detailsBuilder.append(getString(R.string.strAmount)).append(": ").append(amountNo).append("\n");
                            } else if (item.startsWith("shipping=")) {
                                String shippingNo = item.split("=")[1];
                                detailsBuilder.append(getString(R.string.strShipping)).append(": ").append(shippingNo).append("\n");
                            } else if (item.startsWith("tax_rate=")) {
                                String taxRateNo = item.split("=")[1];
                                detailsBuilder.append(getString(R.string.strTaxRate)).append(": ").append(taxRateNo).append("\n");
                            } else if (item.startsWith("currency_code=")) {
                                String currencyCode = item.split("=")[1];
                                detailsBuilder.append(getString(R.string.strCurrency)).append(": ").append(currencyCode).append("\n");
                            } else if (item.startsWith("button_subtype=")) {
                                String buttonSubType = item.split("=")[1];
                                detailsBuilder.append(getString(R.string.strButtonSubType)).append(": ").append(buttonSubType).append("\n");
                            } else if (item.startsWith("lc=")) {
                                String lc = item.split("=")[1];
                                detailsBuilder.append(getString(R.string.strLC)).append(": ").append(lc).append("\n");
                            } else if (item.startsWith("no_note=")) {
                                String noNote = item.split("=")[1];
                                detailsBuilder.append(getString(R.string.strNo_Note)).append(": ").append(noNote).append("\n");
                            }
                        }
                    } else if (firstItem.equalsIgnoreCase("_cart")) {
                        // The cart branch checks the same keys as Buy Now, plus "add=", which only
                        // buildCartUrl writes.
                        detailsBuilder.append(getString(R.string.strPaymentType)).append(": ").append(getString(R.string.strAddToCard)).append("\n");
                        for (String item : secondPart) {
                            if (item.startsWith("business=")) {
                                String businessEmail = item.split("=")[1];
                                detailsBuilder.append(getString(R.string.strEmail)).append(": ").append(businessEmail).append("\n");
                            } else if (item.startsWith("item_name=")) {
                                String itemName = Uri.decode(item.split("=")[1]);
                                detailsBuilder.append(getString(R.string.strItemName)).append(": ").append(itemName).append("\n");
                            } else if (item.startsWith("amount=")) {
                                String amountNo = item.split("=")[1];
                                detailsBuilder.append(getString(R.string.strAmount)).append(": ").append(amountNo).append("\n");
                            } else if (item.startsWith("shipping=")) {
                                String shippingNo = item.split("=")[1];
                                detailsBuilder.append(getString(R.string.strShipping)).append(": ").append(shippingNo).append("\n");
                            } else if (item.startsWith("tax_rate=")) {
                                String taxRateNo = item.split("=")[1];
                                detailsBuilder.append(getString(R.string.strTaxRate)).append(": ").append(taxRateNo).append("\n");
                            } else if (item.startsWith("currency_code=")) {
                                String currencyCode = item.split("=")[1];
                                detailsBuilder.append(getString(R.string.strCurrency)).append(": ").append(currencyCode).append("\n");
                            } else if (item.startsWith("button_subtype=")) {
                                String buttonSubType = item.split("=")[1];
                                detailsBuilder.append(getString(R.string.strButtonSubType)).append(": ").append(buttonSubType).append("\n");
                            } else if (item.startsWith("add=")) {
                                String addNo = item.split("=")[1];
                                detailsBuilder.append(getString(R.string.strAddSmallCase)).append(": ").append(addNo).append("\n");
                            } else if (item.startsWith("lc=")) {
                                String lc = item.split("=")[1];
                                detailsBuilder.append(getString(R.string.strLC)).append(": ").append(lc).append("\n");
                            } else if (item.startsWith("no_note=")) {
                                String noNote = item.split("=")[1];
                                detailsBuilder.append(getString(R.string.strNo_Note)).append(": ").append(noNote).append("\n");
                            }
                        }
                    } else if (firstItem.equalsIgnoreCase("_donations")) {
                        // The donations branch has no shipping, tax rate or button subtype cases,
                        // because buildDonationUrl never writes those keys.
                        detailsBuilder.append(getString(R.string.strPaymentType)).append(": ").append(getString(R.string.strDonations)).append("\n");
                        for (String item : secondPart) {
                            if (item.startsWith("business=")) {
                                String businessEmail = item.split("=")[1];
                                detailsBuilder.append(getString(R.string.strEmail)).append(": ").append(businessEmail).append("\n");
                            } else if (item.startsWith("item_name=")) {
                                String itemName = Uri.decode(item.split("=")[1]);
                                detailsBuilder.append(getString(R.string.strItemName)).append(": ").append(itemName).append("\n");
                            } else if (item.startsWith("amount=")) {
                                String amountNo = item.split("=")[1];
                                detailsBuilder.append(getString(R.string.strAmount)).append(": ").append(amountNo).append("\n");
                            } else if (item.startsWith("currency_code=")) {
                                String currencyCode = item.split("=")[1];
                                detailsBuilder.append(getString(R.string.strCurrency)).append(": ").append(currencyCode).append("\n");
                            } else if (item.startsWith("lc=")) {
                                String lc = item.split("=")[1];
                                detailsBuilder.append(getString(R.string.strLC)).append(": ").append(lc).append("\n");
                            } else if (item.startsWith("no_note=")) {
                                String noNote = item.split("=")[1];
                                detailsBuilder.append(getString(R.string.strNo_Note)).append(": ").append(noNote).append("\n");
                            }
                        }
                    }
                    // The insert has its own try, so a storage failure is logged on its own while
                    // the details are already built. The entry stores the details text, the PayPal
                    // title, the resource name of the PayPal drawable and the full link.
                    try {
                        HistoryRepository.getInstance(appContext, AppUtils.getDatabaseName()).insert(new HistoryModel(detailsBuilder.toString(), getString(R.string.strPayPal), getResources().getResourceName(R.drawable.ic_bgpaypal), text), "GenerateHistory");
                    } catch (Exception ex) {
                        AppUtils.logException(ex);
                    }
                }
            } catch (Exception ex) {
                // Any parsing failure, such as a piece with no "=", is logged and the save still
                // counts as done; no history entry is written.
                AppUtils.logException(ex);
            }
        }
    }

    /**
     * Appends the cart parameters after "cmd=". Optional fields are added only when non-empty, and
     * each is followed by "&"; the item name is percent-encoded. The fixed tail always ends with
     * "no_note=0" with no trailing separator, and the cart form always carries add=1.
     */
    public void buildCartUrl() {
        // The command comes first so that handleSaveResult can read it as the first "&"-separated
        // piece.
        urlBuilder.append("_cart").append("&");
        if (!AppUtils.isEmpty(businessEmail))
            urlBuilder.append("business=").append(businessEmail).append("&");

        if (!AppUtils.isEmpty(itemName))
            urlBuilder.append("item_name=").append(Uri.encode(itemName)).append("&");

        if (!AppUtils.isEmpty(price))
            urlBuilder.append("amount=").append(price).append("&");

        if (!AppUtils.isEmpty(currencyCode))
            urlBuilder.append("currency_code=").append(currencyCode).append("&");

        if (!AppUtils.isEmpty(shipping))
            urlBuilder.append("shipping=").append(shipping).append("&");

        if (!AppUtils.isEmpty(taxRate))
            urlBuilder.append("tax_rate=").append(taxRate).append("&");

        // The cart always sends the products subtype, while Buy Now sends the services subtype.
        urlBuilder.append("button_subtype=").append(getString(R.string.strProducts)).append("&");

        urlBuilder.append("add=").append(1).append("&");

        urlBuilder.append("lc=").append(getString(R.string.strUS)).append("&");

        urlBuilder.append("no_note=").append(0);
    }

    public void buildBuyNowUrl() {
        urlBuilder.append("_xclick").append("&");
        if (!AppUtils.isEmpty(businessEmail))
            urlBuilder.append("business=").append(businessEmail).append("&");

        if (!AppUtils.isEmpty(itemName))
            urlBuilder.append("item_name=").append(Uri.encode(itemName)).append("&");

        if (!AppUtils.isEmpty(price))
            urlBuilder.append("amount=").append(price).append("&");

        if (!AppUtils.isEmpty(currencyCode))
            urlBuilder.append("currency_code=").append(currencyCode).append("&");

        if (!AppUtils.isEmpty(shipping))
            urlBuilder.append("shipping=").append(shipping).append("&");

        if (!AppUtils.isEmpty(taxRate))
            urlBuilder.append("tax_rate=").append(taxRate).append("&");

        urlBuilder.append("button_subtype=").append(getString(R.string.strServices)).append("&");

        urlBuilder.append("lc=").append(getString(R.string.strUS)).append("&");

        urlBuilder.append("no_note=").append(0);
    }

    /**
     * Donations carry only the email, item name, amount and currency code, plus the fixed lc and
     * no_note tail; shipping and tax rate are left out even when they are filled in.
     */
    public void buildDonationUrl() {
        urlBuilder.append("_donations").append("&");
        if (!AppUtils.isEmpty(businessEmail))
            urlBuilder.append("business=").append(businessEmail).append("&");

        if (!AppUtils.isEmpty(itemName))
            urlBuilder.append("item_name=").append(Uri.encode(itemName)).append("&");

        if (!AppUtils.isEmpty(price))
            urlBuilder.append("amount=").append(price).append("&");

        if (!AppUtils.isEmpty(currencyCode))
            urlBuilder.append("currency_code=").append(currencyCode).append("&");

        urlBuilder.append("lc=").append(getString(R.string.strUS)).append("&");

        // Ending without a trailing "&" means the last piece that handleSaveResult splits off is
        // "no_note=0".
        urlBuilder.append("no_note=").append(0);
    }

    /**
     * The payment spinner is set up first; the currency spinner comes after it.
     */
    public final void setupSpinners() {
        setupPaymentSpinner();
        setupCountrySpinner();
    }

    public final void setupPaymentSpinner() {
        // The list holds the same three localized strings that isFormValid, generateQrCode and
        // validateAndSave compare paymentType against, so a change to these labels changes which
        // branch each of them takes.
        final List<String> paymentsList = new ArrayList<>();
        paymentsList.add(getString(R.string.strBuyNow));
        paymentsList.add(getString(R.string.strAddToCard));
        paymentsList.add(getString(R.string.strDonations));
        ArrayAdapter<String> payAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, paymentsList);
        payAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paymentTypeSpinner.setAdapter(payAdapter);
        payAdapter.notifyDataSetChanged();
        paymentTypeSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // Switching the type immediately re-applies the validity rules, because each type
                // requires a different set of fields.
                paymentType = paymentsList.get(position);
                if (isFormValid()) {
                    generateQrCode();
                } else {
                    updateMenuItems();
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    public final void setupCountrySpinner() {
        //Currency code list
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.paypal_country_list));
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currencySpinner.setAdapter(countryAdapter);
        countryAdapter.notifyDataSetChanged();
        final String[] currencyArray = getResources().getStringArray(R.array.paypal_country_code);
        currencySpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // Indexes the code array with the position of the displayed entry.
                currencyCode = currencyArray[position];
                currencyCodeText.setText(currencyCode);
                // Unlike the other listeners, this one does not reset the image or menu items when
                // the form is invalid; it only regenerates when the form passes.
                if (isFormValid()) {
                    generateQrCode();
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Shows the first code before any selection arrives, but currencyCode itself stays null
        // until the listener runs.
        currencyCodeText.setText(currencyArray[0]);
    }
}
