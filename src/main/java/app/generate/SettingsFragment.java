/*
 * Settings screen that loads stored preferences into its switches, colour preview and logo image
 * when the view is built, and writes each change back through AppPreferences. onCreateView must
 * run first: it sets host, settingsPrefs and the view fields that the click handler, switch
 * listeners and pickers all use. A single onClick routes taps on each settings row by view id.
 * Tapping a switch row flips the switch, and the switch's change listener saves the new value.
 * Colour and logo choices are shown at once and stored, with -1 in the preferences meaning nothing
 * chosen yet.
 */
package app.generate;

import app.qrcode.AppPreferences;
import app.qrcode.AppUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtetor.scanner.R;
import com.galtetor.scanner.activity.MainActivity;
import com.galtetor.scanner.model.LogoListModel;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;

import java.util.ArrayList;
import java.util.Objects;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.adapter.LogoAdapter;

public class SettingsFragment extends Fragment implements View.OnClickListener, MainActivity.TabSelectListener {

  /**
   * Set to this fragment in onCreateView, and used there as every row's click listener and in
   * showColorPicker as the source of the activity, so both depend on onCreateView having run.
   */
  public SettingsFragment host;
  public AppPreferences settingsPrefs;

  public SwitchCompat vibrateSwitch;
  public SwitchCompat soundSwitch;
  public SwitchCompat darkModeSwitch;
  // -1 means no color has been chosen yet
  public int selectedColor = -1;
  public ImageView colorPreview, selectedLogoView;
  /**
   * Both are replaced each time showLogoPicker opens a new dialog, and setupLogoGrid reads both
   * fields.
   */
  public RecyclerView logoRecyclerView;
  public LogoAdapter logoAdapter;
  /**
   * Builds a new list of twelve entries on each call. The first entry, ic_block, is the no-logo
   * choice and is also what onCreateView shows when the stored logo is -1. Picking it stores the
   * ic_block id rather than -1, and both cases show the same image.
   */
  public ArrayList<LogoListModel> createLogoList() {
    ArrayList<LogoListModel> logoList = new ArrayList<>();
    LogoListModel noLogo = new LogoListModel(R.drawable.ic_block);
    logoList.add(noLogo);
    LogoListModel facebook = new LogoListModel(R.drawable.logo_facebook);
    logoList.add(facebook);
    LogoListModel linkedin = new LogoListModel(R.drawable.logo_linkedin);
    logoList.add(linkedin);
    LogoListModel skype = new LogoListModel(R.drawable.logo_skype);
    logoList.add(skype);
    LogoListModel twitter = new LogoListModel(R.drawable.logo_twitter);
    logoList.add(twitter);
    LogoListModel whatsApp = new LogoListModel(R.drawable.logo_whatsapp);
    logoList.add(whatsApp);
    LogoListModel instagram = new LogoListModel(R.drawable.logo_instagram);
    logoList.add(instagram);
    LogoListModel youtube = new LogoListModel(R.drawable.logo_youtube);
    logoList.add(youtube);
    LogoListModel pinterest = new LogoListModel(R.drawable.logo_pinterest);
    logoList.add(pinterest);
    LogoListModel telegram = new LogoListModel(R.drawable.logo_telegram);
    logoList.add(telegram);
    LogoListModel behance = new LogoListModel(R.drawable.logo_behance);
    logoList.add(behance);
    LogoListModel snapchat = new LogoListModel(R.drawable.logo_snapchat);
    logoList.add(snapchat);
    return logoList;
  }

