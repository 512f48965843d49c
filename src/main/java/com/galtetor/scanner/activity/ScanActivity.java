/*
 * Takes each decoded barcode from CodeScanner, sorts its text into a category by prefix or
 * substring, stores a history record and, for most categories, opens a matching app or screen.
 * onCreate builds the preferences, views and scanner and registers showResult as the scanner's
 * result callback. showResult moves to the UI thread, and startResultHandler wraps
 * handleScanMessage in a Handler that it passes to AppUtils.showAdThenMessage. The scan is only
 * processed when that Handler receives a message whose what is 1. The scanner is started in
 * onResume and on a tap of the view, and stopped in onPause.
 */
package com.galtetor.scanner.activity;

import app.qrcode.AppPreferences;
import app.qrcode.AppUtils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import com.galtetor.scanner.R;
import com.galtetor.scanner.model.HistoryModel;
import com.galtetor.scanner.scanner.CodeScanner;
import com.galtetor.scanner.scanner.CodeScannerView;

import java.util.Date;
import java.util.Set;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import app.constants.DateFormats;

import app.data.HistoryRepository;

public class ScanActivity extends BaseActivity {

    //region - - Define variables
    public static final String HISTORY_KEY = "ScanHistory";
    /**
     * Set in initViews together with scanner; both stay null until onCreate has run.
     */
    public CodeScannerView scannerView;
    public CodeScanner scanner;
    /**
     * Created in onCreate before any scan can arrive, because handleScanMessage reads the sound
     * and vibrate flags from it for every result.
     */
    public AppPreferences settings;
    //endregion

    //region - - Initialize views
    private void initViews() {
        // The layout must be inflated before findViewById, or scannerView would be null and the
        // CodeScanner would be built on nothing.
        setContentView(R.layout.activity_scan);

        this.scannerView = findViewById(R.id.scanner_view);
        // The scanner is tied to this view, and onCreate registers the result callback on it right
        // after this method returns.
        this.scanner = new CodeScanner(appContext, scannerView);

        AppUtils.loadBannerAd(activity);
    }
    //endregion

