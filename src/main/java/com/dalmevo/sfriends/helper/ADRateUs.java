/*
 * Shows a five-star rating dialog and sends the rating on. Stars 1–3 open a text prompt through
 * ADAlert, and any non-empty text is posted to the server with the star count. Stars 4 and 5 open
 * the download link through ADWeb; if that link is empty, they post the star alone. report skips
 * the stars and opens the prompt directly with star 0. init decides whether to show the dialog
 * from a call counter stored through ADSettings. Posting runs asynchronously through OkHttp, and a
 * confirmation alert appears on the UI thread only when the response is successful.
 */
package com.dalmevo.sfriends.helper;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmevo.sfriends.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * All members are static, and the class keeps no fields; the only state that lasts across calls is
 * the counter held by ADSettings.
 */
public class ADRateUs {
    /**
     * Displays a feedback prompt with a text field.
     *
     * @param type                  is for Category
     * @param activity              Activity instance
     * @param url                   is your Server URL
     * @param title                 title for EditText
     * @param description           description for EditText
     * @param textFieldHint         EditText hint
     * @param ok                    ok button title
     * @param cancel                cancel button title
     * @param authorization         value of the Authorization header
     * @param feedbackReceivedTitle title of the message after receiving feedback
     * @param feedbackReceivedBody  message after receiving feedback
     */

    public static void report(String type,
                              Activity activity,
                              String url,
                              String title,
                              String description,
                              String textFieldHint,
                              String ok,
                              String cancel,
                              String authorization,
                              String feedbackReceivedTitle,
                              String feedbackReceivedBody) {

        // Star 0 marks feedback that no rating produced, and type is sent unchanged as the "type"
        // form field. The rate-us counter is neither read nor changed on this path.
        sendUsFeedback(type, activity, 0, url, title, description, textFieldHint, ok, cancel, authorization, feedbackReceivedTitle, feedbackReceivedBody);
    }

    /**
     * Displays a "Rate Us" Alert
     *
     * @param activity              Activity instance
     * @param urDownloadlink        Set your Download URL for Google PlayStore, if not added automatically sent feedback to own server
     * @param url                   OwnServer REST API URL
     * @param rateTitle             title for Rate us Appearence
     * @param title                 title for the feedback prompt
     * @param description           description for the feedback prompt
     * @param textFieldHint         edittext hint
     * @param ok                    ok button title
     * @param cancel                cancel button title
     * @param authorization         value of the Authorization header
     * @param period                0 => show always, n => show on every n-th call
     * @param feedbackReceivedTitle received feed back title
     * @param feedbackReceivedBody  received feed back text
     */

    public static void init(Activity activity,
                            String urDownloadlink,
                            String url,
                            String rateTitle,
                            String title,
                            String description,
                            String textFieldHint,
                            String ok,
                            String cancel,
                            String authorization,
                            int period,
                            String feedbackReceivedTitle,
                            String feedbackReceivedBody
    ) {

        //only Show always NOT recommended!
        if (period == 0) {

            // With period 0 the method returns before the counter update below, so the stored
            // counter stays unchanged in this mode.
            show(activity, urDownloadlink, url, rateTitle, title, description, textFieldHint, ok, cancel, authorization, feedbackReceivedTitle, feedbackReceivedBody);
            return;

        } else {

            // The counter is read before it is incremented, and its stored default is 0, so the
            // first call shows the dialog for any nonzero period. With period 3, stored values 0,
            // 3 and 6 show it, while 1, 2, 4 and 5 do not.
            if (ADSettings.getRateUsCounter(activity) % period == 0) {

                show(activity, urDownloadlink, url, rateTitle, title, description, textFieldHint, ok, cancel, authorization, feedbackReceivedTitle, feedbackReceivedBody);
            }
        }

        //increment on every call
        ADSettings.setRateUsCounter(activity, ADSettings.getRateUsCounter(activity) + 1);

    }

