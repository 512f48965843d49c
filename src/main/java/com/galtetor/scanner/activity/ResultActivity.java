/*
 * Shows one saved scan or generated-code history entry: it reads the entry from the launching
 * intent, renders its content as a barcode or QR image, and sets a toolbar title and icon that
 * match its type. onCreate runs the setup in a fixed order: the binding first, then the view
 * lookups and action bar, then the entry binding, then the listeners and back handler. The action
 * buttons open the content in another app, copy it, share it, save the image, or delete the entry
 * from one of two history tables. The back press and the toolbar up button first collapse the
 * expanded action buttons and only then close the screen.
 */
package com.galtetor.scanner.activity;

import app.binding.ActivityResultBinding;
import app.qrcode.AppUtils;
import app.qrcode.ImageSaver;
import app.qrcode.QrBitmapTask;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.galtetor.scanner.R;
import com.galtetor.scanner.model.HistoryModel;

import java.util.Date;

import app.constants.DateFormats;

import app.data.HistoryRepository;

import helper.SelectionHelper;

public class ResultActivity extends BaseActivity {

    /**
     * Created in onCreate before any other step, because every later step reads views or the
     * toolbar through it.
     */
    public ActivityResultBinding binding;
    /**
     * Null when the intent carries no entry; the handlers and generateCode depend on it, so those
     * paths check it or only run when it is set.
     */
    public HistoryModel historyItem;
    public ImageView barcodeView;
    public ImageView bitmapView;
    public TextView resultText;
    public ConstraintLayout bitmapLayout;
    /**
     * The last image delivered by the generation task; it stays null until showBitmap runs, so
     * saving does nothing before then.
     */
    public Bitmap bitmap;
    /**
     * True while the action buttons are expanded; onToggleSelection flips it and the back handler
     * reads it.
     */
    public boolean selectionMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run first, since the remaining setup steps all reach their views
        // through the binding.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_result);
        binding.fabAdd.setOnClickListener(this::onToggleSelection);

