/*
 * Shows the about screen. onCreate inflates the layout, loads three typefaces from the app's
 * assets and applies them to the text views, then fills the version line from the installed
 * package's versionName. Tapping the finish feedback view closes the screen.
 */
package com.fenvezo.kurayangu;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.fenvezo.kurayangu.custom.FeedbackView;

/*
    This activity shows an information about kurayangu app
 */
public class ActivityAbout extends AppCompatActivity {
    /**
     * Filled by setupTypeface; the setTypeface calls in onCreate read these fields.
     */
    public Typeface Roboto_Bold;
    public Typeface Roboto_Regular;
    public Typeface Roboto_Light;

    private TextView mDisclaimerText;
    private TextView mCompanyText;
    private TextView mAppText;
    private TextView mVersionText;
    private TextView mCopyrightText;

    private TextView mFinishButton;
    private FeedbackView mFinishButtonFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_about);

        // Must run before the setTypeface calls below, because they read the fields this fills.
        setupTypeface();

        mDisclaimerText = (TextView)findViewById(R.id.disclaimer_text);
        mCompanyText = (TextView)findViewById(R.id.company_text);
        mAppText = (TextView)findViewById(R.id.app_text);
        mVersionText = (TextView)findViewById(R.id.version_text);
        mCopyrightText = (TextView)findViewById(R.id.copyright_text);

        mFinishButton = (TextView)findViewById(R.id.finish_button);
        mFinishButtonFeedback = (FeedbackView)findViewById(R.id.finish_button_feedback);

        mDisclaimerText.setTypeface(Roboto_Regular);
        mCompanyText.setTypeface(Roboto_Regular);
        mAppText.setTypeface(Roboto_Regular);
        // The version line is the only text set bold; the other lines use the regular face.
        mVersionText.setTypeface(Roboto_Bold);
        mCopyrightText.setTypeface(Roboto_Regular);

        // The click listener sits on the FeedbackView overlay, not on the finish TextView itself.
        mFinishButtonFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        PackageInfo pInfo = null;
        try {
            // Flag 0 asks for no optional package details; versionName is filled without any
            // flags.
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String appVersion = pInfo.versionName;

        // For example, a versionName of "1.2" is shown as "Version 1.2".
        mVersionText.setText("Version "+appVersion);
    }

    /**
     * createFromAsset reads the font files from the root of the assets folder, so these file names
     * must match the bundled files exactly.
     */
    private void setupTypeface() {
        Roboto_Bold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
        Roboto_Regular = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        Roboto_Light = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_about, menu);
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
