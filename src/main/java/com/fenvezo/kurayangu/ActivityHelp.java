/*
 * Walks the user through help pages with a single next button. showingView tracks the page: -1 is
 * the welcome page, 0 the candidate help page and 1 the comments help page. Each tap advances one
 * step, and a tap on page 1 finishes. Launched with is_first_load true, taps go -1, 0, 1, then
 * finish (three taps); otherwise the layout's own content shows at 0, and taps go to 1, then
 * finish (two taps).
 */
package com.fenvezo.kurayangu;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvezo.kurayangu.custom.FeedbackView;

public class ActivityHelp extends AppCompatActivity {
    public Typeface Roboto_Regular;

    private TextView mHelpText;
    private TextView mNextButton;
    private FeedbackView mNextButtonFeedBack;

    public boolean isFirstLaunch;
    private ImageView mHelpIndicator;

    /**
     * Page state: -1 welcome, 0 candidate help, 1 comments help; any other value finishes on the
     * next tap.
     */
    private int showingView=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_help);

        Roboto_Regular = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");

        // Without the extra this is false, so the screen starts at state 0 with the layout's own
        // text and image.
        isFirstLaunch = getIntent().getBooleanExtra("is_first_load",false);

        mHelpText = (TextView)findViewById(R.id.help_text);
        mNextButton = (TextView)findViewById(R.id.next_button);
        mNextButtonFeedBack = (FeedbackView)findViewById(R.id.next_button_feedback);
        mHelpIndicator = (ImageView)findViewById(R.id.help_indicator);

        if(isFirstLaunch){
            mHelpIndicator.setImageResource(R.mipmap.ic_launcher);
            // The launcher icon is shown without padding; the later pages set 8 px padding on all
            // sides.
            mHelpIndicator.setPadding(0,0,0,0);
            mHelpText.setText(getResources().getString(R.string.wellcomText));
            showingView=-1;

        }

        mNextButtonFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(showingView==-1){
                    mHelpIndicator.setImageResource(R.drawable.kurayangu_vote);
                    mHelpIndicator.setPadding(8,8,8,8);
                    mHelpText.setText(getResources().getString(R.string.help_mgombea));
                    showingView=0;
                }else if(showingView==0){
                    mHelpIndicator.setImageResource(R.drawable.ic_communication_comment);
                    mHelpIndicator.setPadding(8,8,8,8);
                    mHelpText.setText(getResources().getString(R.string.help_maoni));
                    showingView=1;
                }else{
                    finish();
                }
            }
        });


        // Only the help text gets the loaded typeface.
        mHelpText.setTypeface(Roboto_Regular);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_help, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
