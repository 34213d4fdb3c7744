/*
 * Text editor that reads existing text and a topic name from the launching intent and, whenever
 * the activity finishes, returns the edited text, its valid length and the topic as a RESULT_OK
 * result. A counter shows mEdit.getValidLength() rounded, and it is refreshed after each edit and
 * after an @-mention is appended. Two buttons open other pages for a result, with request code 4
 * for mentions and 6 for topics. While one of those pages is open, the goto flags stop the layout
 * listener from finishing when the keyboard closes; onActivityResult reopens the keyboard and
 * clears the flags. ControlVideoEvent(true) is posted before leaving, and ControlVideoEvent(false)
 * on return.
 */
package com.sina.weibocamera.camerakit.ui.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.event.ControlVideoEvent;
import com.sina.weibocamera.camerakit.ui.view.LimitEditText;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.common.util.KeyboardUtils;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.common.manager.DataCollectionManager;

public class WeiboTextInputActivity extends BaseActivity implements View.OnClickListener {

  /**
   * Extra key used both to read the starting text and to return the edited text; KEY_ALLOWED_NUM
   * is only written on return.
   */
  public final static String KEY_WORDS = "KEY_WORDS";
  public final static String KEY_ALLOWED_NUM = "KEY_ALLOWED_NUM";

  @BindView(R.id.edit_text) LimitEditText mEdit;
  @BindView(R.id.message_text_num) TextView mTextNum;
  @BindView(R.id.add_topic) TextView mAddTopic;
  @BindView(R.id.at_friends) TextView mAtFriends;
  @BindView(R.id.message_top) View mTopArea;
  @BindView(R.id.input_layout) View mRootView;

  private String mExistedText;  // 已有文字
  private String mAddTopicName;  // Add Topic Name
  /**
   * Set from the moment a mention or topic page is launched until 100 ms after its result arrives;
   * while it is set, a grown root view does not finish the activity.
   */
  private boolean mGotoAtFriends;
  private boolean mGotoAddTopic;

