/*
 * Once the application has loaded the sites, builds and shows a cancelable single-select list
 * dialog for RegisterFragment. The list holds the editor defaults followed by one entry per site,
 * with an optional "none" entry placed first. Before showing, it registers a SiteOptionCallback
 * under "site" in the fragment's dialogCallbacks. All dialog settings travel as string-keyed
 * Bundle entries.
 */
package app.screens;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.podifi.android.sdk.model.Site;

import selection.DialogType;
import app.ui.dialog.ListItems;
import app.ui.dialog.SelectOption;

import lists.DefaultLists;

import java.util.ArrayList;
import java.util.List;

public final class SiteDialogCallback implements WhiteLabelApplication.SitesCallback {

    public final RegisterFragment fragment;
    public final WhiteLabelApplication app;
    public final boolean allowNone;
    public final WhiteLabelMainActivity activity;

    public SiteDialogCallback(RegisterFragment fragment, WhiteLabelApplication app, boolean allowNone, WhiteLabelMainActivity activity) {
        this.fragment = fragment;
        this.app = app;
        this.allowNone = allowNone;
        this.activity = activity;
    }

    @Override
    public void onSitesLoaded(@NonNull final List<Site> sites) {
        final RegisterFragment fragment = this.fragment;
        final WhiteLabelApplication app = this.app;
        final boolean allowNone = this.allowNone;
        final WhiteLabelMainActivity activity = this.activity;

        fragment.hideProgress();

        final Bundle bundle = new Bundle();
        final List<SelectOption> items = new ArrayList<>();
        // Left empty, so the dialog opens with nothing preselected.
        final List<SelectOption> selectedItems = new ArrayList<>();
        items.addAll(DefaultLists.editorItems);
        bundle.putInt("items_before_editor", 12);
        bundle.putString("dialog_type", DialogType.SELECT.name());

        // The site entries follow the editor defaults, keeping the editor items first.
        items.addAll(ListItems.fromSites(app, sites));

        bundle.putString("dialog_title", fragment.getLocalizedString(R.string.EE_REGISTER_SELECT_ITEM));
        final String labelPrimary;
        labelPrimary = fragment.getLocalizedString(R.string.EE_DIALOG_CLOSE);

        bundle.putString("dialog_action_primary", labelPrimary);
        bundle.putString("dialog_label", "site");
        // The "none" option goes at index 0, ahead of the editor and venue items, and only when
        // allowNone is true.
        if (allowNone) {
            // fromString may return null, and then no "none" entry is added even when allowNone is
            // true.
            final SelectOption none = ListItems.fromString(fragment.getLocalizedString(R.string.EE_REGISTER_NONE));
            if (none != null) {
                // Inserting at index 0 moves every editor and site entry one place down.
                items.add(0, none);
            }
        }
        // Registered before the dialog is shown, under the same "site" string that is passed as
        // dialog_label.
        fragment.dialogCallbacks.put("site", new SiteOptionCallback(fragment));


        final ListDialogFragment dialog = new ListDialogFragment();
        dialog.setCancelable(true);
        // The register screen is the dialog's target fragment, with request code 0.
        dialog.setTargetFragment(fragment, 0);
        // The lists are copied into ArrayLists because putParcelableArrayList accepts only that
        // type.
        bundle.putParcelableArrayList("list_contents", new ArrayList<>(items));
        bundle.putParcelableArrayList("list_contents_selected", new ArrayList<>(selectedItems));
        // The dialog gets its own copy of the bundle.
        dialog.setArguments(new Bundle(bundle));
        // Shown with the activity's support fragment manager, tagged with the dialog class's
        // simple name.
        dialog.show(activity.getSupportFragmentManager(), ListDialogFragment.class.getSimpleName());
    }
}
