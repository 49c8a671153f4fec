/*
 * Butter Knife binding for LoginActivity. The constructor looks up eight views in the given root
 * and assigns them to the activity's fields, and unbind sets those same fields back to null. One
 * instance serves one bind and one unbind, and the target field doubles as the still-bound flag.
 */
package com.normetra.worldtviptvbox.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.normetra.worldtviptvbox.R;

/**
 * Binds LoginActivity's fields from the login_new layout. Every listed id is required.
 */
public class LoginActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; null afterwards marks the binding as cleared.
     */
    private LoginActivity target;

    @UiThread
    public LoginActivity_ViewBinding(LoginActivity target, View source) {
        this.target = target;
        // findRequiredViewAsType throws if the id is absent or the view has another type, and the
        // quoted field name goes into that error message.
        target.activityLogin = Utils.findRequiredViewAsType(source, R.id.activityLogin, "field 'activityLogin'", LinearLayout.class);
        target.rl_name = Utils.findRequiredViewAsType(source, R.id.rl_name, "field 'rl_name'", RelativeLayout.class);
        target.rl_email = Utils.findRequiredViewAsType(source, R.id.rl_email, "field 'rl_email'", RelativeLayout.class);
        target.rl_password = Utils.findRequiredViewAsType(source, R.id.rl_password, "field 'rl_password'", RelativeLayout.class);
        target.rl_bt_submit = Utils.findRequiredViewAsType(source, R.id.rl_bt_submit, "field 'rl_bt_submit'", RelativeLayout.class);
        target.rl_remember_me = Utils.findRequiredViewAsType(source, R.id.rl_remember_me, "field 'rl_remember_me'", RelativeLayout.class);
        target.rl_view_log = Utils.findRequiredViewAsType(source, R.id.rl_view_log, "field 'rl_view_log'", RelativeLayout.class);
        target.yourLogioTV = Utils.findRequiredViewAsType(source, R.id.yourLogioTV, "field 'yourLogioTV'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LoginActivity target = this.target;
        // A second unbind throws instead of clearing the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields are cleared, so the binding no longer holds
        // the activity.
        this.target = null;

        // Each field bound in the constructor is cleared here, so a newly added binding needs a
        // matching line in both places.
        target.activityLogin = null;
        target.rl_name = null;
        target.rl_email = null;
        target.rl_password = null;
        target.rl_bt_submit = null;
        target.rl_remember_me = null;
        target.rl_view_log = null;
        target.yourLogioTV = null;
    }
}