    //region - - Handle scan başarılı
    public final boolean handleScanMessage(final Result result, Message msg) {
        // Only message code 1 runs the scan logic; any other code falls to default. Every path
        // returns true, so the message always counts as handled, even when parsing or opening an
        // app fails.
        switch (msg.what) {
            case 1:

                // Feedback runs before the text is checked, so an empty result still beeps or
                // vibrates before its toast.
                if (settings.isSoundOn()) {
                    AppUtils.playBeep(activity);
                }
                if (settings.isVibrateOn()) {
                    AppUtils.vibrate(activity);
                }

                final String resultText = result.getText();
                // Null or empty text gives only the invalid toast and stores no history.
                if (TextUtils.isEmpty(resultText)) {
                    Toast.makeText(activity, R.string.msgInvalid, Toast.LENGTH_SHORT).show();
                    return true;
                } else {

                    //region - - Mailto:
                    if (resultText.toLowerCase().startsWith("mailto:")) {
                        try {
                            StringBuilder subText = new StringBuilder();
                            String tempResult = resultText.substring(7);
                            String[] part = tempResult.split("\\?");
                            // split drops trailing empty strings, so part is empty only when the
                            // remaining text is made of "?" alone, and in that case nothing is
                            // stored or opened.
                            if (part.length > 0) {
                                String email = part[0];
                                if (!AppUtils.isEmpty(email)) {
                                    subText.append(getString(R.string.strTo)).append(": ").append(email).append("\n");
                                }
                                if (part.length > 1) {
                                    if (!AppUtils.isEmpty(part[1])) {
                                        // Parse the query part through a placeholder URL to read its parameters
                                        Uri uri = Uri.parse("https://scanner.example?" + part[1]);
                                        // getQueryParameter returns the first value of a key,
                                        // decoded. So "subject=Hi%20there" is shown as "Hi there".
                                        Set<String> queryParams = uri.getQueryParameterNames();
                                        if (!queryParams.isEmpty()) {
                                            if (!AppUtils.isEmpty(uri.getQueryParameter("cc"))) {
                                                subText.append("\n").append(getString(R.string.strCC)).append(": ").append(uri.getQueryParameter("cc"));
                                            }
                                            if (!AppUtils.isEmpty(uri.getQueryParameter("bcc"))) {
                                                subText.append("\n").append(getString(R.string.strBCC)).append(": ").append(uri.getQueryParameter("bcc"));
                                            }
                                            if (!AppUtils.isEmpty(uri.getQueryParameter("subject"))) {
                                                subText.append("\n").append(getString(R.string.strSubject)).append(": ").append(uri.getQueryParameter("subject"));
                                            }
                                            if (!AppUtils.isEmpty(uri.getQueryParameter("body"))) {
                                                subText.append("\n").append(getString(R.string.strBody)).append(": ").append(uri.getQueryParameter("body"));
                                            }
                                        }
                                    }
                                }

                                // The insert has its own try so that a storage failure is only
                                // logged and the mail app still opens.
                                try {
                                    HistoryModel emailModel = new HistoryModel(subText.toString(), getString(R.string.strEmail), getResources().getResourceName(R.drawable.ic_bgmail), resultText);
                                    HistoryRepository repo = HistoryRepository.getInstance(appContext, AppUtils.getDatabaseName());
                                    repo.insert(emailModel, HISTORY_KEY);
                                } catch (Exception ex) {
                                    AppUtils.logException(ex);
                                }

                                // The raw scanned text is the intent data, not the summary. If no
                                // app handles SENDTO, startActivity throws and the outer catch
                                // logs it.
                                final Intent intent = new Intent(Intent.ACTION_SENDTO);
                                intent.setData(Uri.parse(resultText));
                                startActivity(intent);
                            }
                        } catch (Exception ex) {
                            AppUtils.logException(ex);
                        }
                        return true;
                    }
                    //endregion

                    //region - - MATMSG:TO:email;SUB:email oneri;BODY:message;;
                    else if (resultText.startsWith("MATMSG:")) {
                        try {
                            StringBuilder subText = new StringBuilder();
                            StringBuilder strEmail = new StringBuilder("mailto:");

                            String strEmailTo = AppUtils.extractBetween(resultText, "TO:", ";");
                            String strEmailSubject = AppUtils.extractBetween(resultText, "SUB:", ";");
                            String strEmailBody = AppUtils.extractBetween(resultText, "BODY:", ";");

                            if (!AppUtils.isEmpty(strEmailTo)) {
                                strEmail.append(strEmailTo);
                                subText.append(getString(R.string.strTo)).append(": ").append(strEmailTo).append("\n");
                            }
                            if (!AppUtils.isEmpty(strEmailSubject)) {
                                strEmail.append("?subject=").append(Uri.encode(strEmailSubject));
                                subText.append(getString(R.string.strSubject)).append(": ").append(strEmailSubject).append("\n");
                            }
                            if (!AppUtils.isEmpty(strEmailBody)) {
                                // The body takes "?" when no subject was added and "&" otherwise,
                                // so the URI never has two "?" separators.
                                strEmail.append(AppUtils.isEmpty(strEmailSubject) ? "?body=" : "&body=").append(Uri.encode(strEmailBody));
                                subText.append(getString(R.string.strBody)).append(": ").append(strEmailBody).append("\n");
                            }

                            try {
                                // History keeps the original MATMSG text as its raw value, not the
                                // rebuilt mailto URI.
                                HistoryModel emailModel = new HistoryModel(subText.toString(), getString(R.string.strEmail), getResources().getResourceName(R.drawable.ic_bgmail), resultText);
                                HistoryRepository repo = HistoryRepository.getInstance(appContext, AppUtils.getDatabaseName());
                                repo.insert(emailModel, HISTORY_KEY);
                            } catch (Exception ex) {
                                AppUtils.logException(ex);
                            }
                            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                            emailIntent.setData(Uri.parse(strEmail.toString()));
                            startActivity(emailIntent);
                        } catch (Exception ex) {
                            AppUtils.logException(ex);
                        }
                        return true;
                    }
                    //endregion

                    //region - - SMSTO:
                    else if (resultText.toLowerCase().startsWith("smsto:")) {
                        try {
                            StringBuilder subText = new StringBuilder();
                            String strPhone = "";
                            String strMessage = "";

                            // Example: "SMSTO:5551234:Hello" splits into p[1] = "5551234" and p[2]
                            // = "Hello". The message keeps any colon of its own.
                            String[] p = resultText.split(":", 3);
                            // With a positive limit, split keeps a trailing empty string, so
                            // "SMSTO:" alone gives p[1] = "" and an empty phone.
                            if (p.length > 1) {
                                strPhone = p[1];
                                subText.append(getString(R.string.strPhoneNumber)).append(": ").append(strPhone).append("\n");
                            }
                            if (p.length > 2) {
                                strMessage = p[2];
                                subText.append(getString(R.string.strMessage)).append(": ").append(strMessage);
                            }

                            // The SMS record is stored before the messaging app is opened.
                            try {
                                HistoryModel smsModel = new HistoryModel(subText.toString(), getString(R.string.strSMS), getResources().getResourceName(R.drawable.ic_bgsms), resultText);
                                HistoryRepository repo = HistoryRepository.getInstance(appContext, AppUtils.getDatabaseName());
                                repo.insert(smsModel, HISTORY_KEY);
                            } catch (Exception ex) {
                                AppUtils.logException(ex);
                            }

                            if (p.length > 1) {
                                // The phone goes into the smsto URI and the message into the
                                // "sms_body" extra, which the messaging app reads as the prefilled
                                // text.
                                Uri smsUri = Uri.parse(String.format("smsto:%s", strPhone));
                                final Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
                                intent.putExtra("sms_body", strMessage);
                                startActivity(intent);
                            } else {
                                Toast.makeText(activity, R.string.strErrorNotFound, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            AppUtils.logException(ex);
                            // A failure while building or opening the SMS intent is logged and
                            // also shown to the user with the not-found toast.
                            Toast.makeText(activity, R.string.strErrorNotFound, Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }
                    //endregion

                    //region - - Skype:
                    else if (resultText.toLowerCase().startsWith("skype:")) {
                        // The summary shows what follows the 6-character "skype:" prefix. The full
                        // scanned text is kept as the raw value.
                        AppUtils.saveScanHistory(appContext, resultText, getString(R.string.strSkype) + ": " + resultText.substring(6), R.drawable.ic_bgskype, getString(R.string.strSkype), HISTORY_KEY);
                        return true;
                    }
                    //endregion

                    //region - - Phone:
                    else if (resultText.toLowerCase().startsWith("tel:")) {
                        // substring(4) removes "tel:", so "tel:+15551234" is summarised as
                        // "+15551234".
                        AppUtils.saveScanHistory(appContext, resultText, getString(R.string.strPhoneNumber) + ": " + resultText.substring(4), R.drawable.ic_bgphone, getString(R.string.strPhoneNumber), HISTORY_KEY);
                        return true;
                    }
                    //endregion

                    //region - - Location:GEO:
                    else if (resultText.toLowerCase().startsWith("geo:")) {
                        String txt = resultText.substring(4);
                        // When nothing follows "geo:", split returns [""], so data[0] always
                        // exists and the summary line below cannot index past the array.
                        String[] data = txt.split(",");
                        // Example: "geo:37.1,-122.2?q=Place" gives data[0] = "37.1", data[1] =
                        // "-122.2?q=Place" and query[1] = "Place". The whole of data[1], query
                        // included, is shown as the longitude; with no comma it is empty.
                        String lng = data.length > 1 ? data[1] : "";
                        // Splitting "-122.2?q=Place" on "q=" gives query[1] = "Place"; with no
                        // "q=" the location line is empty.
                        String[] query = lng.split("q=");
                        String summary = getString(R.string.strLocationLAT) + ": " + data[0] + "\n" + getString(R.string.strLocationLng) + ": " + lng + "\n" + getString(R.string.strLocation) + ": " + (query.length > 1 ? query[1] : "");
                        AppUtils.saveScanHistory(appContext, resultText, summary, R.drawable.ic_bglocation, getString(R.string.strLocation), HISTORY_KEY);
                        return true;
                    }
                    //endregion

                    //region - - WiFi:WIFI:S:MyWifi;T:WPA;P:somepass;H:false;;
                    else if (resultText.startsWith("WIFI:")) {
                        String name = AppUtils.extractBetween(resultText, "S:", ";");
                        String pass = AppUtils.extractBetween(resultText, "P:", ";");
                        String type = AppUtils.extractBetween(resultText, "T:", ";");
                        // parseBoolean is true only for "true" in any case. A missing or other H
                        // value, null included, gives false.
                        boolean hidden = Boolean.parseBoolean(AppUtils.extractBetween(resultText, "H:", ";"));

                        StringBuilder sub = new StringBuilder();
                        sub.append("SSID : ").append(name).append("\n").append("Pass : ").append(pass).append("\n").append("Type : ").append(type);

                        try {
                            HistoryModel wifiModel = new HistoryModel(sub.toString(), getString(R.string.strWiFi), getResources().getResourceName(R.drawable.ic_bgwifi), resultText);
                            HistoryRepository repo = HistoryRepository.getInstance(appContext, AppUtils.getDatabaseName());
                            repo.insert(wifiModel, HISTORY_KEY);
                        } catch (Exception ex) {
                            AppUtils.logException(ex);
                        }

                        // A connection is attempted only when isQOrLater is false; otherwise only
                        // the Wi-Fi error helper runs. The history record is written in both
                        // cases.
                        if (AppUtils.isQOrLater()) {
                            AppUtils.showWifiError(appContext);
                        } else {
                            AppUtils.connectWifi(appContext, type, name, pass, hidden);
                        }
                        return true;
                    }
                    //endregion

                    //region - - YouTube:https://www.youtube.com/
                    else if (resultText.contains("https://www.youtube.com/")) {
                        AppUtils.saveScanHistory(appContext, resultText, resultText, R.drawable.ic_bgyoutube, getString(R.string.strYouTube), HISTORY_KEY);
                        return true;
                    }
                    //endregion

                    //region - - Calendar event:
                    else if (resultText.contains("BEGIN:VEVENT")) {
                        try {
                            // Title
                            String title = AppUtils.extractBetween(resultText, "SUMMARY:", "\n");

                            // Start date
                            Date startDate = null;
                            // Each date is parsed only when its DTSTART or DTEND value is
                            // non-empty, so a missing field leaves the Date null instead of
                            // passing an empty string to parseDate.
                            if (!AppUtils.isEmpty(AppUtils.extractBetween(resultText, "DTSTART:", "\n")))
                                startDate = AppUtils.parseDate(AppUtils.extractBetween(resultText, "DTSTART:", "\n"), DateFormats.ICAL_FORMAT);

                            // End date
                            Date endDate = null;
                            if (!AppUtils.isEmpty(AppUtils.extractBetween(resultText, "DTEND:", "\n")))
                                endDate = AppUtils.parseDate(AppUtils.extractBetween(resultText, "DTEND:", "\n"), DateFormats.ICAL_FORMAT);

                            // Location
                            String location = AppUtils.extractBetween(resultText, "LOCATION:", "\n");

                            // Description
                            String description = AppUtils.extractBetween(resultText, "DESCRIPTION:", "\n");

                            // Create subtitle with details
                            StringBuilder subTitle = new StringBuilder();
                            subTitle.append("Title : ").append(title).append("\n");
                            // The summary formats the raw DTSTART and DTEND text itself,
                            // separately from the parsed Date objects used for the intent extras.
                            subTitle.append("Start DateTime : ").append(AppUtils.formatDate(AppUtils.extractBetween(resultText, "DTSTART:", "\n"), DateFormats.ICAL_FORMAT)).append("\n");
                            subTitle.append("End DateTime : ").append(AppUtils.formatDate(AppUtils.extractBetween(resultText, "DTEND:", "\n"), DateFormats.ICAL_FORMAT)).append("\n");
                            subTitle.append("Location : ").append(location).append("\n");
                            subTitle.append("Description : ").append(description).append("\n");

                            // Create and insert history model
                            try {
                                HistoryModel m = new HistoryModel(subTitle.toString(), getString(R.string.strCalendar), getResources().getResourceName(R.drawable.ic_bgcalender), resultText);
                                HistoryRepository repo = HistoryRepository.getInstance(appContext, AppUtils.getDatabaseName());
                                repo.insert(m, HISTORY_KEY);
                            } catch (Exception ex) {
                                AppUtils.logException(ex);
                            }

                            // Open calendar intent
                            Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
                            // The begin and end extras are added only when a date was parsed, so
                            // the calendar app picks its own times for the missing ones.
                            if (startDate != null) {
                                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate.getTime());
                            }
                            if (endDate != null) {
                                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate.getTime());
                            }
                            // Title, location and description are always added, even when empty or
                            // null.
                            intent.putExtra(CalendarContract.Events.TITLE, title);
                            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
                            intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
                            startActivity(intent);
                        } catch (Exception ex) {
                            AppUtils.logException(ex);
                        }
                        return true;
                    }
                    //endregion

                    //region - - Contact
                    else if (resultText.contains("BEGIN:VCARD")) {
                        try {
                            String contact = resultText;
                            // Both "BEGIN:VCARD" and the VERSION line (2.1, 3.0 or 4.0) contain "N:",
                            // so they are removed before the name lookup below searches for "N:".
                            contact = contact.replace("BEGIN:VCARD", "");
                            contact = contact.replaceAll("VERSION:.*", "");

                            // Extract contact details
                            String name = AppUtils.extractBetween(contact, "N:", "\n");
                            String org = AppUtils.extractBetween(contact, "ORG:", "\n");
                            String title = AppUtils.extractBetween(contact, "TITLE:", "\n");
                            String phone = AppUtils.extractBetween(contact, "TEL:", "\n");
                            String url = AppUtils.extractBetween(contact, "URL:", "\n");
                            String email = AppUtils.extractBetween(contact, "EMAIL:", "\n");
                            String adr = AppUtils.extractBetween(contact, "ADR:", "\n");
                            String note = AppUtils.extractBetween(contact, "NOTE:", "\n");

                            // Create subtitle with details
                            StringBuilder subTitle = new StringBuilder();
                            // Only non-empty fields appear in the summary, so a card with just a
                            // name and phone gives two lines.
                            if (!AppUtils.isEmpty(name)) subTitle.append("Name : ").append(name).append("\n");
                            if (!AppUtils.isEmpty(org)) subTitle.append("Org : ").append(org).append("\n");
                            if (!AppUtils.isEmpty(title)) subTitle.append("Title : ").append(title).append("\n");
                            if (!AppUtils.isEmpty(phone)) subTitle.append("Phone : ").append(phone).append("\n");
                            if (!AppUtils.isEmpty(url)) subTitle.append("Url : ").append(url).append("\n");
                            if (!AppUtils.isEmpty(email)) subTitle.append("Email : ").append(email).append("\n");
                            if (!AppUtils.isEmpty(adr)) subTitle.append("Address : ").append(adr).append("\n");
                            if (!AppUtils.isEmpty(note)) subTitle.append("Note : ").append(note).append("\n");

                            // Create and insert history model
                            try {
                                HistoryModel m = new HistoryModel(subTitle.toString(), getString(R.string.strContact), getResources().getResourceName(R.drawable.ic_bgcontact), resultText);
                                HistoryRepository repo = HistoryRepository.getInstance(appContext, AppUtils.getDatabaseName());
                                repo.insert(m, HISTORY_KEY);
                            } catch (Exception ex) {
                                AppUtils.logException(ex);
                            }

                            // Open contacts intent
                            Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
                            // Every contact extra below is set, with "" standing in for a missing
                            // field. URL and ADR are shown in the summary but never passed to the
                            // contacts app.
                            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

                            // Set contact name
                            if (!AppUtils.isEmpty(name))
                                intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
                            else
                                intent.putExtra(ContactsContract.Intents.Insert.NAME, "");

                            // Set company
                            if (!AppUtils.isEmpty(org))
                                intent.putExtra(ContactsContract.Intents.Insert.COMPANY, org);
                            else
                                intent.putExtra(ContactsContract.Intents.Insert.COMPANY, "");

                            // Set job title
                            if (!AppUtils.isEmpty(title))
                                intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, title);
                            else
                                intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, "");

                            // Set phone number
                            if (!AppUtils.isEmpty(phone))
                                intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
                            else
                                intent.putExtra(ContactsContract.Intents.Insert.PHONE, "");

                            // Set notes
                            if (!AppUtils.isEmpty(note))
                                intent.putExtra(ContactsContract.Intents.Insert.NOTES, note);
                            else
                                intent.putExtra(ContactsContract.Intents.Insert.NOTES, "");

                            // Set email
                            if (!AppUtils.isEmpty(email))
                                intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
                            else
                                intent.putExtra(ContactsContract.Intents.Insert.EMAIL, "");
                            startActivity(intent);
                        } catch (Exception ex) {
                            AppUtils.logException(ex);
                        }
                        return true;
                    }
                    //endregion

                    //region - - upi://pay
                    else if (resultText.contains("upi://pay?")) {
                        // The whole scanned text goes to payWithUpi. This branch stores no history
                        // record itself.
                        AppUtils.payWithUpi(activity, resultText);
                        return true;
                    }
                    //endregion

                    //region - - WhatsApp
                    else if (resultText.contains("https://wa.me")) {
                        try {
                            // shareApp runs before the history insert, so if it throws, the outer
                            // catch skips the insert.
                            AppUtils.shareApp(activity);

                            // Both the summary and the raw value are the full scanned link.
                            HistoryModel m = new HistoryModel(resultText, getString(R.string.strWhatspp), getResources().getResourceName(R.drawable.ic_bgwhatsapp), resultText);

                            try {
                                HistoryRepository repo = HistoryRepository.getInstance(appContext, AppUtils.getDatabaseName());
                                repo.insert(m, HISTORY_KEY);
                            } catch (Exception ex) {
                                AppUtils.logException(ex);
                            }
                        } catch (Exception ex) {
                            AppUtils.logException(ex);
                        }
                        return true;
                    }
                    //endregion

                    //region - - Zoom:https://zoom.us/j/
                    else if (resultText.contains("zoom.us/j/")) {
                        // Zoom, PayPal, Bitcoin and Ethereum use substring tests in this order, so
                        // text holding both "bitcoin:" and "ethereum:" is filed as Bitcoin.
                        AppUtils.saveScanHistory(appContext, resultText, resultText, R.drawable.ic_zoom, getString(R.string.strZoom), HISTORY_KEY);
                        return true;
                    }
                    //endregion

                    //region - - PayPal:https://www.paypal.com/cgi-bin/webscr?cmd=
                    else if (resultText.contains("https://www.paypal.com/cgi-bin/webscr?cmd=")) {
                        AppUtils.saveScanHistory(appContext, resultText, resultText, R.drawable.ic_bgpaypal, getString(R.string.strPayPal), HISTORY_KEY);
                        return true;
                    }
                    //endregion

                    //region - - Bitcoin:bitcoin:
                    else if (resultText.contains("bitcoin:")) {
                        AppUtils.saveScanHistory(appContext, resultText, resultText, R.drawable.ic_bgbitcoin, getString(R.string.strBitCoin), HISTORY_KEY);
                        return true;
                    }
                    //endregion

                    //region - - Ethereum:ethereum:
                    else if (resultText.contains("ethereum:")) {
                        AppUtils.saveScanHistory(appContext, resultText, resultText, R.drawable.ic_ethereum, getString(R.string.strEthereum), HISTORY_KEY);
                        return true;
                    }
                    //endregion

                    //region - - Web Url:https://
                    else if (Patterns.WEB_URL.matcher(resultText).matches()) {
                        AppUtils.saveScanHistory(appContext, resultText, resultText, R.drawable.ic_bglink, getString(R.string.strUrl), HISTORY_KEY);
                        return true;
                    }
                    //endregion

                    //region - - App Launcher:appLauncher:
                    else if (resultText.contains("appLauncher:")) {
                        // The 12 characters of "appLauncher:" are skipped, so the package name is
                        // everything after the first occurrence of that marker.
                        String package_name = resultText.substring(resultText.indexOf("appLauncher:") + 12);

                        try {
                            HistoryModel m = new HistoryModel(package_name, getString(R.string.strAppLauncher), getResources().getResourceName(R.drawable.ic_bgapp), resultText);

                            HistoryRepository repo = HistoryRepository.getInstance(appContext, AppUtils.getDatabaseName());
                            // The insert shares a try with openApp, so a storage failure skips
                            // opening the app.
                            repo.insert(m, HISTORY_KEY);

                            AppUtils.openApp(activity, package_name);
                        } catch (Exception ex) {
                            AppUtils.logException(ex);
                        }
                        return true;
                    }
                    //endregion

                    //region - - Others
                    else {
                        // Tab 0 is used for QR codes and 1 for every other barcode format, and it
                        // is stored with the model.
                        int tab = 1;
                        if (result.getBarcodeFormat() == BarcodeFormat.QR_CODE)
                            tab = 0;

                        HistoryModel m = new HistoryModel(resultText, getString(R.string.strText), getResources().getResourceName(R.drawable.ic_bgtext), resultText, tab);

                        try {
                            HistoryRepository repo = HistoryRepository.getInstance(appContext, AppUtils.getDatabaseName());
                            // insertAndGet returns the stored model. ResultActivity opens only
                            // when it is non-null, receiving it as "item_click_data" with
                            // "switchbtn_position" set to 1.
                            HistoryModel saved = repo.insertAndGet(m, HISTORY_KEY);
                            if (saved != null) {
                                final Intent intent = new Intent(activity, ResultActivity.class);
                                intent.putExtra("item_click_data", saved);
                                intent.putExtra("switchbtn_position", 1);
                                startActivity(intent);
                            }
                        } catch (Exception ex) {
                            AppUtils.logException(ex);
                        }
                        return true;
                    }
                    //endregion

                }
            default:
                // Message codes other than 1 are ignored but still reported as handled.
                return true;
        }
    }
    //endregion