    /**
     * Builds the dialog, wires each star to close the dialog first and then route the rating, and
     * shows the dialog last. Only the parameters used inside the listeners need to be final.
     */
    private static void show(final Activity activity,
                             final String urDownloadlink,
                             final String url,
                             String rateTitle,
                             String title,
                             String description,
                             String textFieldHint,
                             String ok,
                             String cancel,
                             final String authorization,
                             final String feedbackReceivedTitle,
                             final String feedbackReceivedBody

    ) {

        // Density converts the dp sizes used below into pixels.
        final float scale = activity.getResources().getDisplayMetrics().density;
        final Dialog rateDialog = new Dialog(activity);
        // Without a window the method stops here, so no dialog is shown and no listeners are set.
        if (rateDialog.getWindow() == null) {

            return;
        }
        rateDialog.getWindow().setBackgroundDrawableResource(R.drawable.rectange_image_not_rounded);
        // Android requires window features to be requested before content is added, so this call
        // must stay ahead of addContentView.
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.setCancelable(true);

        LayoutInflater li = LayoutInflater.from(activity);

        // get rate_us_dialog.xml view
        View promptsView = li.inflate(R.layout.rate_us_dialog, null);
        // Adding 0.5 before the int cast rounds to the nearest pixel. At density 2.0, 300 dp gives
        // (int) 600.5 = 600 px wide and 110 dp gives (int) 220.5 = 220 px high.
        rateDialog.addContentView(promptsView, new RelativeLayout.LayoutParams((int) (300f * scale + 0.5f), (int) (110f * scale + 0.5f)));
        // Clearing this flag leaves the activity behind the dialog undimmed.
        rateDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        TextView txt = (TextView) promptsView.findViewById(R.id.txt_title);
        txt.setText(rateTitle);

        ImageView btnStar1 = (ImageView) promptsView.findViewById(R.id.btn_rate_star_1);
        btnStar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The rating dialog is closed before the feedback prompt or the browser opens, so
                // the two never overlap.
                if (rateDialog.isShowing()) {

                    rateDialog.cancel();
                    rateDialog.dismiss();
                }

                // Stars 1–3 go through the shorter overload with an empty type. Nothing is posted
                // unless the user enters non-empty text in the prompt.
                sendUsFeedback(activity, 1, url, title, description, textFieldHint, ok, cancel, authorization, feedbackReceivedTitle, feedbackReceivedBody);
            }
        });

        ImageView btnStar2 = (ImageView) promptsView.findViewById(R.id.btn_rate_star_2);
        btnStar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (rateDialog.isShowing()) {

                    rateDialog.cancel();
                    rateDialog.dismiss();
                }

                sendUsFeedback(activity, 2, url, title, description, textFieldHint, ok, cancel, authorization, feedbackReceivedTitle, feedbackReceivedBody);
            }
        });

        ImageView btnStar3 = (ImageView) promptsView.findViewById(R.id.btn_rate_star_3);
        btnStar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (rateDialog.isShowing()) {

                    rateDialog.cancel();
                    rateDialog.dismiss();
                }

                sendUsFeedback(activity, 3, url, title, description, textFieldHint, ok, cancel, authorization, feedbackReceivedTitle, feedbackReceivedBody);
            }
        });

        ImageView btnStar4 = (ImageView) promptsView.findViewById(R.id.btn_rate_star_4);
        btnStar4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (rateDialog.isShowing()) {

                    rateDialog.cancel();
                    rateDialog.dismiss();
                }

                // An empty download link posts star 4 at once, with an empty type and empty
                // feedback and no prompt. Any other link opens the link and posts nothing.
                if (urDownloadlink.equals("")) {

                    sendFeedback("", activity, "", 4, url, authorization, feedbackReceivedTitle, feedbackReceivedBody);
                } else {

                    gotoGooglePlay(activity, urDownloadlink);
                }
            }
        });

        ImageView btnStar5 = (ImageView) promptsView.findViewById(R.id.btn_rate_star_5);
        btnStar5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (rateDialog.isShowing()) {

                    rateDialog.cancel();
                    rateDialog.dismiss();
                }


                // This follows the same rule as star 4: an empty link posts star 5 directly, and
                // any other link opens it instead.
                if (urDownloadlink.equals("")) {

                    sendFeedback("", activity, "", 5, url, authorization, feedbackReceivedTitle, feedbackReceivedBody);
                } else {

                    gotoGooglePlay(activity, urDownloadlink);
                }
            }
        });

        // This check avoids calling show on a dialog that is already visible.
        if (!rateDialog.isShowing()) {
            rateDialog.show();
        }
    }


    /**
     * The text callback is registered before the prompt is shown. If the activity is finishing,
     * the method returns without showing anything, and the registered callback is never reached.
     */
    private static void sendUsFeedback(final String type, final Activity activity, final int star, final String url, String title, String description, String textFieldHint, String ok, String cancel, final String authorization, final String feedbackReceivedTitle, final String feedbackReceivedBody) {

        final ADAlert alert = new ADAlert(activity);
        // sets the listener when text is entered
        alert.setOnTextEntered(feedback -> {

            // Empty text ends the callback here, so no request is made and no confirmation
            // appears.
            if (feedback.equals("")) {

                return;
            }

            sendFeedback(type, activity, feedback, star, url, authorization, feedbackReceivedTitle, feedbackReceivedBody);
        });

        // show the prompt if the activity is not finished
        if (activity.isFinishing()) {

            return;
        }

        // The arguments go in ADAlert's order, with the hint before the description, which differs
        // from this method's own parameter order.
        alert.showWithEditText(title, textFieldHint, description, ok, cancel);


    }

    /**
     * Used by the star buttons; it passes an empty type to the full overload.
     */
    private static void sendUsFeedback(final Activity activity, final int star, final String url, String title, String description, String textFieldHint, String ok, String cancel, final String authorization, final String feedbackReceivedTitle, final String feedbackReceivedBody) {

        sendUsFeedback("", activity, star, url, title, description, textFieldHint, ok, cancel, authorization, feedbackReceivedTitle, feedbackReceivedBody);
    }

    private static void gotoGooglePlay(Activity activity, String url) {


        // Passes the link unchanged to ADWeb.openURL; nothing is sent to the server on this path.
        ADWeb.openURL(activity, url);
    }

    /**
     * Posts type, feedback and star as form fields, with star written as a decimal string such as
     * "4". An empty url returns before any request is made, so no confirmation appears either.
     */
    private static void sendFeedback(final String type, final Activity activity, final String feedback, final int star, final String url, final String authorization, final String feedbackReceivedTitle, final String feedbackReceivedBody) {

        if (url.equals("")) {


            return;
        }

        // A new client is built for every send; no client is shared between calls.
        OkHttpClient client = new OkHttpClient();

        //form body
        FormBody formBody = new FormBody.Builder()
                .add("type", type)
                .add("feedback", feedback)
                .add("star", Integer.toString(star))
                .build();


        //request
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", authorization)
                .post(formBody)
                .build();


        //call request
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

                // A failure is only logged: no alert is shown, and the feedback is not retried.
                if (e != null) {

                    e.printStackTrace();
                }

            }

            @Override
            public void onResponse(Call call, Response response) {

                // The response is closed before the UI work to release its connection; the body is
                // never read.
                if (response.isSuccessful()) {

                    response.close();
                    // onResponse runs on an OkHttp background thread, so the alert is posted to
                    // the UI thread. The finishing check runs there, when the posted code runs.
                    activity.runOnUiThread(() -> {

                        ADAlert alert = new ADAlert(activity);

                        if (activity.isFinishing()) {

                            return;
                        }

                        alert.show(feedbackReceivedTitle, feedbackReceivedBody);
                    });


                } else {

                    // A non-success response is closed and otherwise ignored, so the user sees
                    // nothing.
                    response.close();


                }
            }
        });

    }
}
