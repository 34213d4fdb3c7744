/*
 * Pop-up screen that ends with a result code chosen by the tapped view's id. The register view
 * gives 123, the view with id button gives 124, and anything else, or the action bar's left
 * button, cancels. LeadLoginActivity maps 123 and 124 back to register and login clicks.
 */
package com.sina.weibocamera.ui.activity.lead;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.activity.BaseActivity;

public class LeadLoginPopActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.pop_to_blur_layout)
    LinearLayout mToBlurLayout;

    private View rootView;



    @Override
    protected boolean isSupportGestureBack(MotionEvent ev) {
        return false;
    }

    public void onActionBarLeftButtonClick(View view) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.lead_login_register:
                setResult(123);
                finish();
                break;
            case R.id.button:
                setResult(124);
                finish();
                break;
            default:
                setResult(Activity.RESULT_CANCELED);
                finish();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the inflated root so it can receive clicks after binding. Unless the root carries
        // one of the two handled ids, a tap on it cancels.
        rootView = LayoutInflater.from(this).inflate(R.layout.lead_login_pop_act, null);
        setContentView(rootView);
        ButterKnife.bind(this);
        rootView.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
