package com.vallera.podifi.android.client.whitelabel.lib.ui.activity;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.podifi.android.client.whitelabel.lib.utils.StringUtils;
import com.vallera.podifi.android.client.whitelabel.lib.utils.UiHelper;
import com.vallera.podifi.android.sdk.model.Consumer;

/**
 * Shows the signed-in consumer's membership number full screen, with the pulsing security
 * square that proves it is live. Closes at once when no consumer or number is known.
 */
public class MembershipCardActivity extends AppCompatActivity {

    private ValueAnimator pulse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Consumer consumer = ((WhiteLabelApplication) getApplication()).getConsumer();
        String number = consumer == null ? null : consumer.getMembershipNumber();
        if (StringUtils.isEmpty(number)) {
            finish();
            return;
        }
        setContentView(R.layout.card_membershipnumber);
        View root = findViewById(android.R.id.content);
        pulse = UiHelper.bindMembershipNumber(root, number);
    }

    @Override
    protected void onDestroy() {
        if (pulse != null) {
            pulse.cancel();
        }
        super.onDestroy();
    }
}