  @Override
  @Nullable
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_settings, null);
    host = this;
    settingsPrefs = new AppPreferences(requireContext());
    final ConstraintLayout layoutVibrate = view.findViewById(R.id.layoutVibrate);
    final ConstraintLayout layoutSound = view.findViewById(R.id.layoutSound);
    final ConstraintLayout layoutRateApp = view.findViewById(R.id.layoutRateApp);
    final ConstraintLayout layoutShare = view.findViewById(R.id.layoutShare);
    final ConstraintLayout layoutAbout = view.findViewById(R.id.layoutAbout);
    final ConstraintLayout layoutPrivacy = view.findViewById(R.id.layoutPrivacy);
    final ConstraintLayout layoutMoreApp = view.findViewById(R.id.layoutMoreApp);
    final ConstraintLayout layoutPalette = view.findViewById(R.id.layoutPalette);
    final ConstraintLayout layoutSelectLogo = view.findViewById(R.id.layoutSelectLogo);
    final ConstraintLayout layoutDarkMode = view.findViewById(R.id.layoutDarkMode);
    final TextView txtSettingVersion = view.findViewById(R.id.txtSettingVersion);
    // getString is given the resource id from AppUtils.getVersionName(), and that text fills the
    // settingVersion format string.
    txtSettingVersion.setText(String.format(getString(R.string.settingVersion), getString(AppUtils.getVersionName())));
    soundSwitch = view.findViewById(R.id.soundOnOff);
    // The listener is attached before setChecked. If setChecked changes the state, the listener
    // fires and stores the value that was just read, which changes nothing.
    soundSwitch.setOnCheckedChangeListener(this::onSoundSwitchChanged);
    if (settingsPrefs.isSoundOn())
      soundSwitch.setChecked(true);
    else
      soundSwitch.setChecked(false);
    vibrateSwitch = view.findViewById(R.id.vibrateOnOff);
    // Same order as the sound switch, so restoring the state can only write back the stored value.
    vibrateSwitch.setOnCheckedChangeListener(this::onVibrateSwitchChanged);
    if (settingsPrefs.isVibrateOn())
      vibrateSwitch.setChecked(true);
    else
      vibrateSwitch.setChecked(false);
    darkModeSwitch = view.findViewById(R.id.darkModeOnOff);
    if (settingsPrefs.isDarkMode()) {
      AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
      darkModeSwitch.setChecked(true);
    } else {
      AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
      darkModeSwitch.setChecked(false);
    }
    // Attached only after the state is restored, so setChecked here doesn't call
    // onDarkModeSwitchChanged and apply the night mode a second time.
    darkModeSwitch.setOnCheckedChangeListener(this::onDarkModeSwitchChanged);
    colorPreview = view.findViewById(R.id.imgColorPicker);
    // With -1, the preview is black and selectedColor stays -1, so showColorPicker also opens on
    // black. Otherwise the stored colour is copied into selectedColor.
    if (settingsPrefs.getColor() == -1)
      colorPreview.setBackgroundColor(Color.BLACK);
    else {
      selectedColor = settingsPrefs.getColor();
      colorPreview.setBackgroundColor(selectedColor);
    }
    selectedLogoView = view.findViewById(R.id.imgSelectedLogo);
    // The stored logo is a drawable resource id and is shown as it is; -1 falls back to ic_block.
    if (settingsPrefs.getLogo() == -1)
      selectedLogoView.setImageResource(R.drawable.ic_block);
    else
      selectedLogoView.setImageResource(settingsPrefs.getLogo());
    layoutVibrate.setOnClickListener(host);
    layoutSound.setOnClickListener(host);
    layoutRateApp.setOnClickListener(host);
    layoutShare.setOnClickListener(host);
    layoutAbout.setOnClickListener(host);
    layoutPrivacy.setOnClickListener(host);
    layoutMoreApp.setOnClickListener(host);
    layoutPalette.setOnClickListener(host);
    layoutSelectLogo.setOnClickListener(host);
    layoutDarkMode.setOnClickListener(host);
    return view;
  }

  /**
   * Posted by onClick through a new Handler with a 250 ms delay, as are openPrivacyPolicy and
   * openMoreApps; each fires a view intent for a fixed page.
   */
  public final void openAboutUs() {
    final Intent aboutUsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/about-us/"));
    startActivity(aboutUsIntent);
  }

  public final void openPrivacyPolicy() {
    final Intent privacyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/privacy.php"));
    startActivity(privacyIntent);
  }

  public final void openMoreApps() {
    final Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://codecanyon.net/user/vendor/portfolio"));
    startActivity(moreAppsIntent);
  }

  /**
   * Runs both when the switch itself is flipped and when onClick toggles it through setChecked, so
   * both paths save the value in the same way.
   */
  public final void onSoundSwitchChanged(CompoundButton buttonView, boolean isChecked) {
    settingsPrefs.setSoundOn(isChecked);
  }

  public final void onVibrateSwitchChanged(CompoundButton buttonView, boolean isChecked) {
    settingsPrefs.setVibrateOn(isChecked);
  }

  /**
   * Saves the choice, then applies it at once through AppCompatDelegate, using the same mapping
   * onCreateView uses for the stored value.
   */
  public final void onDarkModeSwitchChanged(CompoundButton buttonView, boolean isChecked) {
    settingsPrefs.setDarkMode(isChecked);
    if (isChecked)
      AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
    else
      AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
  }

  /**
   * The dialog is cancelled first, then the drawable id is shown and stored. For example, picking
   * the second entry stores R.drawable.logo_facebook.
   */
  public final void onLogoChosen(BottomSheetDialog dialog, LogoListModel logo) {
    dialog.cancel();
    selectedLogoView.setImageResource(logo.getImage());
    settingsPrefs.setLogo(logo.getImage());
  }

  /**
   * Opens the picker on black when nothing is chosen, otherwise on the last chosen colour.
   * requireNonNull throws if getActivity() returns null.
   */
  public void showColorPicker() {
    if (selectedColor == -1)
      ColorPickerDialog.newBuilder().setColor(Color.BLACK).show(Objects.requireNonNull(host.getActivity()));
    else
      ColorPickerDialog.newBuilder().setColor(selectedColor).show(Objects.requireNonNull(host.getActivity()));
  }

  public void showLogoPicker() {
    BottomSheetDialog logoDialog = new BottomSheetDialog(Objects.requireNonNull(getActivity()), R.style.BottomSheetDialogStyle);
    logoDialog.setContentView(R.layout.dialog_select_logo);
    // setContentView must come first, or findViewById on the dialog finds neither recyclerView nor
    // imgClose.
    logoRecyclerView = logoDialog.findViewById(R.id.recyclerView);
    ArrayList<LogoListModel> logoList = createLogoList();
    // The callback captures this dialog, so onLogoChosen cancels the same sheet the tap came from.
    logoAdapter = new LogoAdapter(logoList, getActivity(), logo -> onLogoChosen(logoDialog, logo));
    ImageView imgClose = logoDialog.findViewById(R.id.imgClose);
    if (imgClose != null)
      imgClose.setOnClickListener(view -> logoDialog.cancel());
    // Must follow the assignments of logoAdapter and logoRecyclerView above, since setupLogoGrid
    // reads both fields.
    setupLogoGrid(getActivity());
    logoDialog.show();
  }

  @Override
  public void selectColor(int color) {
    colorPreview.setBackgroundColor(color);
    selectedColor = color;
    settingsPrefs.setColor(color);
  }

  @SuppressLint("NotifyDataSetChanged")
  public void setupLogoGrid(Activity mActivity) {
    // With four columns, the twelve logos from createLogoList fill three rows.
    GridLayoutManager mLayoutManager = new GridLayoutManager(mActivity, 4);
    logoRecyclerView.setLayoutManager(mLayoutManager);
    logoRecyclerView.setAdapter(logoAdapter);
    logoAdapter.notifyDataSetChanged();
  }

  @Override
  public void onClick(View v) {
    final int itemId = v.getId();
    // Vibrate and sound rows call AppUtils.showInterstitialAd, then flip their switch. The flip
    // fires the switch listener, which saves the new value.
    if (itemId == R.id.layoutVibrate) {
      AppUtils.showInterstitialAd(getActivity());
      if (vibrateSwitch.isChecked())
        vibrateSwitch.setChecked(false);
      else
        vibrateSwitch.setChecked(true);
    } else if (itemId == R.id.layoutSound) {
      AppUtils.showInterstitialAd(getActivity());
      if (soundSwitch.isChecked())
        soundSwitch.setChecked(false);
      else
        soundSwitch.setChecked(true);
    }
    // A separate if-chain starts here, so vibrate and sound taps pass through it without a match.
    // A dark-mode tap flips the switch, whose listener saves the choice and applies the night
    // mode.
    if (itemId == R.id.layoutDarkMode) {
      if (darkModeSwitch.isChecked())
        darkModeSwitch.setChecked(false);
      else
        darkModeSwitch.setChecked(true);
    } else if (itemId == R.id.layoutRateApp) {
      // Tries the store app through the market scheme first, then falls back to the store's web
      // page when no activity handles that intent. requireNonNull throws when no activity is
      // attached.
      final String appPackageName = Objects.requireNonNull(getActivity()).getPackageName();
      try {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
      } catch (ActivityNotFoundException anfe) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
      }
    } else if (itemId == R.id.layoutShare)
      AppUtils.shareApp(getActivity());
    else if (itemId == R.id.layoutAbout)
      new Handler().postDelayed(this::openAboutUs, 250);
    else if (itemId == R.id.layoutPrivacy)
      new Handler().postDelayed(this::openPrivacyPolicy, 250);
    else if (itemId == R.id.layoutMoreApp)
      new Handler().postDelayed(this::openMoreApps, 250);
    else if (itemId == R.id.layoutPalette)
      showColorPicker();
    else if (itemId == R.id.layoutSelectLogo)
      showLogoPicker();
  }



}
