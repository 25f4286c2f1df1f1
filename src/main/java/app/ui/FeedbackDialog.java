/*
 * Shows a full-screen feedback dialog that asks for a model number and a message, then hands them
 * to an email app. When Send is tapped, both fields are trimmed and must be non-empty. The phone's
 * maker and model, formatted by deviceModel and capitalizeWords, are added to the body.
 * createFeedbackIntent then limits the chooser to apps that handle mailto. The last dialog shown
 * is kept in a static field that both click handlers dismiss.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import java.util.Stack;

public abstract class FeedbackDialog {

    public static Dialog dialog;


    /**
     * Uppercases the first letter at the start and after each whitespace; a non-letter does not
     * clear the flag, so "sm-a 5x" becomes "Sm-a 5X". Null or empty input is returned unchanged.
     */
    public static String capitalizeWords(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }

        boolean capitalize = true;

        char[] array = text.toCharArray();
        StringBuilder sb = new StringBuilder();

        for (char c : array) {
            if (capitalize && Character.isLetter(c)) {
                sb.append(Character.toUpperCase(c));
                capitalize = false;
                continue;
            }

            if (Character.isWhitespace(c)) {
                capitalize = true;
            }

            sb.append(c);
        }

        return sb.toString();
    }

    public static String deviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // A case-sensitive prefix check stops the maker from being repeated: "Acme" with model
        // "Acme X1" gives "Acme X1", while model "x1" gives "Acme x1", since only the maker is
        // capitalized in that branch.
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        }

        return capitalizeWords(manufacturer) + " " + model;
    }

    public static void showFeedbackDialog(Activity activity) {

        dialog = new Dialog(activity);
        dialog.setContentView(LayoutIds.dialog_feedback);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // If either window call throws, the exception is ignored and the dialog may keep the
        // wrap-content size set above.
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        } catch (Exception ignored) {

        }
        MaterialButton sendfeedbackBTN = dialog.findViewById(ViewIds.sendfeedbackBTN);
        ImageView closeBTN = dialog.findViewById(ViewIds.closeBTN);
        EditText feedbackmodelET = dialog.findViewById(ViewIds.feedbackmodelET);
        EditText feedbackET = dialog.findViewById(ViewIds.feedbackET);

        sendfeedbackBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String feedbackModel = feedbackmodelET.getText().toString().trim();
                String feedback = feedbackET.getText().toString().trim();

                // An empty field after trimming shows a toast and leaves the dialog open for
                // correction.
                if (TextUtils.isEmpty(feedback) || TextUtils.isEmpty(feedbackModel)) {
                    ToastHelper.showMessage(activity, "please fill the required fields");
                } else {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("*/*");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{activity.getResources().getString(StringIds.feedback_email)});
                    i.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(StringIds.app_name) + " FeedBack");
                    i.putExtra(Intent.EXTRA_TEXT, "Mobile Model:  " + deviceModel() + "\n\n TV Model Number:  " + feedbackModel + "\n\n FeedBack: " + feedback);
                    try {
                        // ActivityNotFoundException is raised when no app can take the chooser
                        // intent.
                        activity.startActivity(createFeedbackIntent(activity, i, "Send via email"));
                    } catch (ActivityNotFoundException ex) {

                        Toast.makeText(activity, "There is no email client installed.", Toast.LENGTH_SHORT).show();
                    }
                    // Dismissed whether or not an email app started.
                    dialog.dismiss();
                }

            }
        });
        closeBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    // Offers only the installed mail apps, falling back to a generic chooser
    public static Intent createFeedbackIntent(Activity activity, Intent i, CharSequence text) {
        // For each app that answers a mailto SENDTO, copies the SEND intent and pins the copy to
        // that app's package.
        Stack<Intent> shareIntents = new Stack<>();
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));

        for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(emailIntent, 0)) {
            Intent targetedShare = new Intent(i);
            targetedShare.setPackage(info.activityInfo.packageName);
            shareIntents.add(targetedShare);
        }

        if (!shareIntents.isEmpty()) {
            // The first copy becomes the chooser's main intent and the rest go in
            // EXTRA_INITIAL_INTENTS; with one mail app the array is empty.
            Intent intent = Intent.createChooser(shareIntents.remove(0), text);
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, shareIntents.toArray(new Parcelable[shareIntents.size()]));
            return intent;
        } else {
            // With no mailto handler, the chooser offers every app that accepts the generic SEND
            // intent.
            return Intent.createChooser(i, text);
        }
    }
}
