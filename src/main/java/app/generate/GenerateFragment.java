/*
 * Builds the feature grid and routes each tap either to a per-feature screen, opened after an
 * interstitial, or to an image picker whose result is scanned for a barcode with ZXing.
 * decodeQrCode classifies the decoded text through an ordered chain of prefix and marker checks,
 * builds a labelled summary in a HistoryModel and passes it to openResult, which opens
 * ResultActivity. openScannedContent takes text that is already decoded and runs a similar chain,
 * but acts on it directly through system intents or AppUtils helpers, falling back to
 * ResultActivity for plain text. The picker callback is the only path into decodeQrCode shown
 * here, so decoding always runs after onCreateView has set the shared activity and context fields.
 */
package app.generate;

import app.adapter.FeatureAdapter;
import app.constants.DateFormats;
import app.qrcode.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtetor.scanner.R;
import com.galtetor.scanner.activity.AppLauncherActivity;
import com.galtetor.scanner.activity.BitCoinActivity;
import com.galtetor.scanner.activity.BusinessCardActivity;
import com.galtetor.scanner.activity.ContactActivity;
import com.galtetor.scanner.activity.EmailActivity;
import com.galtetor.scanner.activity.EventActivity;
import com.galtetor.scanner.activity.LocationActivity;
import com.galtetor.scanner.activity.MeetingActivity;
import com.galtetor.scanner.activity.PayPalActivity;
import com.galtetor.scanner.activity.PaymentActivity;
import com.galtetor.scanner.activity.PhoneActivity;
import com.galtetor.scanner.activity.ResultActivity;
import com.galtetor.scanner.activity.SMSActivity;
import com.galtetor.scanner.activity.SkypeActivity;
import com.galtetor.scanner.activity.TextActivity;
import com.galtetor.scanner.activity.URLActivity;
import com.galtetor.scanner.activity.WifiActivity;
import com.galtetor.scanner.activity.YouTubeActivity;
import com.galtetor.scanner.model.FeatureModel;
import com.galtetor.scanner.model.HistoryModel;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Shows the generator features in a three-column grid and turns decoded code text into either a
 * result screen or a direct action. activity and context are set in onCreateView, so code that
 * runs before onCreateView sees them as null.
 */
public class GenerateFragment extends Fragment {

    /**
     * Host activity, used for the content resolver, toasts, the ad helpers and the explicit
     * intents built here.
     */
    public Activity activity;
    /**
     * Passed to the AppUtils helpers that open URLs and connect to Wi-Fi in openScannedContent.
     */
    public Context context;
    /**
     * Screen chosen by the most recent grid tap. Because it is a field and not a local, a tapped
     * name that matches no branch in the chain keeps the class from an earlier tap, or null if no
     * earlier tap matched.
     */
    public Class<?> activityToOpen;
    /**
     * Launcher for the system content picker, filtered by MIME type. It is assigned after the
     * adapter is built, but the adapter only reads it inside the click callback, and by then it is
     * set.
     */
    public ActivityResultLauncher<String> imagePicker;


    /**
     * The framework recreates fragments through a public no-argument constructor, so this one must
     * stay and take no parameters.
     */
    public GenerateFragment() {

    }


