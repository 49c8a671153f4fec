/*
 * Binds each MyViewHolder field to its view in an inflated list item, and clears those fields
 * again on unbind. The constructor finds every id in the source view through ButterKnife's Utils,
 * which requires each view to exist and have the given type. The instance keeps the target only
 * until unbind is called. MyViewHolder's constructor creates this binding through
 * ButterKnife.bind.
 */
package com.normetra.worldtviptvbox.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.normetra.worldtviptvbox.R;

public class MultiUserAdapter$MyViewHolder_ViewBinding implements Unbinder {
    private MultiUserAdapter.MyViewHolder target;

    @UiThread
    public MultiUserAdapter$MyViewHolder_ViewBinding(MultiUserAdapter.MyViewHolder target, View source) {
        this.target = target;
        // The string argument names the field in the error raised when the view is absent or of
        // another type.
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_movie_category_name, "field 'tvName'", TextView.class);
        target.ivUserimg = Utils.findRequiredViewAsType(source, R.id.iv_user_img, "field 'ivUserimg'", ImageView.class);
        target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tvUserName'", TextView.class);

        target.pbPagingLoader = Utils.findRequiredViewAsType(source, R.id.pb_paging_loader, "field 'pbPagingLoader'", ProgressBar.class);

        target.rlOuter = Utils.findRequiredViewAsType(source, R.id.rl_outer, "field 'rlOuter'", RelativeLayout.class);
        target.rlListOfCategories = Utils.findRequiredViewAsType(source, R.id.rl_list_of_categories, "field 'rlListOfCategories'", RelativeLayout.class);
        // The view with id testing becomes rlMenuAnchor, which showPopupMenu uses as the anchor of
        // its PopupMenu.
        target.rlMenuAnchor = Utils.findRequiredViewAsType(source, R.id.testing, "field 'rlMenuAnchor'", RelativeLayout.class);



        target.rlDelete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'rlDelete'", RelativeLayout.class);
        target.tvSubCatCount = Utils.findRequiredViewAsType(source, R.id.tv_sub_cat_count, "field 'tvSubCatCount'", TextView.class);

    }

    @Override
    @CallSuper
    public void unbind() {
        MultiUserAdapter.MyViewHolder target = this.target;
        // The target is nulled first, so a second unbind finds null and throws instead of clearing
        // the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears exactly the fields set in the constructor, so the holder no longer references the
        // item's views.
        target.tvName = null;
        target.ivUserimg = null;
        target.tvUserName = null;

        target.pbPagingLoader = null;

        target.rlOuter = null;
        target.rlListOfCategories=null;
        target.rlMenuAnchor=null;

        target.rlDelete = null;
        target.tvSubCatCount = null;


    }
}