    //region - - On completed of barcode result
    public final void startResultHandler(final Result barcodeData) {
        // The lambda captures this scan's Result, so whichever message the Handler later gets is
        // judged against that result.
        Handler.Callback callback = msg -> ScanActivity.this.handleScanMessage(barcodeData, msg);

        // The Handler is created here on the UI thread and so handles messages on the main looper.
        // The scan is processed only if showAdThenMessage sends it a message with what equal to 1.
        AppUtils.showAdThenMessage(activity, new Handler(callback));
    }

    public final void showResult(final Result barcodeData) {
        // Posting to the UI thread means the Handler is built on the main looper, and the toasts
        // and startActivity calls later run there, whatever thread the scanner uses for its
        // callback.
        activity.runOnUiThread(() -> ScanActivity.this.startResultHandler(barcodeData));
    }
    //endregion

    //region - - Start and stop scanner
    public final void onScannerClick(View view) {
        // A tap on the scanner view restarts scanning, for example after a result.
        scanner.startScanner();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are created before initViews and before the callback is registered, so
        // settings is set before any result can reach handleScanMessage.
        settings = new AppPreferences(activity);
        initViews();

        // initViews must run first, since it creates scanner; calling this earlier would throw a
        // NullPointerException.
        scanner.setResultCallback(ScanActivity.this::showResult);
        scannerView.setOnClickListener(ScanActivity.this::onScannerClick);
    }

    @Override
    public void onPause() {
        // The scanner is stopped before super.onPause and restarted after super.onResume, so it
        // runs only while the activity is resumed.
        scanner.stopScanner();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        scanner.startScanner();
    }
    //endregion
}
