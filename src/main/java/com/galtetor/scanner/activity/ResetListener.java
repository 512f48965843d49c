/*
 * Receives the no-results dialog's callbacks for BusinessCardActivity: cancelling clears its scan
 * fields and hides the result views, while confirming changes nothing.
 */
package com.galtetor.scanner.activity;

import app.qrcode.AppUtils;

import android.annotation.SuppressLint;

public class ResetListener implements AppUtils.ResultListener {
    final BusinessCardActivity activity;

    public ResetListener(final BusinessCardActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void onConfirm() {

    }

    @Override
    public void onCancel() {
        activity.clearFields();
    }
}