    /**
     * Inflates the layout, fills the grid from a string-array resource and an icon table paired by
     * index, wires each tap to a target, and registers the image picker before returning the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself. Attaching it here would add it twice.
        View view = inflater.inflate(R.layout.fragment_generate, container, false);

        // These are read here and not in the constructor, because a fragment has no host until it
        // is attached.
        activity = getActivity();
        context = getContext();

        // RecyclerView
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        // Three cells per row. The adapter decides how each cell is drawn.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(layoutManager);

        ArrayList<FeatureModel> featureItems = new ArrayList<>();
        // The click handler below compares names against positions in this array, so the order of
        // the resource decides which screen each label opens.
        List<String> featureList = Arrays.asList(getResources().getStringArray(R.array.featureItems));
        // Icons are paired with labels by position, so the i-th icon must belong to the i-th
        // label. There are 18 icons, so a label array longer than 18 makes iconArray[i] throw
        // ArrayIndexOutOfBoundsException in the loop below.
        int[] iconArray = {
                R.drawable.ic_bgtext, R.drawable.ic_bgmail, R.drawable.ic_bgsms,
                R.drawable.ic_bglink, R.drawable.ic_bgcontact, R.drawable.ic_bgphone,
                R.drawable.ic_bgcalender, R.drawable.ic_bglocation, R.drawable.ic_bgwifi,
                R.drawable.ic_bgyoutube, R.drawable.ic_bgskype, R.drawable.ic_bgapp,
                R.drawable.ic_bgpayment, R.drawable.ic_bgcard, R.drawable.ic_bgimage,
                R.drawable.ic_bgmeeting,
                R.drawable.ic_bgpaypal, R.drawable.ic_bgbitcoin
        };

        // The loop runs once per label. With fewer than 18 labels, the trailing icons are never
        // used.
        for (int i = 0; i < featureList.size(); i++){
            FeatureModel featureModel = new FeatureModel(iconArray[i],featureList.get(i));
            featureItems.add(featureModel);
        }

        // Each tap compares the tapped name with the labels case-insensitively, in index order, so
        // if two labels differ only in case, the lower index wins. Index 14 is deliberately absent
        // from this chain and is handled by the separate check after it.
        FeatureAdapter adapter = new FeatureAdapter(activity,featureItems, featureModel -> {
            // For example, tapping the item whose name equals featureList.get(1) sets
            // EmailActivity, which the else branch below then opens.
            if(featureModel.getName().equalsIgnoreCase(featureList.get(0))){
                activityToOpen = TextActivity.class;
            } else if(featureModel.getName().equalsIgnoreCase(featureList.get(1))){
                activityToOpen = EmailActivity.class;
            } else if(featureModel.getName().equalsIgnoreCase(featureList.get(2))){
                activityToOpen = SMSActivity.class;
            }else if(featureModel.getName().equalsIgnoreCase(featureList.get(3))){
                activityToOpen = URLActivity.class;
            }else if(featureModel.getName().equalsIgnoreCase(featureList.get(4))){
                activityToOpen = ContactActivity.class;
            }else if(featureModel.getName().equalsIgnoreCase(featureList.get(5))){
                activityToOpen = PhoneActivity.class;
            }else if(featureModel.getName().equalsIgnoreCase(featureList.get(6))){
                activityToOpen = EventActivity.class;
            }else if(featureModel.getName().equalsIgnoreCase(featureList.get(7))){
                activityToOpen = LocationActivity.class;
            }else if(featureModel.getName().equalsIgnoreCase(featureList.get(8))){
                activityToOpen = WifiActivity.class;
            }else if(featureModel.getName().equalsIgnoreCase(featureList.get(9))){
                activityToOpen = YouTubeActivity.class;
            }else if(featureModel.getName().equalsIgnoreCase(featureList.get(10))){
                activityToOpen = SkypeActivity.class;
            }else if(featureModel.getName().equalsIgnoreCase(featureList.get(11))){
                activityToOpen = AppLauncherActivity.class;
            }else if(featureModel.getName().equalsIgnoreCase(featureList.get(12))){
                activityToOpen = PaymentActivity.class;
            }else if(featureModel.getName().equalsIgnoreCase(featureList.get(13))){
                activityToOpen= BusinessCardActivity.class;
            }else if(featureModel.getName().equalsIgnoreCase(featureList.get(15))){
                activityToOpen= MeetingActivity.class;
            }else if(featureModel.getName().equalsIgnoreCase(featureList.get(16))){
                activityToOpen= PayPalActivity.class;
            }else if(featureModel.getName().equalsIgnoreCase(featureList.get(17))){
                activityToOpen= BitCoinActivity.class;
            }

            // The entry at index 14 opens no screen. It shows an ad through
            // AppUtils.showAdThenMessage and waits for a message on this Handler, which is bound
            // to the looper of the thread that runs the click callback.
            if(featureModel.getName().equalsIgnoreCase(featureList.get(14))) {
                AppUtils.showAdThenMessage(activity, new Handler(msg -> {
                    // Only a message whose what is 1 opens the picker. Any other value is consumed
                    // without action, and returning true marks the message as handled.
                    if (msg.what == 1) {
                        imagePicker.launch("image/*");
                    }
                    return true;
                }));
            } else {
                // Every other entry opens whatever activityToOpen holds after the interstitial
                // that AppUtils shows.
                AppUtils.showInterstitialThenOpen(activity, activityToOpen);
            }

        });
        recyclerView.setAdapter(adapter);


        // GetContent delivers the picked content Uri, or null when nothing is picked. Registration
        // happens here in onCreateView, before the fragment reaches the started state, which the
        // AndroidX result API requires.
        imagePicker = registerForActivityResult(new ActivityResultContracts.GetContent(), result -> {
            // The Uri is forwarded unchanged, including null.
            decodeQrCode(result);
        });

        return view;
    }

    /**
     * Decodes a code from a picked image and opens the result screen with a labelled summary. The
     * checks below run in order and the first match wins, so more specific prefixes must stay
     * ahead of the general WEB_URL test and the plain-text fallback. A null Uri, an undecodable
     * image, or a decode that throws NotFoundException all leave itemData null, and then openResult does
     * nothing. Most other exceptions reach the outer catch and nothing opens.
     */
    private void decodeQrCode(Uri result) {
        // Anything thrown outside the inner catches, such as an I/O error from the content
        // resolver or a parsing failure in a branch without its own try, ends up here and only
        // gets logged.
        try {
            // This stays null unless a branch builds a summary. openResult receives it on every
            // path that does not throw.
            HistoryModel itemData = null;
            if (result != null) {
                // The stream comes from the host activity's content resolver, so activity must
                // already be set by onCreateView.
                InputStream in = activity.getContentResolver().openInputStream(result);
                // decodeStream returns null when the data is not a decodable image, and the check
                // below then skips decoding entirely.
                Bitmap rBitmap = BitmapFactory.decodeStream(in);
                // The stream is closed right away because the bitmap now holds every pixel.
                in.close();
                if (rBitmap != null) {
                    int width = rBitmap.getWidth();
                    int height = rBitmap.getHeight();

                    // One ARGB int per pixel, in row order. A 640 by 480 image needs 307,200 ints,
                    // about 1.2 MB, on top of the bitmap itself.
                    int[] pixels = new int[width * height];
                    // An offset of 0 and a stride equal to width pack the rows back to back, which
                    // is the layout RGBLuminanceSource reads.
                    rBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                    // Recycling releases the bitmap's pixel memory early. From this point on, only
                    // the copied array is read.
                    rBitmap.recycle();

                    // ZXing turns the ARGB values into luminance, and HybridBinarizer thresholds
                    // it in local blocks before the reader searches for a code.
                    RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
                    BinaryBitmap mapBitmap = new BinaryBitmap(new HybridBinarizer(source));
                    // With no hints, MultiFormatReader tries every format it supports, both
                    // one-dimensional and two-dimensional.
                    MultiFormatReader reader = new MultiFormatReader();
                    try {
                        // decode throws NotFoundException when it finds no code, which the inner
                        // catch below handles.
                        Result barcodeResult = reader.decode(mapBitmap);
                        String resultText = barcodeResult.getText();
                        // The value is 1 for any format other than QR_CODE, so both an EAN_13
                        // barcode and a DATA_MATRIX code give 1, and only a QR code gives 0.
                        int isOneD = !barcodeResult.getBarcodeFormat().equals(BarcodeFormat.QR_CODE) ? 1 : 0;

                        // The check lower-cases the text, so a payload starting with MAILTO: also
                        // takes this branch. More specific prefixes like this one must stay ahead
                        // of the general URL test further down.
                        if (barcodeResult.getText().toLowerCase().startsWith("mailto:")) {
                            try {

                                // The label string from resources becomes the HistoryModel's name,
                                // and the summary built below becomes its shown text.
                                String name = getString(R.string.strEmail);
                                StringBuilder sb = new StringBuilder();
                                // For "mailto:abc?subject=Hi&body=Yo", data becomes ["abc",
                                // "subject=Hi&body=Yo"]. Without a "?", data holds only the
                                // recipient part.
                                String[] data = resultText.replace("mailto:", "").split("\\?");
                                // A payload of just "mailto:?" splits into an empty array, because
                                // Java drops trailing empty strings, and this guard then leaves
                                // the summary empty.
                                if (data.length > 0) {
                                    String to = data[0];
                                    if (!AppUtils.isEmpty(to)) {
                                        // The To line ends with "\n" and each later field starts
                                        // with "\n", so when both are present a blank line
                                        // separates the recipient from the rest.
                                        sb.append(getString(R.string.strTo)).append(": ").append(to).append("\n");
                                    }
                                    if (data.length > 1 && !AppUtils.isEmpty(data[1])) {
                                        // a placeholder host lets Uri parse the mailto query parameters
                                        Uri mailUri = Uri.parse("https://mail.example?" + data[1]);
                                        // getQueryParameter decodes percent escapes, so a subject
                                        // written as Hi%20there is shown as "Hi there". A key that
                                        // is absent gives null, and the isEmpty checks skip it.
                                        if (!mailUri.getQueryParameterNames().isEmpty()) {
                                            if (!AppUtils.isEmpty(mailUri.getQueryParameter("cc"))) {
                                                sb.append("\n").append(getString(R.string.strCC)).append(": ").append(mailUri.getQueryParameter("cc"));
                                            }
                                            if (!AppUtils.isEmpty(mailUri.getQueryParameter("bcc"))) {
                                                sb.append("\n").append(getString(R.string.strBCC)).append(": ").append(mailUri.getQueryParameter("bcc"));
                                            }
                                            if (!AppUtils.isEmpty(mailUri.getQueryParameter("subject"))) {
                                                sb.append("\n").append(getString(R.string.strSubject)).append(": ").append(mailUri.getQueryParameter("subject"));
                                            }
                                            if (!AppUtils.isEmpty(mailUri.getQueryParameter("body"))) {
                                                sb.append("\n").append(getString(R.string.strBody)).append(": ").append(mailUri.getQueryParameter("body"));
                                            }
                                        }
                                    }
                                }

                                // getResourceName stores the icon as its full "package:type/entry"
                                // name rather than its numeric id. resultText is still the raw
                                // decoded text, because this branch never reassigns it.
                                itemData = new HistoryModel(sb.toString(), name, getResources().getResourceName(R.drawable.ic_email), resultText, isOneD);

                            } catch (Exception e) {
                                // A failure inside this branch is only logged. itemData stays null
                                // and nothing opens.
                                AppUtils.logException(e);
                            }

                        } else if (resultText.toLowerCase().startsWith("MATMSG:".toLowerCase())) {

                            try {
                                String name = getString(R.string.strEmail);

                                StringBuilder sb = new StringBuilder();
                                // Each value is what AppUtils.extractBetween returns for the key
                                // and the following semicolon. The prefix check above lower-cases
                                // both sides, so a lowercase header also reaches this point.
                                String to = AppUtils.extractBetween(resultText, "TO:", ";");
                                String sub = AppUtils.extractBetween(resultText, "SUB:", ";");
                                String body = AppUtils.extractBetween(resultText, "BODY:", ";");

                                // Every line here ends with a newline, so the summary carries a
                                // trailing newline, and fields that are absent leave no line at
                                // all.
                                if (!AppUtils.isEmpty(to)) {
                                    sb.append(getString(R.string.strTo)).append(": ").append(to).append("\n");
                                }
                                if (!AppUtils.isEmpty(sub)) {
                                    sb.append(getString(R.string.strSubject)).append(": ").append(sub).append("\n");
                                }
                                if (!AppUtils.isEmpty(body)) {
                                    sb.append(getString(R.string.strBody)).append(": ").append(body).append("\n");
                                }
                                itemData = new HistoryModel(sb.toString(), name, getResources().getResourceName(R.drawable.ic_email), resultText, isOneD);

                            } catch (Exception e) {
                                AppUtils.logException(e);
                            }

                        } else if (resultText.toLowerCase().startsWith("smsto:")) {
                            try {
                                String name = getString(R.string.strSMS);
                                // The text is split on the first two colons. "smsto:+123:Hello" gives
                                // the number "+123" and the message "Hello". In "smsto:1:a:b" the
                                // message is "a:b".
                                String[] sms = resultText.split(":", 3);
                                String message = "";
                                StringBuilder sb = new StringBuilder();

                                // The number line is added even when the number is empty, as in
                                // "smsto:", which splits to ["smsto", ""].
                                if (sms.length > 1) {
                                    String number = sms[1];
                                    sb.append(getString(R.string.strPhoneNumber)).append(": ").append(number).append("\n");
                                }
                                // When the message is empty, no message line is added.
                                if (sms.length > 2 && !AppUtils.isEmpty(sms[2])) {
                                    message = sms[2];
                                    sb.append(getString(R.string.strMessage)).append(": ").append(message);
                                }
                                // resultText is unchanged in this branch, so it serves as both the
                                // raw value and the key into history.
                                itemData = new HistoryModel(sb.toString(), name, getResources().getResourceName(R.drawable.ic_sms), resultText, isOneD);

                            } catch (Exception e) {
                                AppUtils.logException(e);
                                // Unlike the other branches, this one also shows a toast on
                                // failure, so the user learns that nothing opened.
                                Toast.makeText(activity, R.string.strErrorNotFound, Toast.LENGTH_SHORT).show();
                            }

                        } else if (resultText.toLowerCase().startsWith("skype:")) {

                            String name = getString(R.string.strSkype);
                            // For this prefix and the tel: prefix, the whole raw text serves as
                            // both the summary and the stored value.
                            itemData = new HistoryModel(resultText, name, getResources().getResourceName(R.drawable.ic_skype), resultText, isOneD);

                        } else if (resultText.toLowerCase().startsWith("tel:")) {

                            String name = getString(R.string.strPhoneNumber);
                            itemData = new HistoryModel(resultText, name, getResources().getResourceName(R.drawable.ic_phone), resultText, isOneD);

                        } else if (resultText.toLowerCase().startsWith("geo:")) {

                            String name = getString(R.string.strLocation);
                            // Once this line runs, resultText no longer holds the raw text, which
                            // is why the HistoryModel below takes barcodeResult.getText() for the
                            // stored value.
                            resultText = resultText.replace("geo:", "");
                            // A payload such as "geo:12.3,45.6?q=Place" yields "12.3" and "45.6".
                            // The location part is the text after "q=", which here is "Place", and
                            // empty when there is no "q=". A payload with no comma throws
                            // ArrayIndexOutOfBoundsException, which is caught by the outer catch,
                            // and no result opens.
                            String lat = resultText.split(",")[0];
                            String lng = resultText.split(",")[1].split("\\?")[0];
                            String[] query = resultText.split(",")[1].split("q=");

                            // The summary always has three lines. The location line ends empty
                            // when the payload has no "q=".
                            String data = getString(R.string.strLocationLAT) + ": " + lat + "\n" + getString(R.string.strLocationLng) + ": " + lng + "\n" +
                                    getString(R.string.strLocation) + ": " + (query.length > 1 ? query[1] : "");

                            itemData = new HistoryModel(data, name, getResources().getResourceName(R.drawable.ic_location), barcodeResult.getText(), isOneD);

                        } else if (resultText.startsWith("WIFI:")) {

                            // This check is case-sensitive, unlike the earlier prefixes, so a
                            // payload starting with lowercase "wifi:" falls through to the later
                            // checks.
                            String name = getString(R.string.strWiFi);

                            String ssid = AppUtils.extractBetween(resultText, "S:", ";");
                            String pass = AppUtils.extractBetween(resultText, "P:", ";");
                            String type = AppUtils.extractBetween(resultText, "T:", ";");

                            // These labels are fixed English text, not string resources. Each
                            // value is printed as AppUtils.extractBetween returned it.
                            String data = "SSID : " + ssid + "\nPass : " + pass + "\nType : " + type;
                            itemData = new HistoryModel(data, name, getResources().getResourceName(R.drawable.ic_wifi), resultText, isOneD);

                        } else if (barcodeResult.getText().toLowerCase().startsWith("https://www.youtube.com/")) {

                            // This prefix is tested before the general URL check, so such links
                            // get their own label and icon instead of the link ones.
                            String name = getString(R.string.strYouTube);
                            itemData = new HistoryModel(resultText, name, getResources().getResourceName(R.drawable.ic_youtube), resultText, isOneD);

                        } else if (barcodeResult.getText().contains("BEGIN:VEVENT")) {

                            try {
                                // The check looks for the marker anywhere in the text, so it does
                                // not need to start the payload.
                                String name = getString(R.string.strCalendar);

                                // Each field ends at a newline. Start and end are formatted with
                                // ICAL_FORMAT before being shown.
                                String eventName = AppUtils.extractBetween(resultText, "SUMMARY:", "\n");
                                String startDate = AppUtils.extractBetween(resultText, "DTSTART:", "\n");
                                String endDate = AppUtils.extractBetween(resultText, "DTEND:", "\n");
                                String location = AppUtils.extractBetween(resultText, "LOCATION:", "\n");
                                String description = AppUtils.extractBetween(resultText, "DESCRIPTION:", "\n");
                                // The raw DTSTART and DTEND values are reformatted through
                                // AppUtils.formatDate, using DateFormats.ICAL_FORMAT as the input
                                // pattern.
                                String startDateFormat = AppUtils.formatDate(startDate, DateFormats.ICAL_FORMAT);
                                String endDateFormat = AppUtils.formatDate(endDate, DateFormats.ICAL_FORMAT);

                                // Every field gets a line, even an empty one, unlike the contact
                                // branch, which skips empty fields.
                                String data = "Title : " + eventName + "\nStart DateTime : " + startDateFormat + "\nEnd DateTime : " + endDateFormat + "\nLocation : " + location + "\nDescription : " + description + "\n";

                                itemData = new HistoryModel(data, name, getResources().getResourceName(R.drawable.ic_calendar), resultText, isOneD);

                            } catch (Exception e) {
                                AppUtils.logException(e);
                            }

                        } else if (barcodeResult.getText().contains("BEGIN:VCARD")) {

                            try {
                                String name = getString(R.string.strContact);
                                // The name lookup below searches for "N:", and both removed
                                // strings contain that text, at the end of BEGIN: and of VERSION:.
                                // Removing them keeps either from being read as the name field.
                                resultText = resultText.replace("BEGIN:VCARD", "");
                                resultText = resultText.replace("VERSION:3.0", "");

                                String contactName = AppUtils.extractBetween(resultText, "N:", "\n");
                                String org = AppUtils.extractBetween(resultText, "ORG:", "\n");
                                String title = AppUtils.extractBetween(resultText, "TITLE:", "\n");
                                String phone = AppUtils.extractBetween(resultText, "TEL:", "\n");
                                String url = AppUtils.extractBetween(resultText, "URL:", "\n");
                                String email = AppUtils.extractBetween(resultText, "EMAIL:", "\n");
                                String address = AppUtils.extractBetween(resultText, "ADR:", "\n");
                                String note = AppUtils.extractBetween(resultText, "NOTE:", "\n");

                                StringBuilder builder = new StringBuilder();
                                // Only fields that are not empty become lines, each followed by a
                                // newline.
                                if (!AppUtils.isEmpty(contactName)) {
                                    builder.append("Name : ").append(contactName).append("\n");
                                }
                                if (!AppUtils.isEmpty(org)) {
                                    builder.append("Org : ").append(org).append("\n");
                                }
                                if (!AppUtils.isEmpty(title)) {
                                    builder.append("Title : ").append(title).append("\n");
                                }
                                if (!AppUtils.isEmpty(phone)) {
                                    builder.append("Phone : ").append(phone).append("\n");
                                }
                                if (!AppUtils.isEmpty(url)) {
                                    builder.append("Url : ").append(url).append("\n");
                                }
                                if (!AppUtils.isEmpty(email)) {
                                    builder.append("Email : ").append(email).append("\n");
                                }
                                if (!AppUtils.isEmpty(address)) {
                                    builder.append("Address : ").append(address).append("\n");
                                }
                                if (!AppUtils.isEmpty(note)) {
                                    builder.append("Note : ").append(note).append("\n");
                                }

                                // resultText was edited above, so the unmodified text comes from
                                // barcodeResult.getText().
                                itemData = new HistoryModel(builder.toString(), name, getResources().getResourceName(R.drawable.ic_contact), barcodeResult.getText(), isOneD);

                            } catch (Exception e) {
                                AppUtils.logException(e);
                            }

                        } else if (resultText.startsWith("upi://pay?")) {

                            try {
                                String name = getString(R.string.strPayment);

                                resultText = resultText.replace("upi://pay?pa=", "");
                                Uri upi = Uri.parse(barcodeResult.getText());
                                StringBuilder sb = new StringBuilder();

                                String[] data = resultText.split("&");

                                if (data.length > 0) {

                                    String add = upi.getQueryParameter("pa");
                                    if (!AppUtils.isEmpty(add)) {
                                        sb.append(getString(R.string.strAdd)).append(": ").append(add).append("\n");
                                    }

                                    // The optional keys are read only when the text has at least a
                                    // second "&" part. A payload holding only pa shows just the
                                    // address line.
                                    if (data.length > 1 && !AppUtils.isEmpty(data[1])) {
                                        // Payee name, note, amount and currency are read by
                                        // key, in any order, and only those present are shown.
                                        String pn = upi.getQueryParameter("pn");

                                        String tn = upi.getQueryParameter("tn");
                                        String am = upi.getQueryParameter("am");
                                        String cu = upi.getQueryParameter("cu");

                                        if (!AppUtils.isEmpty(pn)) sb.append(getString(R.string.strpayeeName)).append(": ").append(pn).append("\n");
                                        if (!AppUtils.isEmpty(tn)) sb.append(getString(R.string.strTransactionNote)).append(": ").append(tn).append("\n");
                                        if (!AppUtils.isEmpty(am)) sb.append(getString(R.string.strAmount)).append(": ").append(am).append("\n");
                                        if (!AppUtils.isEmpty(cu)) sb.append(getString(R.string.strCurrency)).append(": ").append(cu).append("\n");
                                    }
                                }

                                // The stored value is again the unmodified decoded text.
                                itemData = new HistoryModel(sb.toString(), name, getResources().getResourceName(R.drawable.ic_rupee), barcodeResult.getText(), isOneD);

                            } catch (Exception e) {
                                AppUtils.logException(e);
                            }

                        } else if (barcodeResult.getText().toLowerCase().startsWith("https://wa.me")) {

                            // This lower-cased prefix test comes before the general URL check, so
                            // these links get their own label and icon.
                            String name = getString(R.string.strWhatspp);
                            itemData = new HistoryModel(resultText, name, getResources().getResourceName(R.drawable.ic_whatsapp), resultText, isOneD);

                        } else if (barcodeResult.getText().startsWith("https://www.paypal.com/cgi-bin/webscr?cmd=")) {

                            // The fixed prefix ends in "cmd=", so once it is removed the remaining
                            // text starts with the command value.
                            String name = getString(R.string.strPayPal);

                            StringBuilder sb = new StringBuilder();

                            resultText = resultText.replace("https://www.paypal.com/cgi-bin/webscr?cmd=", "");
                            // Splitting on "?" keeps only the part before any later question mark,
                            // and that part holds every parameter read below.
                            String[] data = resultText.split("\\?");

                            if (data.length > 0) {

                                // For a remainder of "_xclick&business=shop&amount=5", params is
                                // ["_xclick", "business=shop", "amount=5"] and type is "_xclick".
                                // The second split on "&" leaves params[0] unchanged.
                                String[] params = data[0].split("&");
                                String type = params[0].split("&")[0];

                                // Only three command values add lines. Any other value leaves the
                                // summary empty, but a HistoryModel is still built and opened.
                                if (type.equalsIgnoreCase("_xclick")) {

                                    sb.append(getString(R.string.strPaymentType)).append(": ").append(getString(R.string.strBuyNow)).append("\n");

                                    // The loop also visits params[0], which matches none of the
                                    // keys, and adds lines in the order the keys appear in the
                                    // text. split("=")[1] keeps only the text up to the next "=",
                                    // and a key with no value, such as "amount=", throws
                                    // ArrayIndexOutOfBoundsException, which reaches the outer
                                    // catch so that nothing opens.
                                    for (String d : params) {
                                        if (d.startsWith("business=")) {
                                            String business = d.split("=")[1];
                                            sb.append(getString(R.string.strEmail)).append(": ").append(business).append("\n");
                                        } else if (d.startsWith("item_name=")) {
                                            // Only item names are percent-decoded, so "T%20shirt"
                                            // is shown as "T shirt". The other values are shown
                                            // exactly as written.
                                            String item_name = Uri.decode(d.split("=")[1]);
                                            sb.append(getString(R.string.strItemName)).append(": ").append(item_name).append("\n");
                                        } else if (d.startsWith("amount=")) {
                                            String amount = d.split("=")[1];
                                            sb.append(getString(R.string.strAmount)).append(": ").append(amount).append("\n");
                                        } else if (d.startsWith("shipping=")) {
                                            String shipping = d.split("=")[1];
                                            sb.append(getString(R.string.strShipping)).append(": ").append(shipping).append("\n");
                                        } else if (d.startsWith("tax_rate=")) {
                                            String tex_rate = d.split("=")[1];
                                            sb.append(getString(R.string.strTaxRate)).append(": ").append(tex_rate).append("\n");
                                        } else if (d.startsWith("currency_code=")) {
                                            String currency_code = d.split("=")[1];
                                            sb.append(getString(R.string.strCurrency)).append(": ").append(currency_code).append("\n");
                                        } else if (d.startsWith("button_subtype=")) {
                                            String button_subtype = d.split("=")[1];
                                            sb.append(getString(R.string.strButtonSubType)).append(": ").append(button_subtype).append("\n");
                                        } else if (d.startsWith("lc=")) {
                                            String lc = d.split("=")[1];
                                            sb.append(getString(R.string.strLC)).append(": ").append(lc).append("\n");
                                        } else if (d.startsWith("no_note=")) {
                                            String no_note = d.split("=")[1];
                                            sb.append(getString(R.string.strNo_Note)).append(": ").append(no_note).append("\n");
                                        }
                                    }

                                } else if (type.equalsIgnoreCase("_cart")) {

                                    // The cart type reads the same keys as the buy-now type, plus
                                    // "add=".
                                    sb.append(getString(R.string.strPaymentType)).append(": ").append(getString(R.string.strAddToCard)).append("\n");

                                    for (String d : params) {
                                        if (d.startsWith("business=")) {
                                            String business = d.split("=")[1];
                                            sb.append(getString(R.string.strEmail)).append(": ").append(business).append("\n");
                                        } else if (d.startsWith("item_name=")) {
                                            String item_name = Uri.decode(d.split("=")[1]);
                                            sb.append(getString(R.string.strItemName)).append(": ").append(item_name).append("\n");
                                        } else if (d.startsWith("amount=")) {
                                            String amount = d.split("=")[1];
                                            sb.append(getString(R.string.strAmount)).append(": ").append(amount).append("\n");
                                        } else if (d.startsWith("shipping=")) {
                                            String shipping = d.split("=")[1];
                                            sb.append(getString(R.string.strShipping)).append(": ").append(shipping).append("\n");
                                        } else if (d.startsWith("tax_rate=")) {
                                            String tex_rate = d.split("=")[1];
                                            sb.append(getString(R.string.strTaxRate)).append(": ").append(tex_rate).append("\n");
                                        } else if (d.startsWith("currency_code=")) {
                                            String currency_code = d.split("=")[1];
                                            sb.append(getString(R.string.strCurrency)).append(": ").append(currency_code).append("\n");
                                        } else if (d.startsWith("button_subtype=")) {
                                            String button_subtype = d.split("=")[1];
                                            sb.append(getString(R.string.strButtonSubType)).append(": ").append(button_subtype).append("\n");
                                        } else if (d.startsWith("add=")) {
                                            String add = d.split("=")[1];
                                            sb.append(getString(R.string.strAddSmallCase)).append(": ").append(add).append("\n");
                                        } else if (d.startsWith("lc=")) {
                                            String lc = d.split("=")[1];
                                            sb.append(getString(R.string.strLC)).append(": ").append(lc).append("\n");
                                        } else if (d.startsWith("no_note=")) {
                                            String no_note = d.split("=")[1];
                                            sb.append(getString(R.string.strNo_Note)).append(": ").append(no_note).append("\n");
                                        }
                                    }

                                } else if (type.equalsIgnoreCase("_donations")) {

                                    // The donation type reads fewer keys: no shipping, tax rate,
                                    // button subtype or add.
                                    sb.append(getString(R.string.strPaymentType)).append(": ").append(getString(R.string.strDonations)).append("\n");

                                    for (int i = 0; i < params.length; i++) {
                                        if (params[i].startsWith("business=")) {
                                            String business = params[i].split("=")[1];
                                            sb.append(getString(R.string.strEmail)).append(": ").append(business).append("\n");
                                        } else if (params[i].startsWith("item_name=")) {
                                            String item_name = Uri.decode(params[i].split("=")[1]);
                                            sb.append(getString(R.string.strItemName)).append(": ").append(item_name).append("\n");
                                        } else if (params[i].startsWith("amount=")) {
                                            String amount = params[i].split("=")[1];
                                            sb.append(getString(R.string.strAmount)).append(": ").append(amount).append("\n");
                                        } else if (params[i].startsWith("currency_code=")) {
                                            String currency_code = params[i].split("=")[1];
                                            sb.append(getString(R.string.strCurrency)).append(": ").append(currency_code).append("\n");
                                        } else if (params[i].startsWith("lc=")) {
                                            String lc = params[i].split("=")[1];
                                            sb.append(getString(R.string.strLC)).append(": ").append(lc).append("\n");
                                        } else if (params[i].startsWith("no_note=")) {
                                            String no_note = params[i].split("=")[1];
                                            sb.append(getString(R.string.strNo_Note)).append(": ").append(no_note).append("\n");
                                        }
                                    }
                                }
                                // The stored value is the unmodified decoded text.
                                itemData = new HistoryModel(sb.toString(), name, getResources().getResourceName(R.drawable.ic_paypal), barcodeResult.getText(), isOneD);
                            }

                        } else if (Patterns.WEB_URL.matcher(barcodeResult.getText()).matches()) {

                            // matches() requires the whole text to be a URL, so text with a URL
                            // inside a sentence falls to the plain-text fallback. This test sits
                            // after every specific URL prefix, so those keep their own labels.
                            String name = getString(R.string.strUrl);
                            itemData = new HistoryModel(resultText, name, getResources().getResourceName(R.drawable.ic_link), resultText, isOneD);

                        } else if (barcodeResult.getText().contains("appLauncher:")) {

                            // The check accepts the marker anywhere in the text, but the cut below
                            // always removes the first 12 characters, whatever they are. The
                            // stored value stays the unmodified text.
                            String name = getString(R.string.strAppLauncher);
                            // drops the 12 characters of "appLauncher:"
                            resultText = resultText.substring(12);
                            itemData = new HistoryModel(resultText, name, getResources().getResourceName(R.drawable.ic_app_launcher), barcodeResult.getText(), isOneD);

                        } else if (barcodeResult.getText().startsWith("bitcoin:")) {

                            // This prefix check is case-sensitive.
                            String name = getString(R.string.strBitCoin);
                            StringBuilder sb = new StringBuilder();
                            resultText = resultText.replace("bitcoin:", "");
                            // "bitcoin:1Abc?amount=0.1&label=x" gives the account "1Abc" and the
                            // parameter string "amount=0.1&label=x". With no "?", code has one
                            // element and only the account is shown.
                            String[] code = resultText.split("\\?");

                            if (code.length > 0) {
                                String account = code[0];
                                sb.append(getString(R.string.strAccount)).append(": ").append(account).append("\n");
                            }

                            // Without a "?", params is an empty array and the loop is skipped, so
                            // only the account line remains.
                            String[] params = code.length > 1 ? code[1].split("&") : new String[0];
                            for (String m : params) {
                                // These are separate checks rather than an else chain, yet each
                                // part can start with only one key. The amount is shown raw, while
                                // label and message are percent-decoded.
                                if (m.startsWith("amount=")) {
                                    String amount = m.split("=")[1];
                                    sb.append(getString(R.string.strAmount)).append(": ").append(amount).append("\n");
                                }
                                if (m.startsWith("label=")) {
                                    String label = Uri.decode(m.split("=")[1]);
                                    sb.append(getString(R.string.strNote)).append(": ").append(label).append("\n");
                                }
                                if (m.startsWith("message=")) {
                                    String message = Uri.decode(m.split("=")[1]);
                                    sb.append(getString(R.string.strMessage)).append(": ").append(message).append("\n");
                                }
                            }
                            // The icon used is the same drawable the grid uses for this feature.
                            itemData = new HistoryModel(sb.toString(), name, getResources().getResourceName(R.drawable.ic_bgbitcoin), barcodeResult.getText(), isOneD);

                        } else if (barcodeResult.getText().startsWith("ethereum:")) {

                            // This prefix check is case-sensitive.
                            String name = getString(R.string.strEthereum);

                            resultText = resultText.replace("ethereum:", "");
                            String[] code = resultText.split("\\?");
                            String account = code[0];
                            // Only the first parameter is read, whatever its key.
                            // "ethereum:0xab?value=1" shows an amount of 1. With no "?", the amount
                            // is empty.
                            String amount = code.length > 1 ? code[1].split("=")[1] : "";
                            // Both lines are always present, and the amount line is empty when the
                            // payload has no parameters.
                            String data = getString(R.string.strAccount) + ": " + account + "\n" + getString(R.string.strAmount) + ": " + amount + "\n";
                            itemData = new HistoryModel(data, name, getResources().getResourceName(R.drawable.ic_ethereum), barcodeResult.getText(), isOneD);

                        } else {

                            // Text that no earlier check matched is shown exactly as decoded,
                            // under the text label and icon.
                            String name = getString(R.string.strText);
                            itemData = new HistoryModel(resultText, name, getResources().getResourceName(R.drawable.ic_text), resultText, isOneD);
                        }
                    } catch (NotFoundException e) {
                        // When no code is found, the error is logged and itemData stays null, so
                        // openResult below opens nothing.
                        AppUtils.logException(e);
                    }
                }
            }

            // This runs after every branch, including the inner catches that leave itemData null.
            openResult(itemData);

        } catch (Exception e) {
            // Any exception from the stream, the pixel copy or a branch without its own try ends
            // here, and nothing opens.
            AppUtils.logException(e);
        }
    }

