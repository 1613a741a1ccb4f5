/*
 * Binds MainActivity's fields and click handlers to views found under a root view, and clears them
 * again on unbind. The base binding's constructor runs first. Then each required view is looked up
 * by id and cast to the field's type, and ButterKnife's Utils throws if a view is missing or has
 * the wrong type, naming the field or method in the message. Four clickable views get
 * DebouncingOnClickListeners that forward to MainActivity methods. Those views are kept so that
 * unbind can detach the listeners.
 */
package ru.ag.a24htv;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.joooonho.SelectableRoundedImageView;

public class MainActivity_ViewBinding extends Basic24htvActivity_ViewBinding {
  /**
   * Non-null while bound; unbind sets it to null and uses that to detect a second call.
   */
  private MainActivity target;

  /**
   * Kept only so that unbind can remove the click listeners set in the constructor.
   */
  private View toProfileImgView;
  private View closeSpinnerView;
  private View cancelDialogView;
  private View modalCloseView;

  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as root, so every id is searched across the whole activity
    // window.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mDrawerList = Utils.findRequiredViewAsType(source, R.id.left_drawer, "field 'mDrawerList'", CustomStickyHeaderListView.class);
    target.mDrawerPane = Utils.findRequiredViewAsType(source, R.id.drawer_pane, "field 'mDrawerPane'", RelativeLayout.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTextView'", TextView.class);
    target.mSearchWidget = Utils.findRequiredViewAsType(source, R.id.search, "field 'mSearchWidget'", ImageView.class);
    target.user_phone_container = Utils.findRequiredViewAsType(source, R.id.user_phone_container, "field 'user_phone_container'", RelativeLayout.class);
    target.parentPinLayout = Utils.findRequiredViewAsType(source, R.id.parentPinLayout, "field 'parentPinLayout'", LinearLayout.class);
    target.code = Utils.findRequiredViewAsType(source, R.id.code, "field 'code'", EditText.class);
    target.current_profile_name = Utils.findRequiredViewAsType(source, R.id.current_profile_name, "field 'current_profile_name'", TextView.class);
    target.current_profile_img = Utils.findRequiredViewAsType(source, R.id.current_profile, "field 'current_profile_img'", SelectableRoundedImageView.class);
    target.profileBackground = Utils.findRequiredViewAsType(source, R.id.profileBackground, "field 'profileBackground'", ImageView.class);
    target.profileBlur = Utils.findRequiredViewAsType(source, R.id.profileBlur, "field 'profileBlur'", BlurringView.class);
    // toProfileImg is both a bound field and a click target, so the view is found once, cast for
    // the field and also given a listener.
    view = Utils.findRequiredView(source, R.id.toProfileImg, "field 'toProfileImg' and method 'toProfileImg'");
    target.toProfileImg = Utils.castView(view, R.id.toProfileImg, "field 'toProfileImg'", ImageView.class);
    toProfileImgView = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a quick double tap calls toProfileImg once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toProfileImg();
      }
    });
    target.modalBlur = Utils.findRequiredViewAsType(source, R.id.modalBlur, "field 'modalBlur'", BlurringView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progressBar3, "field 'progress'", ProgressBar.class);
    // closeSpinner, cancelDialog and modalClose are bound only for clicks; no field receives these
    // views.
    view = Utils.findRequiredView(source, R.id.closeSpinner, "method 'closeSpinner'");
    closeSpinnerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeSpinner();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancelDialog, "method 'hideParental'");
    cancelDialogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hideParental();
      }
    });
    view = Utils.findRequiredView(source, R.id.modalClose, "method 'modalClose'");
    modalCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.modalClose();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDrawerLayout = null;
    target.mDrawerList = null;
    target.mDrawerPane = null;
    target.mTitleTextView = null;
    target.mSearchWidget = null;
    target.user_phone_container = null;
    target.parentPinLayout = null;
    target.code = null;
    target.current_profile_name = null;
    target.current_profile_img = null;
    target.profileBackground = null;
    target.profileBlur = null;
    target.toProfileImg = null;
    target.modalBlur = null;
    target.progress = null;

    // Removing the listeners drops the anonymous classes' references to target, so the activity
    // can be garbage collected.
    toProfileImgView.setOnClickListener(null);
    toProfileImgView = null;
    closeSpinnerView.setOnClickListener(null);
    closeSpinnerView = null;
    cancelDialogView.setOnClickListener(null);
    cancelDialogView = null;
    modalCloseView.setOnClickListener(null);
    modalCloseView = null;

    // The base class clears its own fields last, after this class's fields and listeners.
    super.unbind();
  }
}
