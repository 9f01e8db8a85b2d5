package com.fenvezo.kurayangu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvezo.kurayangu.custom.CircleTransform;
import com.fenvezo.kurayangu.utilities.Utility;

/*
    This activity shows the details of a presidential candidate
 */
public class ActivityProfile extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_profile);

        Intent intent = getIntent();
        // The avatar key comes under extra_username.
        Glide.with(getApplicationContext())
                .load(Utility.LOAD_IMAGE + intent.getStringExtra(Utility.EXTRA_USER_NAME))
                .transform(new CircleTransform(getApplicationContext()))
                .into((ImageView) findViewById(R.id.user_avator));

        ((TextView) findViewById(R.id.jina_la_mgombea)).setText(intent.getStringExtra(Utility.EXTRA_NAME));
        ((TextView) findViewById(R.id.chama_cha_mgombea)).setText(intent.getStringExtra(Utility.EXTRA_CHAMA));
        ((TextView) findViewById(R.id.profile_text)).setText(intent.getStringExtra(Utility.EXTRA_PROFILE));

        // The count is shown only to someone who has voted, as on the cards.
        TextView voteCount = (TextView) findViewById(R.id.progress_count_text);
        if (intent.getBooleanExtra(Utility.EXTRA_IS_VOTED, false)) {
            voteCount.setText("Kura " + intent.getLongExtra(Utility.EXTRA_TOTAL_VOTE_COUNT, 0));
        } else {
            voteCount.setVisibility(View.GONE);
        }
    }
}
