/*
 * Acts as a launch screen that decides how the app reaches WebActivity, based on a stored
 * first-start flag. On first start it shows a privacy consent dialog that cannot be dismissed and
 * has a tappable policy link. Agreeing saves the flag as false and opens WebActivity, while
 * refusing just closes the screen. On later starts it opens WebActivity after a 2000 ms delay
 * posted on the shared handler. onStop and onRestart cancel and re-post that delayed runnable.
 */
package com.velrator.bscjhnjl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class MainActivity extends Activity{


    private final String PrivacyUrl = "https://docs.example/s/privacy";

    /**
     * Created on the thread that builds the activity, so it uses that thread's looper and the
     * delayed jump runs on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Stays null on the consent-dialog path and is only assigned in the returning-user branch,
     * which is what the null check in onRestart relies on.
     */
    private Runnable openMain;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkFirstStart();
    }

    // Leaving during the wait holds WebActivity back until the user returns.
    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(openMain);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-posts a full 2000 ms rather than the time that was left, so leaving after 1.5 s and
        // returning means another 2 s wait.
        if (openMain != null) handler.postDelayed(openMain, 2000);
    }





    public void checkFirstStart() {

        // A missing key reads as true, so a fresh install or cleared data always takes the dialog
        // branch.
        SharedPreferences sharedPreferences = getSharedPreferences("NB_First_START", Context.MODE_PRIVATE);

        //正常是true
        boolean isFirstStart = sharedPreferences.getBoolean("FIRST_START", true);


        if (isFirstStart) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            //自定义标题
            TextView titleText = new TextView(this);


            titleText.setText(Html.fromHtml("<font color='#008b8b'>隐私协议</font>"));
            titleText.setPadding(0, 30, 0, 15);
            titleText.setGravity(Gravity.CENTER);
            titleText.setTextSize(18);

            titleText.setTextColor(Color.BLACK);


            //自定义内容
            SpannableStringBuilder ssb = new SpannableStringBuilder();


            String contentStr1 = "请务必仔细阅读";
            ssb.append(contentStr1);

            String clickStr1 = "《隐私政策》";

            SpannableString clickSp1 = new SpannableString(clickStr1);

            // The link spans all of 《隐私政策》 and opens PrivacyUrl in whatever app handles ACTION_VIEW.
            clickSp1.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {

                    //跳转到指定URL
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PrivacyUrl));
                    startActivity(intent);
                }
            }, 0, clickSp1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            clickSp1.setSpan(new ForegroundColorSpan(Color.parseColor("#008b8b")), 0, clickSp1.length()
                    , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ssb.append(clickSp1);



            String contentStr2 = "如果您同意该协议，请点击“同意”按钮，开始接受我们的服务";
            ssb.append(contentStr2);

            TextView messageTextView = new TextView(this);

            //使文本中的链接可以点击
            messageTextView.setMovementMethod(LinkMovementMethod.getInstance());


            messageTextView.setText(ssb);


            messageTextView.setPadding(40, 0, 40, 0);

            messageTextView.setTextSize(16);
            messageTextView.setLineSpacing(8f, 1f);
            messageTextView.setTextColor(Color.parseColor("#5C5C5C"));

            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setCornerRadius(30);
            gd.setColor(Color.WHITE);


            // Being non-cancelable blocks Back and outside taps, so the dialog can only close
            // through one of its two buttons.
            builder.setCustomTitle(titleText)
                    .setView(messageTextView)

                    .setCancelable(false)
                    .setPositiveButton("同意", ((dialog, which) -> {

                        //修改第一次启动配置
                        sharedPreferences.edit().putBoolean("FIRST_START", false).apply();

                        //跳转至主界面，关闭此界面

                        startActivity(new Intent(this, WebActivity.class));
                        // The flag is saved only on agreement, so after a refusal the next launch
                        // shows the dialog again. Finishing keeps Back in WebActivity from
                        // returning to this screen.
                        finish();

                    }))
                    .setNeutralButton("拒绝", (dialog, which) -> {

                        finish();//关闭此界面
                    });

            AlertDialog dialog = builder.create();
            // The window exists after create() and is styled here, before the dialog is shown.
            dialog.getWindow().setBackgroundDrawable(gd);
            dialog.show();
        } else {

            //修改第一次启动配置
            sharedPreferences.edit().putBoolean("FIRST_START", false).apply();

            //延迟2s跳转
            handler.postDelayed(openMain = () -> {
                //跳转至主界面，关闭此界面
                startActivity(new Intent(this, WebActivity.class));
                // Finishing after the delayed start keeps this screen off the back stack.
                finish();

            }, 2000);


        }


    }
}