    /**
     * Opens ResultActivity with the summary under the same two extra keys that the plain-text
     * fallback in openScannedContent uses. A null argument does nothing.
     */
    public void openResult(HistoryModel itemData) {
        try {
            if (itemData != null) {
                Intent i = new Intent(activity, ResultActivity.class);
                i.putExtra("item_click_data", itemData);
                i.putExtra("switchbtn_position", 1);
                // Fragment.startActivity throws IllegalStateException when the fragment is not
                // attached. That exception, like a missing activity, is caught below and logged.
                startActivity(i);

            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Acts on already decoded text instead of showing a summary. The checks run in order and the
     * first match wins. Recognized kinds go to a system intent or an AppUtils helper, and
     * unmatched text opens ResultActivity as plain text. Some checks differ from decodeQrCode:
     * MATMSG is case-sensitive here, and the youtube, upi and wa.me checks use contains rather
     * than startsWith.
     */
    public void openScannedContent(String resultText) {

        // TextUtils.isEmpty treats null as empty, so both null and "" show the invalid-code toast
        // and return.
        if (TextUtils.isEmpty(resultText)) {
            Toast.makeText(activity, R.string.msgInvalid, Toast.LENGTH_SHORT).show();
            return;
        }

        if (resultText.toLowerCase().startsWith("mailto:")) {
            try {
                String[] data = resultText.replace("mailto:", "").split("\\?");
                if (data.length > 0) {
                    String to = data[0];
                    if (!AppUtils.isEmpty(to)) {
                        getString(R.string.strTo);
                    }
                    if (data.length > 1 && !AppUtils.isEmpty(data[1])) {
                        // a placeholder host lets Uri parse the mailto query parameters
                        Uri mailUri = Uri.parse("https://mail.example?" + data[1]);
                        if (!mailUri.getQueryParameterNames().isEmpty()) {
                            if (!AppUtils.isEmpty(mailUri.getQueryParameter("cc"))) {
                                getString(R.string.strCC);
                                mailUri.getQueryParameter("cc");
                            }
                            if (!AppUtils.isEmpty(mailUri.getQueryParameter("bcc"))) {
                                getString(R.string.strBCC);
                                mailUri.getQueryParameter("bcc");
                            }
                            if (!AppUtils.isEmpty(mailUri.getQueryParameter("subject"))) {
                                getString(R.string.strSubject);
                                mailUri.getQueryParameter("subject");
                            }
                            if (!AppUtils.isEmpty(mailUri.getQueryParameter("body"))) {
                                getString(R.string.strBody);
                                mailUri.getQueryParameter("body");
                            }
                        }
                    }

                    // The whole original text, query included, becomes the data of a SENDTO
                    // intent, so the handling app receives the recipient and any parameters from
                    // the URI itself.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse(resultText));
                    // If no app handles the intent, the resulting exception is caught and logged
                    // below.
                    startActivity(intent);
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }

        } else if (resultText.startsWith("MATMSG:")) {
            // This MATMSG check is case-sensitive, unlike the one in decodeQrCode, so a lowercase
            // header falls through to the later checks here.
            try {
                StringBuilder sb = new StringBuilder();
                String to = AppUtils.extractBetween(resultText, "TO:", ";");
                String sub = AppUtils.extractBetween(resultText, "SUB:", ";");
                String body = AppUtils.extractBetween(resultText, "BODY:", ";");

                if (!AppUtils.isEmpty(to)) {
                    // Builds a mailto URI from the parts that are present. To, subject and body
                    // give "mailto:to?subject= sub&body= body", and to and body alone give
                    // "mailto:to?body= body". The space after each "=" becomes part of the value.
                    sb.append("mailto:").append(to);
                    getString(R.string.strTo);
                }
                if (!AppUtils.isEmpty(sub)) {
                    sb.append("?subject= ").append(sub);
                    getString(R.string.strSubject);
                }
                if (!AppUtils.isEmpty(body)) {
                    sb.append(AppUtils.isEmpty(sub) ? "?body= " : "&body= ").append(body);
                    getString(R.string.strBody);
                }

                // The built string carries the mailto: scheme only when TO is present. A failed
                // start is logged by the catch below.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse(sb.toString()));
                startActivity(intent);

            } catch (Exception e) {
                AppUtils.logException(e);
            }

        } else if (resultText.toLowerCase().startsWith("smsto:")) {

            try {
                String message = "";
                String number = "";
                // As in decodeQrCode, the message is all the text after the second colon.
                // The URI is rebuilt from the number alone, and the message goes into the
                // "sms_body" extra.
                String[] sms = resultText.split(":", 3);
                if (sms.length > 1) {
                    number = sms[1];
                    getString(R.string.strPhoneNumber);
                }
                // When no message follows the number, message stays "" and is still passed as the
                // extra.
                if (sms.length > 2) {
                    message = sms[2];
                    getString(R.string.strMessage);
                }
                if (sms.length > 1) {
                    // The URI is rebuilt from the number alone, which keeps the message text out
                    // of the URI.
                    Uri uri = Uri.parse(String.format("smsto:%s", number));
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    intent.putExtra("sms_body", message);
                    startActivity(intent);
                } else {
                    Toast.makeText(activity, R.string.strErrorNotFound, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                AppUtils.logException(e);
                Toast.makeText(activity, R.string.strErrorNotFound, Toast.LENGTH_SHORT).show();
            }

        } else if (resultText.toLowerCase().startsWith("skype:")) {

            // skype:, tel: and geo: payloads are each handed whole to AppUtils.openUrlInNewTask,
            // which receives the context field.
            AppUtils.openUrlInNewTask(context, resultText);

        } else if (resultText.toLowerCase().startsWith("tel:")) {

            AppUtils.openUrlInNewTask(context, resultText);

        } else if (resultText.toLowerCase().startsWith("geo:")) {

            AppUtils.openUrlInNewTask(context, resultText);

        } else if (resultText.startsWith("WIFI:")) {

            String wifiSsid = AppUtils.extractBetween(resultText, "S:", ";");
            String wifiPassword = AppUtils.extractBetween(resultText, "P:", ";");
            String wifiType = AppUtils.extractBetween(resultText, "T:", ";");
            // Boolean.parseBoolean returns true only for "true" in any letter case. Any other
            // value, null included, gives false.
            boolean isHiddenSSID = Boolean.parseBoolean(AppUtils.extractBetween(resultText, "H:", ";"));
            AppUtils.connectWifi(context, wifiType, wifiSsid, wifiPassword, isHiddenSSID);

        } else if (resultText.contains("https://www.youtube.com/")) {

            // Because this check uses contains, the link may appear anywhere in the text, and the
            // whole text is opened.
            AppUtils.openUrlInNewTask(context, resultText);

        } else if (resultText.contains("BEGIN:VEVENT")) {

            try {
                String eventName = AppUtils.extractBetween(resultText, "SUMMARY:", "\n");

                Date beginDate = null, endDate = null;
                // Start and end are parsed only when their fields are not empty. Only a date that
                // is not null becomes an extra, given in epoch milliseconds by Date.getTime().
                if (!AppUtils.isEmpty(AppUtils.extractBetween(resultText, "DTSTART:", "\n"))) {
                    beginDate = AppUtils.parseDate(AppUtils.extractBetween(resultText, "DTSTART:", "\n"), DateFormats.ICAL_FORMAT);
                }
                if (!AppUtils.isEmpty(AppUtils.extractBetween(resultText, "DTEND:", "\n"))) {
                    endDate = AppUtils.parseDate(AppUtils.extractBetween(resultText, "DTEND:", "\n"), DateFormats.ICAL_FORMAT);
                }
                String location = AppUtils.extractBetween(resultText, "LOCATION:", "\n");
                String description = AppUtils.extractBetween(resultText, "DESCRIPTION:", "\n");
                String startDate = AppUtils.extractBetween(resultText, "DTSTART:", "\n");
                String startDateFormat = AppUtils.formatDate(startDate, DateFormats.ICAL_FORMAT);
                String endDateFormat = AppUtils.formatDate(AppUtils.extractBetween(resultText, "DTEND:", "\n"), DateFormats.ICAL_FORMAT);
                // ACTION_INSERT on the events URI asks a calendar app to open a prefilled
                // new-event editor. This code writes no event itself.
                Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI);
                if (beginDate != null) {
                    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginDate.getTime());
                }
                if (endDate != null) {
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate.getTime());
                }
                // Title, location and description are added even when empty.
                intent.putExtra(CalendarContract.Events.TITLE, eventName);
                intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
                intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
                startActivity(intent);

            } catch (Exception e) {
                AppUtils.logException(e);
            }

        } else if (resultText.contains("BEGIN:VCARD")) {

            try {

                // As in decodeQrCode, these removals keep the "N:" inside the header text from
                // being read as the name.
                resultText = resultText.replace("BEGIN:VCARD", "");
                resultText = resultText.replace("VERSION:3.0", "");

                String contactName = AppUtils.extractBetween(resultText, "N:", "\n");
                String org = AppUtils.extractBetween(resultText, "ORG:", "\n");
                String title = AppUtils.extractBetween(resultText, "TITLE:", "\n");
                String phone = AppUtils.extractBetween(resultText, "TEL:", "\n");
                String url = AppUtils.extractBetween(resultText, "URL:", "\n");
                String email = AppUtils.extractBetween(resultText, "EMAIL:", "\n");
                String address = AppUtils.extractBetween(resultText, "ADR:", "\n");
                String note = AppUtils.extractBetween(resultText, "NOTE:", "\n");

                AppUtils.isEmpty(contactName);
                AppUtils.isEmpty(org);
                AppUtils.isEmpty(title);
                AppUtils.isEmpty(phone);
                AppUtils.isEmpty(url);
                AppUtils.isEmpty(email);
                AppUtils.isEmpty(address);
                AppUtils.isEmpty(note);

                // The insert action with the contacts content type opens a new-contact editor.
                // Every field is passed, with "" in place of any empty value.
                Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                intent.putExtra(ContactsContract.Intents.Insert.NAME, AppUtils.isEmpty(contactName) ? "" : contactName);
                intent.putExtra(ContactsContract.Intents.Insert.COMPANY, AppUtils.isEmpty(org) ? "" : org);
                intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, AppUtils.isEmpty(title) ? "" : title);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, AppUtils.isEmpty(phone) ? "" : phone);
                intent.putExtra(ContactsContract.Intents.Insert.NOTES, AppUtils.isEmpty(note) ? "" : note);
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL, AppUtils.isEmpty(email) ? "" : email);
                intent.putExtra(ContactsContract.Intents.Insert.POSTAL, AppUtils.isEmpty(address) ? "" : address);
                startActivity(intent);

            } catch (Exception e) {
                AppUtils.logException(e);
            }

        } else if (resultText.contains("upi://pay?")) {

            // AppUtils.payWithUpi receives the whole text, not just the part after the marker.
            AppUtils.payWithUpi(activity, resultText);

        } else if (resultText.contains("https://wa.me")) {

            try {
                // AppUtils.shareApp receives only the activity. The decoded text is not passed on.
                AppUtils.shareApp(activity);
            } catch (Exception e) {
                AppUtils.logException(e);
            }

        } else if (Patterns.WEB_URL.matcher(resultText).matches()) {

            // This runs only after the more specific link checks above, and it requires the whole
            // text to be a URL.
            AppUtils.openUrlInNewTask(context, resultText);

        } else if (resultText.contains("appLauncher:")) {

            // drops the 12 characters of "appLauncher:"
            resultText = resultText.substring(12);
            try {
                // AppUtils.openApp receives whatever text remains after the cut.
                AppUtils.openApp(activity, resultText);
            } catch (Exception e) {
                AppUtils.logException(e);
            }

        } else {
            // This branch uses the four-argument HistoryModel constructor, which takes no
            // barcode-type flag, unlike every summary built in decodeQrCode.
            String name = getString(R.string.strText);
            HistoryModel itemData = new HistoryModel(resultText,
                    name, getResources().getResourceName(R.drawable.ic_text), resultText);

            try {
                Intent i = new Intent(activity, ResultActivity.class);
                i.putExtra("item_click_data", itemData);
                i.putExtra("switchbtn_position", 1);
                // The extras match those set in openResult, so ResultActivity reads the same keys
                // on both paths.
                startActivity(i);

            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }
    }
}