  /**
   * ButterKnife.bind must run before initData and initView, because both dereference the bound
   * views.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_weibo_text_input);
    ButterKnife.bind(this);
    initData();
    initView();
  }

  @Override protected boolean isSupportSwipeBack() {
    return false;
  }

  /**
   * Every exit goes through here, so the result always carries the text (an empty string when the
   * editable is null), the valid length and the topic name, which may be null.
   */
  @Override
  public void finish() {
    Intent intent = new Intent();
    if (mEdit.getText() != null) {
      intent.putExtra(KEY_WORDS, mEdit.getText().toString());
    }
    else {
      intent.putExtra(KEY_WORDS, "");
    }
    intent.putExtra(KEY_ALLOWED_NUM, mEdit.getValidLength());
    intent.putExtra("key_topic_name", mAddTopicName);
    setResult(RESULT_OK, intent);
    super.finish();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if(keyCode==KeyEvent.KEYCODE_BACK){
      finish();
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override public void onResume() {
    super.onResume();
    mEdit.requestFocus();
  }

  private void initData() {
    Intent intent = getIntent();
    mExistedText = intent.getStringExtra(KEY_WORDS);
    mAddTopicName = intent.getStringExtra("key_topic_name");
    if (!TextUtils.isEmpty(mExistedText)) {
      mEdit.setText(mExistedText);
      mEdit.setSelection(mExistedText.length());
    }
    // Adding 0.5 before floor rounds half up: a valid length of 3.5 shows "4", and 3.4 shows "3".
    mTextNum.setText(String.valueOf((int)Math.floor(0.5 + mEdit.getValidLength())));
  }

  private void initView() {
    mAddTopic.setOnClickListener(this);
    mAtFriends.setOnClickListener(this);

    mEdit.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

      }

      @Override public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

      }

      @Override public void afterTextChanged(Editable editable) {
        mTextNum.setText(String.valueOf((int)Math.floor(0.5 + mEdit.getValidLength())));
      }
    });

    mTopArea.setOnClickListener(view -> KeyboardUtils.hideKeyboard(WeiboTextInputActivity.this));

    // Closing the keyboard enlarges the root view; leave unless another page was opened
    mRootView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
      // Zero values come from a view that has not been laid out yet, so the first pass is ignored;
      // only a real increase, such as bottom going from 900 to 1600, counts.
      if (oldBottom != 0 && bottom != 0 && bottom > oldBottom) {
        if(!mGotoAtFriends && !mGotoAddTopic){
          finish();
        }
      }
    });

    updateAddTopicButton();

    // Applies the existing text and end-of-text caret again once the decor view has run its queued
    // work, repeating what initData did.
    getWindow().getDecorView().post(()->{
      if (!TextUtils.isEmpty(mExistedText)) {
        mEdit.setText(mExistedText);
        mEdit.setSelection(mExistedText.length());
      }
    });
  }

  @Override public void onClick(View view) {
    int id = view.getId();
    if (id == R.id.at_friends) {
      // The flag is set before navigating so that the keyboard hide below does not trigger the
      // layout listener's finish.
      mGotoAtFriends = true;
      EventBusUtils.postEvent(new ControlVideoEvent(true));
      ARouter.getInstance()
          .build("/main/at_friends")
          .navigation(this, 4);
      KeyboardUtils.hideKeyboard(this);

      DataCollectionManager.onEvent("30000013", "2017");
    } else if (id == R.id.add_topic) {
      // With no topic chosen, the button opens the topic picker; with a topic chosen, it acts as
      // the delete control drawn by updateAddTopicButton and clears the topic.
      if (TextUtils.isEmpty(mAddTopicName)) {
        mGotoAddTopic = true;
        EventBusUtils.postEvent(new ControlVideoEvent(true));
        ARouter.getInstance()
            .build("/main/add_topic")
            .navigation(WeiboTextInputActivity.this, 6);
        KeyboardUtils.hideKeyboard(WeiboTextInputActivity.this);
      } else {
        mAddTopicName = null;
        updateAddTopicButton();
      }
    }
  }

  private void updateAddTopicButton() {
    if (TextUtils.isEmpty(mAddTopicName)) {
      mAddTopic.setText(R.string.add_topic);
      mAddTopic.setCompoundDrawablesWithIntrinsicBounds(R.drawable.posted_icon_topic, 0, 0, 0);
    } else {
      mAddTopic.setText(mAddTopicName);
      // The right-hand delete drawable appears only when a topic is set, marking a click as
      // removal.
      mAddTopic.setCompoundDrawablesWithIntrinsicBounds(R.drawable.posted_icon_topic, 0, R.drawable.posted_button_topic_delete, 0);
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    mEdit.requestFocus();
    // The flags are reset in the same delayed runnable that shows the keyboard, so they stay set
    // while the keyboard reopens and the root view resizes.
    mEdit.postDelayed(() -> {
      KeyboardUtils.showKeyboard(mEdit);
      mGotoAtFriends = false;
      mGotoAddTopic = false;
    }, 100);
    EventBusUtils.postEvent(new ControlVideoEvent(false));

    // Cancelled results still restore focus, keyboard and flags above, but they change no text or
    // topic.
    if (resultCode != RESULT_CANCELED) {

      switch (requestCode) {
        case 4:
          if (data != null) {
            String result = data.getStringExtra("key_result_name");
            // A bare name such as "abc" becomes "@abc ", and the trailing space separates it from
            // later text; a name that already starts with @ is appended unchanged.
            if (!result.startsWith("@")) {
              result = "@" + result + " ";
            }

            // The mention is appended only when LimitEditText.countLength(result) does not exceed
            // mEdit.getValidLength(); otherwise a toast reports the limit and the text stays
            // unchanged.
            if (LimitEditText.countLength(result) <= mEdit.getValidLength()) {
              mEdit.append(result);
              mTextNum.setText(String.valueOf((int)Math.floor(0.5 + mEdit.getValidLength())));
            } else {
              ToastUtils.showToast(String.format(getString(R.string.text_input_most), "140"));
            }
          }
          break;
        case 6:
          if (data != null) {
            // A topic result replaces any previous topic name and refreshes the button's label and
            // icons.
            mAddTopicName = data.getStringExtra("key_result_name");
            updateAddTopicButton();
          }
          break;
        default:
          break;
      }
    }
  }

  @Override public String getPageId() {
    return "30000013";
  }
}