        // initViews must come before bindItem, because bindItem uses the support action bar and
        // the text view that initViews sets up.
        initViews();
        bindItem();
        setClickListeners();
        registerBackHandler();
    }

    private void setClickListeners() {
        binding.imgTypeRes.setOnClickListener(this::onOpenClick);
        binding.imgCopy.setOnClickListener(this::onCopyClick);
        binding.imgShare.setOnClickListener(this::onShareTextClick);
        binding.imgSave.setOnClickListener(this::onShareBitmapClick);
        binding.imgDelete.setOnClickListener(this::onDeleteClick);
    }

    private void registerBackHandler() {
        // Registered with this activity as owner, so the callback lives only as long as the
        // activity and always stays enabled.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Close the expanded action buttons first instead of leaving the screen
                try {
                    if (selectionMode) {
                        // Clicking the fab runs onToggleSelection, which sets selectionMode back
                        // to false, so a second back press reaches finish.
                        binding.fabAdd.callOnClick();
                        return;
                    }
                } catch (Exception ignored) {}
                finish();
            }
        });
    }

    private void initViews() {
        setSupportActionBar(binding.toolbar);
        // These views are looked up by id as well as being reached through the binding; showBitmap
        // and the copy and share handlers use these fields.
        resultText = findViewById(R.id.input_text_Result);
        bitmapLayout = findViewById(R.id.layoutBitmapImage);
        barcodeView = findViewById(R.id.outputBarcodeBitmap);
        bitmapView = findViewById(R.id.outputBitmap);

        // Passes the activity held by BaseActivity to AppUtils.loadBannerAd.
        AppUtils.loadBannerAd(activity);
    }

    private void onOpenClick(View v) {
        if (historyItem != null) {
            openResult(historyItem.getType(), historyItem.getResult());
        }
    }

    public final void bindItem() {
        // Reads the entry stored under the "item_click_data" extra; it is null when the extra is
        // absent, and the else branch then falls back to a plain text title.
        historyItem = (HistoryModel) getIntent().getSerializableExtra("item_click_data");
        if (historyItem != null) {
            getSupportActionBar().setTitle("  " + historyItem.getType());
            // Starts image generation before the text is filled in; the image arrives later
            // through showBitmap.
            generateCode(historyItem.getResult());
            String type = historyItem.getType();
            // Only this type matches case-sensitively, while the icon chain below ignores case, so
            // a type differing only in case shows the raw name but still gets an icon.
            if (type.equals(getString(R.string.strPayPal))) {
                resultText.setText(extractPaymentDetails(historyItem.getName()));
            } else {
                resultText.setText(historyItem.getName());
            }

            // Stays 0 when no type matches, which leaves the toolbar icon unset because of the
            // drawable > 0 check.
            int drawable = 0;

            // The first matching type wins; the Zoom and Google Meet types share one icon.
            if (type.equalsIgnoreCase(getString(R.string.strText))) {
                drawable = R.drawable.ic_text;
            } else if (type.equalsIgnoreCase(getString(R.string.strEmail))) {
                drawable = R.drawable.ic_mail;
            } else if (type.equalsIgnoreCase(getString(R.string.strSMS))) {
                drawable = R.drawable.ic_sms;
            } else if (type.equalsIgnoreCase(getString(R.string.strWhatspp))) {
                drawable = R.drawable.ic_whatsapp_old;
            } else if (type.equalsIgnoreCase(getString(R.string.strUrl))) {
                drawable = R.drawable.ic_link;
            } else if (type.equalsIgnoreCase(getString(R.string.strContact))) {
                drawable = R.drawable.ic_contact;
            } else if (type.equalsIgnoreCase(getString(R.string.strPhone))) {
                drawable = R.drawable.ic_phone;
            } else if (type.equalsIgnoreCase(getString(R.string.strLocation))) {
                drawable = R.drawable.ic_location;
            } else if (type.equalsIgnoreCase(getString(R.string.strCalendar))) {
                drawable = R.drawable.ic_calendar;
            } else if (type.equalsIgnoreCase(getString(R.string.strWiFi))) {
                drawable = R.drawable.ic_wifi;
            } else if (type.equalsIgnoreCase(getString(R.string.strSkype))) {
                drawable = R.drawable.ic_skype;
            } else if (type.equalsIgnoreCase(getString(R.string.strYouTube))) {
                drawable = R.drawable.ic_youtube;
            } else if (type.equalsIgnoreCase(getString(R.string.strAppLauncher))) {
                drawable = R.drawable.ic_app_launcher;
            } else if (type.equalsIgnoreCase(getString(R.string.strPayment))) {
                drawable = R.drawable.rupee_24;
            } else if (type.equalsIgnoreCase(getString(R.string.strZoom)) || type.equalsIgnoreCase(getString(R.string.strGoogleMeet))) {
                drawable = R.drawable.ic_zoom_;
            } else if (type.equalsIgnoreCase(getString(R.string.strBitCoin))) {
                drawable = R.drawable.ic_bitcoin;
            } else if (type.equalsIgnoreCase(getString(R.string.strEthereum))) {
                drawable = R.drawable.ic_ethereum;
            } else if (type.equalsIgnoreCase(getString(R.string.strPayPal))) {
                drawable = R.drawable.ic_paypal;
            }

            binding.imgTypeRes.setImageResource(drawable);
            // The type button is set up with an icon and a tint but hidden, while still keeping
            // its place in the layout.
            binding.imgTypeRes.setVisibility(View.INVISIBLE);
            binding.imgTypeRes.setColorFilter(ContextCompat.getColor(this.appContext, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

            if (drawable > 0) {
                Drawable d = AppCompatResources.getDrawable(this.activity, drawable);
                // Bitmap drawables are scaled to 20 x 20 pixels and tinted white; any other
                // drawable fails the cast and is instead tinted and used at its own size in the
                // catch block.
                try {
                    // Convert Drawable -> Bitmap
                    Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                    // Resize to 20x20 px
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 20, 20, true);
                    // Convert Bitmap -> Drawable
                    Drawable resized = new BitmapDrawable(getResources(), scaledBitmap);
                    // Apply tint (white)
                    resized.setTint(getResources().getColor(R.color.white));
                    getSupportActionBar().setIcon(resized);
                } catch (Exception e) {
                    // If cast to BitmapDrawable fails (like for some vector drawables)
                    d.setTint(getResources().getColor(R.color.white));
                    getSupportActionBar().setIcon(d);
                }
            }
        } else {
            getSupportActionBar().setTitle(getString(R.string.strText));
        }
        // Runs whether or not an entry was found, so the up arrow is always shown and tinted
        // white.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        binding.toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
    }


    /**
     * Picks the action by comparing type with localized type names, ignoring case; any type not
     * listed does nothing.
     */
    public final void openResult(String type, String text) {
        String tmp;
        if (type.equalsIgnoreCase(getString(R.string.strUrl)) ||
                type.equalsIgnoreCase(getString(R.string.strSkype)) ||
                type.equalsIgnoreCase(getString(R.string.strYouTube)) ||
                type.equalsIgnoreCase(getString(R.string.strLocation)) ||
                type.equalsIgnoreCase(getString(R.string.strPhone)) ||
                type.equalsIgnoreCase(getString(R.string.strWhatspp)) ||
                type.equalsIgnoreCase(getString(R.string.strGoogleMeet)) ||
                type.equalsIgnoreCase(getString(R.string.strZoom)) ||
                type.equalsIgnoreCase(getString(R.string.strPayPal))) {
            // A failed launch, for example when no app handles the URI, is logged and the screen
            // stays as it was.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
            } catch (Exception e) {
                AppUtils.logException(e);
            }

        } else if (type.equalsIgnoreCase(getString(R.string.strBitCoin)) ||
                type.equalsIgnoreCase(getString(R.string.strEthereum))) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
            } catch (Exception e) {
                AppUtils.logException(e);
                // If the coin URI cannot be opened, the fallback opens a fixed store page instead;
                // this second start is not inside a try.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.coinbase.android&hl=en_IN&gl=US")));
            }

        } else if (type.equalsIgnoreCase(getString(R.string.strSMS))) {
            try {
                Uri uri;
                // For example, "SMSTO:12345:Hi" splits into SMSTO, 12345 and Hi, giving number
                // 12345 and body Hi; a message that contains its own colon keeps only the piece
                // before that colon.
                String[] msgData = text.split(":");
                String number = "";
                String msg = "";
                if (msgData.length > 1) number = msgData[1];
                if (msgData.length > 2)
                    msg = msgData[2];
                if (msgData.length > 1) {
                    uri = Uri.parse(String.format("smsto:%s", number));
                    Intent sms = new Intent(Intent.ACTION_SENDTO, uri);
                    sms.putExtra("sms_body", msg);
                    startActivity(sms);
                } else {
                    // With no colon in the text, the split yields one piece and an error toast is
                    // shown instead.
                    Toast.makeText(activity, R.string.strErrorNotFound, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }

        } else if (type.equalsIgnoreCase(getString(R.string.strEmail))) {

            try {
                Intent i = new Intent(Intent.ACTION_SENDTO);
                // The whole text is used as the intent data, so it needs to be a URI such as a
                // mailto: address for a mail app to accept it.
                i.setData(Uri.parse(text));
                startActivity(i);
            } catch (Exception e) {
                AppUtils.logException(e);
            }

        } else if (type.equalsIgnoreCase(getString(R.string.strWiFi))) {

            // On Q or later, the app shows an error in place of connecting.
            if (AppUtils.isQOrLater()) {
                AppUtils.showWifiError(appContext);
            } else {
                // Gets each field by passing its marker and a closing ";" to extractBetween;
                // parseBoolean gives true only for "true" in any case, so a missing or null hidden
                // field means not hidden.
                String ssid = AppUtils.extractBetween(text, "S:", ";");
                String pass = AppUtils.extractBetween(text, "P:", ";");
                String networkType = AppUtils.extractBetween(text, "T:", ";");
                String hidden = AppUtils.extractBetween(text, "H:", ";");
                boolean isHidden = Boolean.parseBoolean(hidden);
                AppUtils.connectWifi(appContext, networkType, ssid, pass, isHidden);
            }

        } else if (type.equalsIgnoreCase(getString(R.string.strCalendar))) {
            try {
                String SUMMARY = AppUtils.extractBetween(text, "SUMMARY:", "\n");
                Date dateStart = null;
                // A start or end time is parsed with the ICAL_FORMAT pattern only when its text is
                // not empty, and is added to the intent only when parsing gives a date.
                if (!AppUtils.isEmpty(AppUtils.extractBetween(text, "DTSTART:", "\n")))
                    dateStart = AppUtils.parseDate(AppUtils.extractBetween(text, "DTSTART:", "\n"), DateFormats.ICAL_FORMAT);
                Date dateEnd = null;
                if (!AppUtils.isEmpty(AppUtils.extractBetween(text, "DTEND:", "\n")))
                    dateEnd = AppUtils.parseDate(AppUtils.extractBetween(text, "DTEND:", "\n"), DateFormats.ICAL_FORMAT);
                String location = AppUtils.extractBetween(text, "LOCATION:", "\n");
                String description = AppUtils.extractBetween(text, "DESCRIPTION:", "\n");

                Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
                if (dateStart != null)
                    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, dateStart.getTime());
                if (dateEnd != null)
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, dateEnd.getTime());
                intent.putExtra(CalendarContract.Events.TITLE, SUMMARY);
                intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
                intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
                startActivity(intent);
            } catch (Exception e) {
                AppUtils.logException(e);
            }

        } else if (type.equalsIgnoreCase(getString(R.string.strContact))) {
            tmp = text;
            // Removes the vCard header markers before the fields are read, so these markers cannot
            // turn up inside an extracted value.
            tmp = tmp.replace("BEGIN:VCARD", "");
            tmp = tmp.replace("VERSION:3.0", "");
            String N_Name = AppUtils.extractBetween(tmp, "N:", "\n");
            String ORG = AppUtils.extractBetween(tmp, "ORG:", "\n");
            String TITLE = AppUtils.extractBetween(tmp, "TITLE:", "\n");
            String TEL = AppUtils.extractBetween(tmp, "TEL:", "\n");
            String EMAIL = AppUtils.extractBetween(tmp, "EMAIL:", "\n");
            String NOTE = AppUtils.extractBetween(tmp, "NOTE:", "\n");
            Intent i = new Intent(Intent.ACTION_INSERT);
            i.setType("vnd.android.cursor.dir/contact");
            // Fields that isEmpty reports as empty are sent as empty strings instead.
            i.putExtra("name", AppUtils.isEmpty(N_Name) ? "" : N_Name);
            i.putExtra("company", AppUtils.isEmpty(ORG) ? "" : ORG);
            i.putExtra("job_title", AppUtils.isEmpty(TITLE) ? "" : TITLE);
            i.putExtra("phone", AppUtils.isEmpty(TEL) ? "" : TEL);
            i.putExtra("notes", AppUtils.isEmpty(NOTE) ? "" : NOTE);
            i.putExtra("email", AppUtils.isEmpty(EMAIL) ? "" : EMAIL);
            startActivity(i);

        } else if (type.equalsIgnoreCase(getString(R.string.strAppLauncher).toLowerCase())) {
            // Drops the first 12 characters of the text and passes the rest to openApp.
            tmp = text.substring(12);
            AppUtils.openApp(activity, tmp);

        } else if (type.equalsIgnoreCase(getString(R.string.strPayment).toLowerCase())) {
            // The whole text is handed over unchanged.
            AppUtils.payWithUpi(activity, text);

        }

    }

    /**
     * Needs historyItem to be set; its selected type decides between a barcode and a QR code, and
     * the result comes back on showBitmap.
     */
    private void generateCode(String outputText) {
        QrBitmapTask generatingAsyncTask = new QrBitmapTask();
        if (historyItem.getSelectedType() == QrBitmapTask.MODE_BARCODE) {
            generatingAsyncTask.prepareBarcode(outputText, activity);
        } else {
            generatingAsyncTask.prepareQrCode(outputText, activity);
        }

        generatingAsyncTask.setResultListener(this::showBitmap);
        generatingAsyncTask.execute();
    }

    public final void showBitmap(Bitmap bmp) {
        // Kept so that onShareTextClick and onShareBitmapClick can export the same image.
        bitmap = bmp;
        if (historyItem.getSelectedType() == QrBitmapTask.MODE_BARCODE) {
            // Barcodes replace the layout params with wrap-content ones, using pixel margins of
            // 150 at each side and -10 at the top; QR codes keep the layout's own params.
            ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(150, -10, 150, 0);
            bitmapLayout.setLayoutParams(lp);

            bitmapView.setVisibility(View.GONE);
            barcodeView.setVisibility(View.VISIBLE);
            barcodeView.setImageBitmap(bmp);
        } else {
            barcodeView.setVisibility(View.GONE);
            bitmapView.setVisibility(View.VISIBLE);
            bitmapView.setImageBitmap(bmp);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Sends the up button through the dispatcher so it behaves like back, collapsing the
            // buttons first.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void onCopyClick(View v) {
        // Copies the shown text; for the payment type this is the reformatted summary, not the raw
        // result.
        AppUtils.copyToClipboard(appContext, resultText.getText().toString());
    }

    public final void onShareTextClick(View v) {
        // Shares the shown text together with the current image, which may still be null if
        // generation has not finished.
        exportResult(true, resultText.getText().toString(), this.bitmap);
    }

    public final void onShareBitmapClick(View v) {
        if (bitmap != null && historyItem != null) {
            // Saves using the raw result and the image; it does nothing until both exist.
            exportResult(false, historyItem.getResult(), bitmap);
        }
    }

    public final void onDeleteClick(View v) {
        if (historyItem != null) {
            try {
                // A missing "switchbtn_position" extra reads as 0 and selects the GenerateHistory
                // table; any other value selects ScanHistory.
                if (getIntent().getIntExtra("switchbtn_position", 0) == 0) {
                    HistoryRepository.getInstance(appContext, AppUtils.getDatabaseName()).deleteById(historyItem.getId(), "GenerateHistory");
                } else {
                    HistoryRepository.getInstance(appContext, AppUtils.getDatabaseName()).deleteById(historyItem.getId(), "ScanHistory");
                }
                // Closes the screen only once the delete returns without an error; on an error it
                // logs and stays open.
                finish();
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }
    }

    public final void onToggleSelection(View view) {
        // Passes the wanted new state to SelectionHelper.toggle and stores whatever state it
        // returns.
        selectionMode = SelectionHelper.toggle(view, !selectionMode);

        if (selectionMode) {
            SelectionHelper.select(binding.imgCopy);
            SelectionHelper.select(binding.imgDelete);
            SelectionHelper.select(binding.imgSave);
            SelectionHelper.select(binding.imgShare);
            SelectionHelper.select(binding.imgTypeRes);
        } else {
            SelectionHelper.deselect(binding.imgCopy);
            SelectionHelper.deselect(binding.imgDelete);
            SelectionHelper.deselect(binding.imgSave);
            SelectionHelper.deselect(binding.imgShare);
            SelectionHelper.deselect(binding.imgTypeRes);
        }
    }

    /**
     * Called from the ImageSaver callback: sharing passes the file path on, while saving only
     * shows a toast.
     */
    public final void handleFileResult(boolean isShare, String path) {
        if (isShare) {
            AppUtils.noOpMessage(activity, path);
        } else {
            AppUtils.showSavedToast(appContext);
        }
    }

    public final void exportResult(boolean isShare, String text, Bitmap bitmap) {
        ImageSaver task = new ImageSaver(text, bitmap, activity, isShare);
        // The lambda captures isShare, so the callback handles the result in the same way the
        // export was started.
        task.setCallback(path -> handleFileResult(isShare, path));
        task.execute();
    }

    /**
     * Turns the stored name into a summary that keeps only lines starting with a known label, and
     * rebuilds each one as "label: value" on its own line.
     */
    public final String extractPaymentDetails(String input) {
        StringBuilder result = new StringBuilder();
        String[] lines = input.split("\n");
        // For example, with the label "Amount", the line "Amount: 10" becomes "Amount: 10\n";
        // lines with no label are dropped, and empty input gives an empty string.
        for (String line : lines) {
            String fullLine = null;
            if (line.startsWith(getString(R.string.strPaymentType))) {
                // Keeps only the text between the first and second ": ", so any later part of the
                // value is cut off.
                fullLine = line.split(": ")[1];
                result.append(getString(R.string.strPaymentType)).append(": ").append(fullLine).append("\n");
            }
            if (line.startsWith(getString(R.string.strEmail))) {
                fullLine = line.split(": ")[1];
                result.append(getString(R.string.strEmail)).append(": ").append(fullLine).append("\n");
            }
            if (line.startsWith(getString(R.string.strItemName))) {
                fullLine = line.split(": ")[1];
                result.append(getString(R.string.strItemName)).append(": ").append(fullLine).append("\n");
            }
            if (line.startsWith(getString(R.string.strAmount))) {
                fullLine = line.split(": ")[1];
                result.append(getString(R.string.strAmount)).append(": ").append(fullLine).append("\n");
            }
            if (line.startsWith(getString(R.string.strCurrency))) {
                fullLine = line.split(": ")[1];
                result.append(getString(R.string.strCurrency)).append(": ").append(fullLine).append("\n");
            }
            if (line.startsWith(getString(R.string.strShipping))) {
                fullLine = line.split(": ")[1];
                result.append(getString(R.string.strShipping)).append(": ").append(fullLine).append("\n");
            }
            if (line.startsWith(getString(R.string.strTaxRate))) {
                fullLine = line.split(": ")[1];
                result.append(getString(R.string.strTaxRate)).append(": ").append(fullLine).append("\n");
            }
        }
        // The output keeps the input line order and ends with a newline whenever any line matched.
        return String.valueOf(result);
    }
}
