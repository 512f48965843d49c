/*
 * Builds one bottom-sheet dialog at a time, using static fields only. A show* method inflates a
 * layout, looks up its views and creates the dialog. The chained setters on the shared instance
 * then configure those views, and show attaches the view and displays it. Because every field is
 * static, a new show* call replaces the views and dialog of any earlier one, and the setters act
 * only on the latest. A show* call must come before any setter, since the setters dereference the
 * views it looks up.
 */
package app.qrcode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtetor.scanner.R;

@SuppressLint("StaticFieldLeak")
public final class DialogBuilder {
    /**
     * Created lazily by getInstance and never replaced; the setters return it only for chaining,
     * since all state lives in the static fields.
     */
    public static DialogBuilder instance;
    public static com.google.android.material.bottomsheet.BottomSheetDialog dialog;
    public static TextView titleView, messageView, positiveButton, negativeButton;
    public static EditText inputField;
    public static ImageView imageView;
    public static View dialogView;
    public static int imageResId;
    /**
     * Defaults to false and is never reset by the show* methods, so a dialog is not cancelable
     * unless setCancelable(true) is called, and the last value carries over to later dialogs.
     */
    public static boolean cancelable;
    public static String inputText, messageText;

    @SuppressLint("InflateParams")
    public static DialogBuilder showInfo(Context mContext) {
        // The context must be an Activity because it is cast to reach the layout inflater. The
        // view is inflated without a parent and attached later by show.
        dialogView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.bf_info_dialog, null);
        positiveButton = dialogView.findViewById(R.id.a_btn);
        imageView = dialogView.findViewById(R.id.image);
        titleView = dialogView.findViewById(R.id.title);
        messageView = dialogView.findViewById(R.id.message);
        dialog = new com.google.android.material.bottomsheet.BottomSheetDialog(mContext, R.style.AppBottomSheetDialogTheme);
        return getInstance();
    }

    @SuppressLint("InflateParams")
    public static DialogBuilder showConfirm(Context mContext) {
        dialogView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.bf_confirm_dialog, null);
        positiveButton = dialogView.findViewById(R.id.a_btn);
        negativeButton = dialogView.findViewById(R.id.b_btn);
        imageView = dialogView.findViewById(R.id.image);
        titleView = dialogView.findViewById(R.id.title);
        messageView = dialogView.findViewById(R.id.message);
        dialog = new com.google.android.material.bottomsheet.BottomSheetDialog(mContext, R.style.AppBottomSheetDialogTheme);
        return getInstance();
    }

    public static DialogBuilder getInstance() {
        if (instance == null) {
            instance = new DialogBuilder();
        }
        return instance;
    }

    @SuppressLint("InflateParams")
    public static DialogBuilder showDismissible(Context mContext) {
        dialogView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.bf_info_dialog, null);
        positiveButton = dialogView.findViewById(R.id.a_btn);
        imageView = dialogView.findViewById(R.id.image);
        titleView = dialogView.findViewById(R.id.title);
        messageView = dialogView.findViewById(R.id.message);
        dialog = new com.google.android.material.bottomsheet.BottomSheetDialog(mContext, R.style.AppBottomSheetDialogTheme);
        // The positive button already dismisses, so no listener is needed; a later
        // setPositiveListener or setConfirmListeners call replaces this handler.
        positiveButton.setOnClickListener(view -> dialog.dismiss());
        return getInstance();
    }

    @SuppressLint("InflateParams")
    public static DialogBuilder showInput(Context mContext) {
        dialogView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.bf_input_dialog, null);
        positiveButton = dialogView.findViewById(R.id.a_btn);
        negativeButton = dialogView.findViewById(R.id.b_btn);
        imageView = dialogView.findViewById(R.id.image);
        titleView = dialogView.findViewById(R.id.title);
        messageView = dialogView.findViewById(R.id.message);
        inputField = dialogView.findViewById(R.id.input);
        dialog = new com.google.android.material.bottomsheet.BottomSheetDialog(mContext, R.style.AppBottomSheetDialogTheme);
        inputField.requestFocus();
        return getInstance();
    }

    /**
     * setPositiveText, setPositiveLabel and setPrimaryText behave the same: a null text keeps the
     * layout's own label.
     */
    public DialogBuilder setPositiveText(String text) {
        if (text != null) positiveButton.setText(text);
        return getInstance();
    }

    public DialogBuilder setPositiveListener(SingleListener singleListener) {
        positiveButton.setOnClickListener(view -> {
            // Dismiss runs before the callback because the lambda reads the static dialog field.
            // If the listener opened a new dialog first, a later dismiss would close that new one
            // instead.
            dialog.dismiss();
            if (singleListener != null) singleListener.onClick();
        });
        return getInstance();
    }

    /**
     * Unlike the other setters this returns nothing, so it must end a chain or be called on its
     * own before show.
     */
    public void setCancelable(boolean b) {
        cancelable = b;
    }

    public DialogBuilder setConfirmListeners(ConfirmListener confirmListener) {
        positiveButton.setOnClickListener(view -> {
            dialog.dismiss();
            if (confirmListener != null) confirmListener.onPositive();
        });

        // Guarded because showInfo and showDismissible look up no second button; negativeButton
        // keeps whatever an earlier confirm or input dialog left in it.
        if (negativeButton != null) {
            negativeButton.setOnClickListener(view -> {
                dialog.dismiss();
                if (confirmListener != null) confirmListener.onNegative();
            });
        }
        return getInstance();
    }

    public DialogBuilder setImage(int resId) {
        imageView.setVisibility(View.GONE);
        // Zero leaves the image hidden; any other ID is loaded and shown.
        if (resId != 0) {
            imageView.setImageResource(resId);
            imageView.setVisibility(View.VISIBLE);
        }
        return getInstance();
    }

    public DialogBuilder setPositiveLabel(String text) {
        if (text != null) positiveButton.setText(text);
        return getInstance();
    }

    public DialogBuilder setInputListener(InputListener inputListener) {
        positiveButton.setOnClickListener(view -> {
            dialog.dismiss();
            // The field is read when the button is pressed, so the callback gets the text typed so
            // far. inputField belongs to the last input dialog, so this setter fits only after
            // showInput.
            if (inputListener != null) inputListener.onInput(inputField.getText().toString());
        });

        if (negativeButton != null) {
            negativeButton.setOnClickListener(view -> {
                dialog.dismiss();
                if (inputListener != null) inputListener.onCancel();
            });
        }
        return getInstance();
    }

    public DialogBuilder setPrimaryText(String text) {
        if (text != null) positiveButton.setText(text);
        return getInstance();
    }

    public DialogBuilder setNegativeText(String text) {
        if (text != null && negativeButton != null) {
            negativeButton.setText(text);
        }
        return getInstance();
    }

    public DialogBuilder setMessage(String text) {
        messageView.setVisibility(View.GONE);
        // A null text hides the message view; any other text, including an empty one, shows it.
        if (text != null) {
            messageView.setText(text);
            messageView.setVisibility(View.VISIBLE);
        }
        return getInstance();
    }

    public DialogBuilder setTitle(String title) {
        titleView.setVisibility(View.GONE);
        if (title != null) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        return getInstance();
    }

    public void show() {
        // Does nothing until a show* call has created a dialog. Otherwise the inflated view
        // becomes the content, and the static cancelable flag is applied just before showing.
        if (dialog != null) {
            dialog.setContentView(dialogView);
            dialog.setCancelable(cancelable);
            dialog.show();
        }
    }

    public interface ActionListener {
        void onPositive();

        void onNegative();
    }

    public interface ConfirmListener {
        void onPositive();

        void onNegative();
    }

    public interface InputListener {

        void onCancel();

        void onInput(String text);
    }

    public interface SingleListener {
        void onClick();
    }
}
