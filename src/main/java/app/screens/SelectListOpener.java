/*
 * Opens a list dialog for one select-list field of a RegisterFragment when its view is clicked.
 * onClick turns the field's values into options. When the list allows multiple choice, it also
 * works out which options are already chosen from the text shown in valueView. It then packs the
 * options, texts and flags into a Bundle for a ListDialogFragment targeted at the owner. Before
 * showing the dialog, it stores a SelectListCallback for valueView in the owner's callbacksByKey
 * under the label, which the dialog also receives as dialog_label.
 */
package app.screens;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.model.SelectList;
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import app.ui.dialog.ListItems;
import app.ui.dialog.SelectOption;
import kotlin.collections.CollectionsKt;
import lists.DefaultLists;
import selection.DialogType;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens the list select dialog for a select list field.
 */
public final class SelectListOpener implements View.OnClickListener {
    public final RegisterFragment owner;
    public final SelectList selectList;
    public final TextView valueView;
    public final String label;
    /**
     * When true, or when the list is multiple choice, no none entry is added.
     */
    public final boolean skipNoneOption;

    public SelectListOpener(final RegisterFragment owner, final SelectList selectList,
            final TextView valueView, final String label, final boolean skipNoneOption) {
        this.owner = owner;
        this.selectList = selectList;
        this.valueView = valueView;
        this.label = label;
        this.skipNoneOption = skipNoneOption;
    }

    @Override
    public void onClick(final View v) {
        final List<SelectOption> listItems = ListItems
                .mapToListItems(selectList.getValues());
        final List<SelectOption> selectedItems = new ArrayList<>();

        // If using multiselect, then prepare selected items list
        if (selectList.getMultiple()) {
            // Keyed by option text, so a later value with the same text replaces an earlier one.
            final Map<String, SelectOption> optionsMap = new HashMap<>();
            for (final SelectOption option : listItems) {
                optionsMap.put(option.getText(), option);
            }
            final String selectedItemsString = ListItems
                    .joinCommaSeparatedProperty(valueView.getText().toString(), ",");
            // A text from the shown value is kept only when it matches a list value, and the
            // matching option from listItems is added rather than the newly built one. For values
            // A, B and C and shown texts A and X, only A is selected. A null joined string falls
            // back to DefaultLists.COMMA_SEPARATED.
            for (final SelectOption option : ListItems
                    .mapToListItems(selectedItemsString != null
                            ? CollectionsKt.toList(StringsKt.split(selectedItemsString, new String[]{","}, false, 0))
                            : DefaultLists.COMMA_SEPARATED)) {
                if (optionsMap.containsKey(option.getText())) {
                    selectedItems.add(optionsMap.get(option.getText()));
                }
            }
        }

        final Bundle args = new Bundle();
        final ArrayList<SelectOption> dialogItems = new ArrayList<>();
        final ArrayList<SelectOption> dialogSelectedItems = new ArrayList<>();
        dialogItems.addAll(DefaultLists.editorItems);
        // A fixed 12, not derived from the size of editorItems.
        args.putInt("items_before_editor", 12);
        // Name of the list dialog type
        args.putString("dialog_type", DialogType.TEXT.name());
        dialogItems.addAll(listItems);
        dialogSelectedItems.clear();
        dialogSelectedItems.addAll(selectedItems);
        args.putString("dialog_title", owner.getLocalizedString(R.string.EE_REGISTER_SELECT_ITEM));
        args.putString("dialog_action_primary", owner.getLocalizedString(R.string.EE_DIALOG_CLOSE));
        args.putString("dialog_label", label);
        args.putBoolean("multiple_selection_mode", selectList.getMultiple());

        if (!skipNoneOption && !selectList.getMultiple()) {
            final SelectOption noneItem = ListItems
                    .fromString(owner.getLocalizedString(R.string.EE_REGISTER_NONE));
            if (noneItem != null) {
                // Index 0 puts the none entry ahead of the editor items as well.
                dialogItems.add(0, noneItem);
            }
        }

        // Replaces any callback stored earlier under the same label. The callback is stored even
        // when no activity is found below and the dialog is not shown.
        owner.callbacksByKey.put(label, new SelectListCallback(owner, valueView, selectList));

        final ListDialogFragment dialogFragment = new ListDialogFragment();
        dialogFragment.setCancelable(true);
        dialogFragment.setTargetFragment(owner, 0);

        args.putParcelableArrayList("list_contents",
                new ArrayList<>(dialogItems));
        args.putParcelableArrayList("list_contents_selected",
                new ArrayList<>(dialogSelectedItems));
        // The dialog receives a copy of args rather than args itself.
        dialogFragment.setArguments(new Bundle(args));

        final WhiteLabelMainActivity activity = (WhiteLabelMainActivity) owner.activity;
        if (activity != null) {
            dialogFragment.show(activity.getSupportFragmentManager(),
                    "DialogListFragment");
        }
    }
}
